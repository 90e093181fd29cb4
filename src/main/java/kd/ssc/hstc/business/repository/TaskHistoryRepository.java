/*
 * Singleton repository over the task_taskhistory entity, serving single-row and multi-row reads,
 * counts and three aggregate rankings. The ranking methods share one pattern: query a DataSet,
 * reshape it with select, groupBy and orderBy, copy each row into a Tuple of id and decimal, and
 * close the DataSet in finally. Two of them switch the time field between costwaittime and
 * firstcostwaittime according to the leader-view flag.
 */
package kd.ssc.hstc.business.repository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.util.QFilterCommonUtil;

public class TaskHistoryRepository {

    private static final Log LOG = LogFactory.getLog(TaskHistoryRepository.class);

    //单例模式
    public TaskHistoryRepository() {
    }

    private static class InstanceHolder {
        private static final TaskHistoryRepository INSTANCE = new TaskHistoryRepository();
    }

    public static TaskHistoryRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据id和selectProperties获取任务属性信息
     *
     * @param id               hstc任务单id
     * @param selectProperties 查询字段
     * @return DynamicObject动态对象
     */
    public DynamicObject queryTaskHistoryData(long id, String selectProperties) {
        // Reads through the platform business-data cache and filters on the primary key, so a
        // single object is returned.
        return BusinessDataServiceHelper.loadSingleFromCache("task_taskhistory", selectProperties,
                new QFilter[]{QFilterCommonUtil.idFilter(id)});
    }

    /**
     * 根据qFilters和selectProperties获取任务属性信息
     *
     * @param selectProperties 查询字段
     * @param qFilters         查询条件
     * @return DynamicObject动态对象
     */
    public DynamicObject queryTaskHistoryData(String selectProperties, QFilter[] qFilters) {
        // Uses a plain query rather than the cache; when several rows match, only one row is
        // returned.
        return QueryServiceHelper.queryOne("task_taskhistory", selectProperties, qFilters);
    }

    public DynamicObject[] queryTaskHistory(String selectProperties, QFilter[] filters) {
        LOG.info("TaskQueryService_getTask, selectProperties={}", selectProperties);
        return BusinessDataServiceHelper.load("task_taskhistory", selectProperties, filters);
    }

    public int countTaskHistory(QFilter[] qFilters) {
        // Counts matching rows through ORM directly, without loading them; the first argument is
        // the query key string passed to the count.
        ORM orm = ORM.create();
        return orm.count("TaskHistoryRepository", "task_taskhistory", qFilters);
    }

    /**
     * 根据qFilters、selectProperties、sort获取任务属性信息
     *
     * @return DynamicObject动态对象集合
     */
    public DynamicObjectCollection queryTaskHistoryData(String selectProperties, QFilter[] qFilters, String orderBy) {
        return QueryServiceHelper.query("task_taskhistory", selectProperties, qFilters, orderBy);
    }

    /**
     * 按单据类型分组，查询处理时长之和并倒序排序
     * @param filters 查询条件
     * @param ifShowForLeader 是否领导视角查询
     * @return 处理时长之和
     */
    public List<Tuple<Long, BigDecimal>> queryCostTimeByBillType(QFilter[] filters, boolean ifShowForLeader) {
        // Both time columns are selected because the leader flag decides below which one is
        // summed.
        String selectFields = "billtype, costwaittime, firstcostwaittime";
        DataSet dataSet = QueryServiceHelper.queryDataSet("queryCostTimeByBillType",
                "task_taskhistory", selectFields, filters, null);

        // A null DataSet yields null, not an empty list, so callers must tell the two apart.
        if (dataSet == null) {
            return null;
        }

        String amountFieldName = "costwaittime";
        if (ifShowForLeader) {
            amountFieldName = "firstcostwaittime";
        }

        List<Tuple<Long, BigDecimal>> costTimeList = new ArrayList<>();

        // The chosen column is aliased to costwaittime so the groupBy, sum and orderBy can use one
        // name; for example, leader view sums firstcostwaittime per billtype and sorts the totals
        // from largest to smallest.
        dataSet = dataSet.select(new String[]{"billtype", amountFieldName + " as costwaittime"})
                .groupBy(new String[]{"billtype"}).sum("costwaittime").finish()
                .orderBy(new String[]{"costwaittime desc"});

        try {
            for (Row row : dataSet) {
                costTimeList.add(Tuple.create(
                        row.getLong("billtype"), row.getBigDecimal("costwaittime")));
            }
        } finally {
            // Closing in finally releases the DataSet even when reading a row throws.
            dataSet.close();
        }

        return costTimeList;
    }

