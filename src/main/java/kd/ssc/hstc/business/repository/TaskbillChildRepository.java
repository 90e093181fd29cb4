/*
 * Reads flat rows of the task_taskbill_child entity through QueryServiceHelper, either as a whole
 * collection or as one row, with a select list and filters chosen by the caller. The one instance
 * is created lazily through the nested holder class, which the JVM initializes only on the first
 * getInstance call.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskbillChildRepository {
    private final static Log LOG = LogFactory.getLog(TaskbillChildRepository.class);

    private static class InstanceHolder {
        private static final TaskbillChildRepository INSTANCE = new TaskbillChildRepository();
    }

    public static TaskbillChildRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObjectCollection queryCollTaskbillChildData(String selectProperties, QFilter[] qFilters) {
        return QueryServiceHelper.query("task_taskbill_child", selectProperties, qFilters);
    }

    public DynamicObject queryTaskbillChildData(String selectProperties, QFilter[] qFilters) {
        return QueryServiceHelper.queryOne("task_taskbill_child", selectProperties, qFilters);
    }

}
