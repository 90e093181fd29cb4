// Stand-in for the host platform's form show parameter: plain values set by the host.
package kd.bos.form;

public class FormShowParameter {

    private String formId;
    private String appId;
    private String checkRightAppId;
    private String permissionItemId;
    private String parentPageId;
    private int cancelRight;
    private boolean cancelDataRight;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public int getCancelRight() {
        return cancelRight;
    }

    public void setCancelRight(int cancelRight) {
        this.cancelRight = cancelRight;
    }

    public boolean isCancelDataRight() {
        return cancelDataRight;
    }

    public void setCancelDataRight(boolean cancelDataRight) {
        this.cancelDataRight = cancelDataRight;
    }

    /** The configuration of this form's metadata. */
    public FormConfig getFormConfig() {
        return FormMetadataCache.getFormConfig(getFormId());
    }
}
