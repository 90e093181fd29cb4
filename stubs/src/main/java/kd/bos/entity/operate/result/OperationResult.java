// Stand-in for the host platform's operation result (a bean, so that it serializes).
package kd.bos.entity.operate.result;

public class OperationResult {

    private String operateKey;

    /** Host side: the key of the operation that ran. */
    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }
}
