/*
 * Singleton repository that queries approval opinion rows of task_appropinions with
 * caller-supplied fields and filters, returning them as a plain collection.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskAppropinionsRepository {

    private static final Log LOG = LogFactory.getLog(TaskAppropinionsRepository.class);

    //单例模式
    public TaskAppropinionsRepository() {
    }

    private static class InstanceHolder {
        private static final TaskAppropinionsRepository INSTANCE = new TaskAppropinionsRepository();
    }

    public static TaskAppropinionsRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * No ordering is applied, so row order is whatever the query yields; the filters passed in are
     * the only restriction, since none are added here.
     */
    public DynamicObjectCollection getData(String selectField, QFilter[] qFilters) {
        return QueryServiceHelper.query("task_appropinions", selectField, qFilters);
    }
}