    /**
     * 按人员分组，查询任务数量（系数求和）排序
     *
     * @param filters 查询条件
     * @param ifOrderDesc 是否倒序
     * @return 任务数量（系数求和）
     */
    public List<Tuple<Long, BigDecimal>> queryRankTaskAmount(QFilter[] filters, boolean ifOrderDesc) {
        // The person reference id is aliased to personid so it can serve as the grouping key.
        String selectFields = "personid.id as personid, coefficient";
        DataSet dataSet = QueryServiceHelper.queryDataSet("queryRankTaskAmount",
                "task_taskhistory", selectFields, filters, null);

        if (dataSet == null) {
            return null;
        }

        // Both branches group by person and sum coefficient into taskamount, and only the sort
        // direction differs; for example, coefficients 1, 0.5 and 2 for one person give a
        // taskamount of 3.5.
        if (ifOrderDesc) {
            dataSet = dataSet.select(new String[]{"personid", "coefficient"}).groupBy(new String[]{"personid"})
                    .sum("coefficient", "taskamount").finish()
                    .orderBy(new String[]{"taskamount desc"});
        } else {
            dataSet = dataSet.select(new String[]{"personid", "coefficient"}).groupBy(new String[]{"personid"})
                    .sum("coefficient", "taskamount").finish()
                    .orderBy(new String[]{"taskamount asc"});
        }

        List<Tuple<Long, BigDecimal>> taskamountList = new ArrayList<>();

        try {
            for (Row row : dataSet) {
                taskamountList.add(Tuple.create(
                        row.getLong("personid"),
                        row.getBigDecimal("taskamount")));
            }
        } finally {
            dataSet.close();
        }

        return taskamountList;
    }

    /**
     * 按人员分组，查询平均处理效率排序
     * (按人员统计：1、任务数、2、系数之和（系数为0按1计）、3、处理时长之和（为空或为0按0.02计）、
     * 4、平均效率（总时长/总系数）)
     *
     * @param filters 查询条件
     * @param ifOrderDesc 是否desc排序
     * @param ifShowForLeader 是否领导视角查询
     * @return 平均处理效率
     */
    public List<Tuple<Long, BigDecimal>> queryRankTaskEfficiency(QFilter[] filters,
                                                                 boolean ifOrderDesc, boolean ifShowForLeader) {
        // All four fields are queried up front; the leader flag then picks which time field enters
        // the efficiency.
        String selectFields = "personid.id as personid, coefficient, costwaittime, firstcostwaittime";
        DataSet dataSet = QueryServiceHelper.queryDataSet("queryRankTaskEfficiency",
                "task_taskhistory", selectFields, filters, null);

        if (dataSet == null) {
            return null;
        }

        String amountFieldName = "costwaittime";
        if (ifShowForLeader) {
            amountFieldName = "firstcostwaittime";
        }

        // Normalises each row before grouping, so every task adds weight and time: a coefficient
        // of 0 counts as 1, and a null or zero time counts as 0.02. It then counts tasks and sums
        // both columns per person.
        dataSet = dataSet.select(new String[]{"personid",
                "(case when coefficient = 0 then 1 else coefficient end) as coefficient",
                "(case when " + amountFieldName + " is null or " + amountFieldName + " = 0 then 0.02 else " + amountFieldName + " end) as costwaittime"
        })
                .groupBy(new String[]{"personid"}).count("taskcount").sum("coefficient", "taskamount")
                .sum("costwaittime").finish();

        // Efficiency is total time over total coefficient. For example, times 3 and 0 with
        // coefficients 2 and 0 become 3 and 0.02 over 2 and 1, giving 3.02 / 3, about 1.0067,
        // before the cast to decimal. The taskcount check yields 0 for a person with no tasks.
        dataSet = dataSet.select(new String[]{"personid", "taskcount", "taskamount", "costwaittime",
                "cast(case when taskcount=0 then 0 else  costwaittime/taskamount end as decimal) as taskefficiency"});
        if (ifOrderDesc) {
            dataSet = dataSet.orderBy(new String[]{"taskefficiency desc"});
        } else {
            dataSet = dataSet.orderBy(new String[]{"taskefficiency asc"});
        }

        List<Tuple<Long, BigDecimal>> taskefficiencyList = new ArrayList<>();

        try {
            for (Row row : dataSet) {
                taskefficiencyList.add(Tuple.create(
                        row.getLong("personid"),
                        row.getBigDecimal("taskefficiency")));
            }
        } finally {
            dataSet.close();
        }

        return taskefficiencyList;
    }

    /**
     * 根据qFilters、selectProperties、sort获取任务属性信息,返回DataSet
     *
     * @return 任务单DataSet对象
     */
    public DataSet getTaskHistoryDataSet(String selectProperties, QFilter[] qFilters, String orderBy) {
        // Returns the DataSet open; the caller owns it and must close it, unlike the ranking
        // methods, which close their own.
        return QueryServiceHelper.queryDataSet("getTaskHistoryDataSet", "task_taskhistory", selectProperties, qFilters, orderBy);
    }
}
