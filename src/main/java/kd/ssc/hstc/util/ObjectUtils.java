/*
 * isEmpty treats null and any empty CharSequence, Collection, Map or array as empty, and every
 * other object as not empty. getLongValOfObject hands off to the SDK's ObjectUtils method of the
 * same name.
 */
package kd.ssc.hstc.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /**
     * null、空字符串、空集合、空 Map、空数组为空
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        // A string of blanks has a non-zero length, so it is not empty here, although
        // getLongValOfObject reads it as 0.
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }

    /**
     * 基础资料取其 id，数值或数字字符串取其值，null 或空白为 0
     */
    public static long getLongValOfObject(Object value) {
        return kd.sdk.ssc.hstc.util.ObjectUtils.getLongValOfObject(value);
    }
}
