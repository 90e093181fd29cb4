// Stand-in for the host platform's form configuration (entity id, app number, caption).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {

    private LocaleString caption;
    private String bizAppNumber;
    private String entityTypeId;

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
