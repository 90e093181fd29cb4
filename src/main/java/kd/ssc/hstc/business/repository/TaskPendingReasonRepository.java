/*
 * Singleton repository that reads pending-reason rows from task_pendingreason with caller-chosen
 * fields and filters.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskPendingReasonRepository {
    private static final Log LOG = LogFactory.getLog(TaskPendingReasonRepository.class);

    //单例模式
    public TaskPendingReasonRepository() {
    }

    private static class InstanceHolder {
        private static final TaskPendingReasonRepository INSTANCE = new TaskPendingReasonRepository();
    }

    public static TaskPendingReasonRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObjectCollection getPendingReason(String selectField, QFilter[] filters) {
        // Passes a fixed query key string first and null as the order-by, so no sort is applied
        // and callers needing an order must sort the result themselves.
        return QueryServiceHelper.query("ssc.PendingSelectorListPlugin.setData",
                "task_pendingreason", selectField, filters, null);
    }
}
