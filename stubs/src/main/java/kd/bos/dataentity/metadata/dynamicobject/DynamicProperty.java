// Stand-in for the host platform's entity field metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.expr.Values;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String alias;
    /** The schema type word (text, long, int, decimal, boolean, date); null for a plain query column. */
    private final String kind;

    public DynamicProperty(String name, String alias, String kind) {
        this.name = name;
        this.alias = alias;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Class<?> getPropertyType() {
        if (kind == null) {
            return Object.class;
        }
        switch (kind) {
            case "long":
                return Long.class;
            case "int":
                return Integer.class;
            case "decimal":
                return BigDecimal.class;
            case "boolean":
                return Boolean.class;
            case "date":
                return Date.class;
            default:
                return String.class;
        }
    }

    /** Host side: the value a new object holds. */
    public Object defaultValue() {
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "date":
                return null;
            default:
                return "";
        }
    }

    /** Host side: the value kept for v, typed as the schema says. */
    public Object convert(Object v) {
        if (v == null || kind == null) {
            return v;
        }
        switch (kind) {
            case "long":
            case "int":
                BigDecimal d = Values.toDecimal(Values.normalize(v));
                return d == null ? null : kind.equals("long") ? (Object) d.longValue() : (Object) d.intValue();
            case "decimal":
                return Values.toDecimal(Values.normalize(v));
            case "boolean":
                return Values.truth(v);
            case "date":
                return v instanceof Number ? new Date(((Number) v).longValue()) : (Date) v;
            default:
                return v instanceof String ? v : String.valueOf(v);
        }
    }
}
