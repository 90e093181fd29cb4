// Stand-in for the host platform's main entity metadata, built from a schema file.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.PKFieldProp;

public class MainEntityType extends DynamicObjectType {

    private final JSONObject schema;

    public MainEntityType(String number, JSONObject schema) {
        super(number);
        this.schema = schema;
    }

    public String getAlias() {
        return getSchemaValue("table");
    }

    public String getDBRouteKey() {
        return getSchemaValue("dbroute");
    }

    public String getBizAppNumber() {
        return getSchemaValue("app");
    }

    public String getExtendName() {
        return getName();
    }

    /** A new modifiable map of the header's fields (the primary key is not among them). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (DynamicProperty p : getProperties()) {
            if (!(p instanceof PKFieldProp)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    public PKFieldProp getPrimaryKey() {
        return (PKFieldProp) getProperty("id");
    }

    public LocaleString getDisplayName() {
        return new LocaleString(getSchemaValue("name"));
    }

    /** Host side: a top-level string value of the schema, null when absent. */
    public String getSchemaValue(String key) {
        Object v = schema.get(key);
        return v instanceof String ? (String) v : null;
    }
}
