// Stand-in for the host platform's bill list control.
package kd.bos.list;

public class BillList {

    private String entityId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
