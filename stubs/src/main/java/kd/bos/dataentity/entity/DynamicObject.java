// Stand-in for the host platform's entity object: values by case-insensitive field name.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.expr.Values;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties()) {
            values.put(key(p.getName()), p.defaultValue());
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** A field, an entry (its live rows), or a dotted path that follows references and entries. */
    public Object get(String name) {
        String key = key(name);
        if (type.getEntryType(key) != null) {
            return getDynamicObjectCollection(key);
        }
        if (type.getProperty(key) != null) {
            return values.get(key);
        }
        if (key.indexOf('.') > 0) {
            return DataStore.resolve(this, name, null);
        }
        throw new IllegalArgumentException("No field " + name + " on " + type.getName());
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null || v instanceof String ? (String) v : String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = Values.toDecimal(Values.normalize(get(name)));
        return v == null ? 0L : ((Number) v).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return Values.truth(get(name));
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("No field " + name + " on " + type.getName());
        }
        values.put(key(name), p.convert(value));
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || type.getEntryType(name) != null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicObjectType rowType = type.getEntryType(name);
        if (rowType == null) {
            throw new IllegalArgumentException("No entry " + name + " on " + type.getName());
        }
        return (DynamicObjectCollection) values.computeIfAbsent(key(name), k -> new DynamicObjectCollection(rowType));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
