// Stand-in for the host platform's form metadata.
package kd.bos.metadata.form;

public class FormMetadata {

    private final String bizappId;

    public FormMetadata(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getBizappId() {
        return bizappId;
    }
}
