// Stand-in for the host platform's query entity.
package kd.bos.metadata.entity;

public class QueryEntity {

    private final String entityName;

    public QueryEntity(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
