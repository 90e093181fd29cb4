/*
 * Turns a value into a long: a DynamicObject gives its id field, a Number its long value, null or
 * blank text 0, and any other value its trimmed text parsed as a long.
 */
package kd.sdk.ssc.hstc.util;

import kd.bos.dataentity.entity.DynamicObject;

public class ObjectUtils {

    /**
     * 基础资料取其 id，数值或数字字符串取其值，null 或空白为 0
     */
    public static long getLongValOfObject(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }
}
