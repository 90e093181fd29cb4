// Stand-in for the host platform's primary-key value converter.
package kd.bos.utils;

import java.sql.Types;

public class DbTypeConverter {

    /** Long for BIGINT, Integer for INTEGER, String for VARCHAR, else the value; unchanged when it does not convert. */
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        try {
            String text = String.valueOf(value).trim();
            switch (dbType) {
                case Types.BIGINT:
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
                case Types.INTEGER:
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
                case Types.VARCHAR:
                    return String.valueOf(value);
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
