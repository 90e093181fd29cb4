/*
 * Singleton repository that reads task operation-history records from task_statechangehis as plain
 * query rows.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskStatechangehisRepository {
    private static final Log LOG = LogFactory.getLog(TaskRepository.class);

    //单例模式
    public TaskStatechangehisRepository() {}

    /**
     * The holder class creates the single instance lazily when getInstance first touches it, and
     * JVM class initialisation makes that creation happen once; the public constructor still
     * permits other instances.
     */
    private static class InstanceHolder {
        private static final TaskStatechangehisRepository INSTANCE = new TaskStatechangehisRepository();
    }

    public static TaskStatechangehisRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据qFilters、selectProperties、sort获取任务操作历史属性
     * @return DynamicObject动态对象集合
     */
    public DynamicObjectCollection queryCollStatechangehis(String selectProperties, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query("task_statechangehis", selectProperties, filters, orderBy);
    }

}
