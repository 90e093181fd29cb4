/*
 * Singleton repository that reads task state-change records from task_statechange as plain query
 * rows.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskStatechangeRepository {
    private static final Log LOG = LogFactory.getLog(TaskRepository.class);

    //单例模式
    public TaskStatechangeRepository() {}

    /**
     * The holder class defers creating the single instance until getInstance first touches it,
     * relying on JVM class initialisation to run that creation once.
     */
    private static class InstanceHolder {
        private static final TaskStatechangeRepository INSTANCE = new TaskStatechangeRepository();
    }

    public static TaskStatechangeRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 根据qFilters、selectProperties、sort获取任务变更记录属性
     * @return DynamicObject动态对象集合
     */
    public DynamicObjectCollection queryCollStatechange(String selectProperties, QFilter[] filters, String orderBy) {
        // Forwards fields, filters and order-by unchanged to QueryServiceHelper.query, returning
        // plain rows rather than full business objects.
        return QueryServiceHelper.query("task_statechange", selectProperties, filters, orderBy);
    }

}
