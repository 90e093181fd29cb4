/*
 * Builds equality filters on a row's id and on sourcetaskid. sourcetaskid finds a completed task
 * by the id it had while pending.
 */
package kd.ssc.hstc.util;

import kd.bos.orm.query.QFilter;

public class QFilterCommonUtil {

    public static QFilter idFilter(long id) {
        return new QFilter("id", "=", id);
    }

    /**
     * 历史任务按其待办时的任务 id（sourcetaskid）匹配
     */
    public static QFilter sourceTaskIdFilter(long sourceTaskId) {
        return new QFilter("sourcetaskid", "=", sourceTaskId);
    }
}
