/*
 * Builds a KDException with the given code. The message goes through MessageFormat only when args
 * are given, so without args its braces and single quotes stay as written.
 */
package kd.ssc.hstc.common.exception;

import java.text.MessageFormat;

import kd.bos.exception.KDException;

public class TaskKDExcetptionUtil {

    /**
     * @param args 填充 message 中 {0}、{1}… 的参数
     */
    public static KDException createKDException(String errorCode, String message, Object... args) {
        String text = args == null || args.length == 0 ? message : MessageFormat.format(message, args);
        return new KDException(errorCode, text);
    }
}
