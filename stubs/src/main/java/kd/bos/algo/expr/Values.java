// Stand-in for the host platform's value normalisation used when comparing field values.
package kd.bos.algo.expr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {

    private Values() {
    }

    /** Comparable form: Boolean -> "1"/"0", Character -> String, number/Date -> BigDecimal, reference -> its id. */
    public static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return normalize(((DynamicObject) v).get("id"));
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            BigDecimal d = toDecimal(v);
            return d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros();
        }
        return v;
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    /** Truth of a value: a Boolean as it is, else whether it equals 1 or is the text "true". */
    public static boolean truth(Object v) {
        return v instanceof Boolean ? (Boolean) v : v != null && (equal(v, "1") || "true".equalsIgnoreCase(v.toString()));
    }

    public static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    /** Orders normalised values; null sorts first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = numeric(a);
            BigDecimal y = numeric(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return Objects.equals(a, b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal numeric(Object v) {
        try {
            return toDecimal(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
