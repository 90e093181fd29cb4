// Stand-in for the host platform's form metadata cache: read from the entity schemas.
package kd.bos.form;

import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.list.BillList;

public class FormMetadataCache {

    /** Entity id = the schema's number, app number = its "app", caption = its "name". */
    public static FormConfig getFormConfig(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        FormConfig config = new FormConfig();
        config.setEntityTypeId(type.getSchemaValue("number"));
        config.setBizAppNumber(type.getSchemaValue("app"));
        config.setCaption(new LocaleString(type.getSchemaValue("name")));
        return config;
    }

    /** The list control as JSON under "BillList": its entity is the schema's "list", else the form's own; null for an unknown form. */
    public static Map<String, Object> getListMeta(String formId) {
        if (!EntityMetadataCache.exists(formId)) {
            return null;
        }
        String list = EntityMetadataCache.getDataEntityType(formId).getSchemaValue("list");
        BillList billList = new BillList();
        billList.setEntityId(list == null ? formId : list);
        return Collections.<String, Object>singletonMap(BillList.class.getSimpleName(), JSON.toJSONString(billList));
    }
}
