/*
 * Singleton repository over the task_task entity offering cached single loads, full object loads,
 * plain query collections, counts and a DataSet. Overloads of queryTaskData differ in source: the
 * id form reads the cache, the filter form loads full objects, and the ordered forms return plain
 * query rows, one of them capped at a top count.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.util.QFilterCommonUtil;

public class TaskRepository {
    private static final Log LOG = LogFactory.getLog(TaskRepository.class);

    //单例模式
    public TaskRepository() {}

    private static class InstanceHolder {
        private static final TaskRepository INSTANCE = new TaskRepository();
    }

    public static TaskRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据id和selectProperties获取任务属性信息
     * @param id hstc任务单id
     * @param selectProperties 查询字段
     * @return DynamicObject动态对象
     */
    public DynamicObject queryTaskData(long id, String selectProperties) {
        // Loads from the business-data cache by primary key, using the id filter built by
        // QFilterCommonUtil.idFilter.
        return BusinessDataServiceHelper.loadSingleFromCache("task_task", selectProperties,
                new QFilter[]{QFilterCommonUtil.idFilter(id)});
    }

    /**
     * 根据filters和selectProperties获取任务属性信息
     * @param selectProperties 查询字段
     * @param filters 过滤条件
     * @return DynamicObject动态对象数组
     */
    public DynamicObject[] queryTaskData(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load("task_task", selectProperties, filters);
    }

    /**
     * 根据qFilters、selectProperties、sort获取任务属性信息
     * @return DynamicObject动态对象集合
     */
    public DynamicObjectCollection queryTaskData(String selectProperties, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query("task_task", selectProperties, filters, orderBy);
    }

    public int countTask(QFilter[] qFilters) {
        ORM orm = ORM.create();
        // Counts matching rows with ORM without loading them.
        return orm.count("TaskRepository", "task_task", qFilters);
    }

    public DynamicObjectCollection queryTaskData(String selectProperties, QFilter[] filters, String orderBy, int top) {
        ORM orm = ORM.create();
        // Limits the result to top rows after ordering, then converts the DataSet into a plain
        // collection; the finally block closes the DataSet whether or not the conversion throws.
        DataSet dataset = orm.queryDataSet("TaskRepository", "task_task", selectProperties, filters, orderBy, top);
        try{
            return orm.toPlainDynamicObjectCollection(dataset);
        }finally {
            dataset.close();
        }
    }

    /**
     * 根据selectProperties、filters、sort获取任务属性信息
     * @param selectProperties 查询字段
     * @return DynamicObject动态对象数组
     */
    public DynamicObject[] loadTaskData(String selectProperties, QFilter[] filters, String orderBy, int top) {
        // Takes the same filter, order and top limit as the DataSet overload, but returns full
        // business objects loaded through BusinessDataServiceHelper instead of plain rows.
        return BusinessDataServiceHelper.load("task_task", selectProperties, filters, orderBy, top);
    }

    /**
     * 根据qFilters、selectProperties、sort获取任务属性信息,返回DataSet
     * @return 任务单DataSet对象
     */
    public DataSet getTaskDataSet(String selectProperties, QFilter[] qFilters, String orderBy) {

        // The returned DataSet stays open and must be closed by the caller.
        return QueryServiceHelper.queryDataSet("getTaskDataSet", "task_task", selectProperties, qFilters, orderBy);
    }
}
