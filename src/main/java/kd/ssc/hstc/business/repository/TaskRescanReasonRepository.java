/*
 * Singleton repository that reads rescan-reason rows from task_rescanreason.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskRescanReasonRepository {

    private static final Log LOG = LogFactory.getLog(TaskRescanReasonRepository.class);

    private static class InstanceHolder {
        private static final TaskRescanReasonRepository INSTANCE = new TaskRescanReasonRepository();
    }

    public static TaskRescanReasonRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObjectCollection getData(String selectField, QFilter[] qFilters, String orderBys) {
        // Passes a fixed query key string first and forwards the caller's field list, filters and
        // order-by unchanged, so sorting rests entirely on the orderBys value given.
        return QueryServiceHelper.query("ssc.RescanSelectorListPlugin.saveTaskUnpass",
                "task_rescanreason", selectField, qFilters, orderBys);
    }
}
