// Stand-in for the host platform's reference (basedata) field metadata.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    private final String refEntity;

    public BasedataProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
        this.refEntity = refEntity;
    }

    /** Host side: the number of the referenced entity. */
    public String getRefEntity() {
        return refEntity;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    @Override
    public Object defaultValue() {
        return 0L;
    }

    /** A reference keeps the referenced id, whether an id or an object was set; an empty one keeps 0. */
    @Override
    public Object convert(Object v) {
        return v == null ? (Object) 0L : toId(v);
    }

    /** Host side: an id as stored: numbers (and numeric text) as Long, other text as is. */
    public static Object toId(Object v) {
        Object id = v instanceof DynamicObject ? ((DynamicObject) v).get("id") : v;
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).trim().matches("-?\\d+")) {
            return Long.valueOf(((String) id).trim());
        }
        return id;
    }
}
