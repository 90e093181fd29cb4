/*
 * Builds query filters and runs queries for the task-center home page: task counts, summed
 * indicator values, sales indicators, daily averages, efficiency data sets and chart axis maxima.
 * Several methods share one scoping rule. A concrete group id narrows results to that group, and
 * "-1" or null means all groups. In the all-groups case, a user without full shared-center admin
 * rights is limited to non-empty groups they lead, which UserGroupService.getManageGroup finds
 * from the current user in RequestContext. Some methods only return QFilters for callers to run;
 * others query through QueryServiceHelper and either copy rows into a map, closing the data set,
 * or return an open DataSet that the caller then owns.
 */
package kd.ssc.hstc.business.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务中心首页指标统计集合类
 *
 */
public class TaskIndexDataService {

	/**
	 * Used only by getIndexData, which logs query failures instead of throwing them.
	 */
	private static final Log LOGGER = LogFactory.getLog(TaskIndexDataService.class);

	/**
	 * The holder class is initialised on the first getInstance call, so the JVM creates INSTANCE
	 * once, lazily and without explicit locking.
	 */
	private static class InstanceHolder {
		private static final TaskIndexDataService INSTANCE = new TaskIndexDataService();
	}

	/**
	 * The instance is needed only for the two getTaskefficiencyDSet overloads; every other method
	 * here is static.
	 */
	public static TaskIndexDataService getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * A groupId that is not numeric and not "-1" throws NumberFormatException here, before the try
	 * block, so it reaches the caller instead of being logged.
	 */
	public static Map<String, Long> getIndexData(Long sscid, String groupId, boolean isSysAdminAndAllRight){
		Map<String, Long> dataMap = new HashMap<>();
		String entityName = "task_indexdata_update";
		QFilter shareCenterFilter = new QFilter("sscid.id", "=", sscid);
		if (groupId != null && !"-1".equals(groupId)) {
			shareCenterFilter.and("usergroup.id", "=", Long.parseLong(groupId));
		}else{
		    //不具备共享中心管理员权限时，组长只能看到自己的任务。
		    if(!isSysAdminAndAllRight) {
                QFilter leaderGroupFilter = new QFilter("usergroup.id", "!=", 0L);//小组可能为空组
                String currUserId = String.valueOf(RequestContext.get().getCurrUserId());
                Set<Long> manageGroupSet = UserGroupService.getManageGroup(String.valueOf(sscid), currUserId);//当前用户所管理的所有小组
                QFilter leaderGroupFilter2 = new QFilter("usergroup", QCP.in, manageGroupSet);//小组可能为空组
                shareCenterFilter.and(leaderGroupFilter);
                shareCenterFilter.and(leaderGroupFilter2);
            }
        }
        DataSet dSet = null;
		try {
			dSet = QueryServiceHelper.queryDataSet("TaskIndexDataUtil.getIndexData()", entityName, "id,propname,propvalue,sscid,usergroup", new QFilter[]{shareCenterFilter}, null);
			// Rows for the same propname from different groups collapse into one summed row, for
			// example 4, 0 and 6 give 10, so map keys never collide.
			dSet = dSet.select(new String[]{"id","propname","propvalue"}).groupBy(new String[]{"propname"}).sum("propvalue").finish();
			dSet = dSet.select(new String[]{"propname","propvalue"});

			for(Row row : dSet){
				dataMap.put(row.getString("propname"), row.getLong("propvalue"));
			}
		}catch(Exception e){
			LOGGER.error(e);
		}finally {
			// dSet holds the last set derived from the query; closing it releases the whole chain.
			if (dSet != null) {
				dSet.close();
			}
		}

		return dataMap;
	}

	/**
	 * 获取分发异常的任务条数
	 * @param sscid
	 * @param groupId  0:空组，其它.非空组
	 * @param isSysAdminAndAllRight 是否共享中心管理员，且具备所有权限
	 * @return
	 */
	public static int getTaskNumAssignError(Long sscid, String groupId, boolean isSysAdminAndAllRight) {
		// The three counting methods differ only in their pool/state pair; here it is TO_BE_DIS
		// with DIS_EXCEPTION.
		QFilter shareCenterFilter = getTaskQFilterForLeader(sscid, groupId, isSysAdminAndAllRight);
		QFilter waitassignFilter = new QFilter("pooltype", QCP.equals, TaskPoolTypeEnum.TO_BE_DIS.getValue());
		QFilter stateFilter = new QFilter("state", QCP.equals, TaskStateEnum.DIS_EXCEPTION.getValue());
		return TaskRepository.getInstance().countTask(new QFilter[]{shareCenterFilter, waitassignFilter, stateFilter});
	}

	/**
	 * 获取待处理的任务条数
	 * @param sscid
	 * @param groupId  0:空组，其它.非空组
	 * @param isSysAdminAndAllRight 是否共享中心管理员，且具备所有权限
	 * @return
	 */
	public static int getTaskNumPending(Long sscid, String groupId, boolean isSysAdminAndAllRight) {
		// Same scoping as the other counts, with the pair PROCESSING and PAUSE.
		QFilter shareCenterFilter = getTaskQFilterForLeader(sscid, groupId, isSysAdminAndAllRight);
		QFilter waitassignFilter = new QFilter("pooltype", QCP.equals, TaskPoolTypeEnum.PROCESSING.getValue());
		QFilter stateFilter = new QFilter("state", QCP.equals, TaskStateEnum.PAUSE.getValue());
		return TaskRepository.getInstance().countTask(new QFilter[]{shareCenterFilter, waitassignFilter, stateFilter});
	}

	/**
	 *获取待处理的任务条数（待核对）
	 * @param sscid
	 * @param groupId  0:空组，其它.非空组
	 * @param isSysAdminAndAllRight 是否共享中心管理员，且具备所有权限
	 * @return
	 */
	public static int getTaskNumWaitdeal(Long sscid, String groupId, boolean isSysAdminAndAllRight) {
		// Same scoping again, with the pair PROCESSING and TO_BE_AUDIT.
		QFilter shareCenterFilter = getTaskQFilterForLeader(sscid, groupId, isSysAdminAndAllRight);
		QFilter waitassignFilter = new QFilter("pooltype", QCP.equals, TaskPoolTypeEnum.PROCESSING.getValue());
		QFilter stateFilter = new QFilter("state", QCP.equals, TaskStateEnum.TO_BE_AUDIT.getValue());
		return TaskRepository.getInstance().countTask(new QFilter[]{shareCenterFilter, waitassignFilter, stateFilter});
	}


    /**
     * 根据当前组长用户 、小组 ，构建任务的过滤条件
     * @param sscid
     * @param groupId  0:空组，其它.非空组
     * @param isSysAdminAndAllRight 是否共享中心管理员，且具备所有权限
     * @return
     */
    public static QFilter getTaskQFilterForLeader(Long sscid, String groupId, boolean isSysAdminAndAllRight){
        // Filters on "sscid" and "usergroup" directly, whereas getIndexData uses the ".id" paths
        // of the indicator entity.
        QFilter shareCenterFilter = new QFilter("sscid", QCP.equals, sscid);
        if (groupId != null && !"-1".equals(groupId)) {
            shareCenterFilter.and("usergroup", QCP.equals, Long.parseLong(groupId));
        }else{
            //不具备共享中心管理员权限时，组长只能看到自己的任务。
            if(!isSysAdminAndAllRight) {
                String currUserId = String.valueOf(RequestContext.get().getCurrUserId());
                Set<Long> manageGroupSet = UserGroupService.getManageGroup(String.valueOf(sscid), currUserId);//当前用户所管理的所有小组
                // A user who leads no group falls back to every non-empty group instead of an
                // in-list with no members.
                if(ObjectUtils.isEmpty(manageGroupSet)) {
                    shareCenterFilter.and(new QFilter("usergroup", QCP.not_equals, 0L));//非空组
                }else{
                    shareCenterFilter.and(new QFilter("usergroup", QCP.in, manageGroupSet));//当前用户所管理组下的所有任务
                }
            }
        }
        // Added after every branch, so quality-sampled tasks are excluded from all three counts.
        QFilter notQuaCheckTask = new QFilter("qualitysamplelibrary", QCP.equals, 0L);//非质检任务
        shareCenterFilter.and(notQuaCheckTask);
        return shareCenterFilter;
    }


	/**
	 * 获取销售指标数据
	 * @param userid 当前登录用户id
	 * @param sscid 共享中心id
	 * @return
	 */
	public static Map<String, Integer> getSaleIndexData(Long userid, Long sscid) {
		Map<String, Integer> dataMap = new HashMap<>();
		String entityName = "task_saleindexdata_update";
		QFilter shareCenterFilter = new QFilter("user.id", "=", userid);
		QFilter sscFilter = new QFilter("sscid", "=", sscid);
		// No grouping is done, so if two rows share a propname the later one overwrites the
		// earlier. Try-with-resources closes the set, and query errors propagate to the caller,
		// unlike in getIndexData.
		try(DataSet dSet = QueryServiceHelper.queryDataSet("TaskIndexDataUtil.getIndexData()", entityName, "id,propname,propvalue,user", new QFilter[]{shareCenterFilter,sscFilter}, null)) {
			for (Row row : dSet) {
				dataMap.put(row.getString("propname"), row.getInteger("propvalue"));
			}
		}
		return dataMap;
	}


	/**
	 * 统计本期日均数据
	 *
	 * @param startDate 起始检索时间
	 * @param endDate 结束检索时间
	 * @param userID 当前未指定用户时查询所有用户数据
	 * @param sscId 共享中心id
	 * @param isQuality 是否是质检任务
	 * @return
	 */
	public static DataSet getTaskNumDaily(Date startDate, Date endDate, Long userID, Long sscId, boolean isQuality) throws KDException {
		startDate = DateUtils.truncateDate(startDate);
		// 将结束时间调整到明天零点
		endDate = DateUtils.truncateDate(DateUtils.addDay(endDate, 1));
		// 本期限制
		QFilter timeFilter = new QFilter("date", QCP.large_equals, startDate);
		// Half-open range: any end time on day D becomes midnight of day D+1, so all of day D is
		// included and nothing from D+1 is.
		timeFilter.and(new QFilter("date", QCP.less_than, endDate));
		QFilter sscFilter = new QFilter("sscid", QCP.equals, sscId);
		QFilter isQuaFilter;
		if (isQuality) {
			// isquality is compared with a char literal, '1' for quality tasks and '0' otherwise.
			isQuaFilter = new QFilter("isquality", QCP.equals, '1');
		} else {
			isQuaFilter = new QFilter("isquality", QCP.equals, '0');
		}

		QFilter[] qFilters;
		// A null userID adds no user condition, so rows for every user in the center are returned.
		if (userID == null) {
			qFilters = new QFilter[]{timeFilter, isQuaFilter, sscFilter};
		} else {
			QFilter userFilter = new QFilter("user", QCP.equals, userID);
			qFilters = new QFilter[]{userFilter, timeFilter, isQuaFilter, sscFilter};
		}
		String algoKey = "TaskIndexDataUtil.getPersonTaskNumDaily()";
		String entityName = "task_saleindex_avgdaily";
		// The DataSet is returned open; the caller must iterate and close it.
		return QueryServiceHelper.queryDataSet(algoKey, entityName, "id,user,normalnum,expirenum,date", qFilters, null);
	}


	/**
	 * 任务管理中的任务效能 tabs 查询条件
	 * @param startDate
	 * @param endDate
	 * @param sscid
	 * @return
	 */
	public static QFilter getTaskefficiencyQFilter(Date startDate, Date endDate, Long sscid){
		// Takes its arguments in a different order from getTaskHistoryQFilter, which it calls.
		return getTaskHistoryQFilter(sscid,startDate,endDate);
	}

	/**
	 * 取历史任务相关条件（不处理时间的时分秒）
	 * @param sscid
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static QFilter getTaskHistoryQFilter(Long sscid,Date startDate,Date endDate){
		// Both bounds are widened to whole days, so a start time of 15:30 counts from midnight and
		// the end day is included up to the following midnight.
		startDate = DateUtils.truncateDate(startDate);
		// 将结束时间调整到明天零点
		endDate = DateUtils.truncateDate(DateUtils.addDay(endDate, 1));

		//完成时间
		QFilter shareCenterFilter = new QFilter("sscid.id", QCP.equals, sscid);
		QFilter receivetimeFilter = new QFilter("completetime", QCP.large_equals, startDate);
		receivetimeFilter.and(new QFilter("completetime", QCP.less_than, endDate));
		shareCenterFilter.and(receivetimeFilter);

		//只录入任务中心已完成的人力任务，其它则被忽略。
		//任务池类型
		QFilter pooltypeFilter = new QFilter("pooltype", QCP.equals, TaskPoolTypeEnum.COMPLETE.getValue());
		shareCenterFilter.and(pooltypeFilter);
		//不含提交中的任务
		QFilter ishandledFilter = new QFilter("ishandled", QCP.equals, '0');
		shareCenterFilter.and(ishandledFilter);

		//不含系统自动处理的任务
		QFilter notAutoProcess = new QFilter("autoprocess", QCP.equals, "0");
		shareCenterFilter.and(notAutoProcess);
		return shareCenterFilter;
	}

	/**
	 * Uses the bounds exactly as given, and both are inclusive, so the time of day on endDate
	 * limits the range.
	 */
	public static QFilter getTaskHistoryQFilterNoTruncate(Long sscid, Date startDate, Date endDate) {
		//完成时间
		QFilter shareCenterFilter = new QFilter("sscid.id", QCP.equals, sscid);
		QFilter receivetimeFilter = new QFilter("completetime", QCP.large_equals, startDate);
		receivetimeFilter.and(new QFilter("completetime", QCP.less_equals, endDate));
		shareCenterFilter.and(receivetimeFilter);

		//只录入任务中心已完成的人力任务，其它则被忽略。
		//任务池类型
		QFilter pooltypeFilter = new QFilter("pooltype", QCP.equals, TaskPoolTypeEnum.COMPLETE.getValue());
		shareCenterFilter.and(pooltypeFilter);
		//不含提交中的任务
		QFilter ishandledFilter = new QFilter("ishandled", QCP.equals, '0');
		shareCenterFilter.and(ishandledFilter);

		//不含系统自动处理的任务
		QFilter notAutoProcess = new QFilter("autoprocess", QCP.equals, "0");
		shareCenterFilter.and(notAutoProcess);
		return shareCenterFilter;
	}

	/**
	 * Only the center and non-automatic conditions; there is no time, pool or handled filter.
	 */
	public static QFilter getTaskQFilter(Long sscid){
		QFilter shareCenterFilter = new QFilter("sscid.id", QCP.equals, sscid);
		//不含系统自动处理的任务
		QFilter notAutoProcess = new QFilter("autoprocess", QCP.equals, "0");
		shareCenterFilter.and(notAutoProcess);
		return shareCenterFilter;
	}

	/**
	 * 任务管理中的效能 tabs游标查询条件
	 * @param sscid
	 * @param usergroupId
	 * @param isShowForLeader true:组长看效能，只能看到其管理或属于的组的人员
	 * @param isSysAdminAndAllRight
	 * @return
	 */
	public static QFilter getUserQFilter(Long sscid, long usergroupId, boolean isShowForLeader, boolean isSysAdminAndAllRight){
		QFilter qFilterUser = null;
		// -1 means all groups; any other id selects exactly that group.
		if (usergroupId != -1) {
			qFilterUser = new QFilter("usergroup", QCP.equals, usergroupId);
		} else {
			if(isShowForLeader) {//组长查看非空组下的所有人力，当不具备所有管理权限的话
				// A leader who has full admin rights gets no condition, so the method returns null
				// in that case.
				if(!isSysAdminAndAllRight) {
					qFilterUser = new QFilter("usergroup", QCP.not_equals, 0L);
					String currUserId = String.valueOf(RequestContext.get().getCurrUserId());
					Set<Long> manageGroupSet = UserGroupService.getManageGroup(String.valueOf(sscid), currUserId);//当前用户所管理的所有小组
					// If the leader manages no groups, only the non-empty-group condition remains.
					if(!ObjectUtils.isEmpty(manageGroupSet)) {//只看所管理组下的人员
						qFilterUser.and(new QFilter("usergroup", QCP.in, manageGroupSet));
					}

				}
			}else{//非组长查看自己
				// Here the current user is read with getOrCreate, whereas the leader branch uses
				// get.
				qFilterUser = new QFilter("personid", QCP.equals, RequestContext.getOrCreate().getCurrUserId());
			}
		}
		return qFilterUser;
	}


	/**
	 * Per-user efficiency rows from task history, with qFilter usually built by
	 * getTaskefficiencyQFilter.
	 */
	public DataSet getTaskefficiencyDSet(QFilter qFilter, Long userId) {
		QFilter userFilter = new QFilter("personid.id", QCP.equals, userId);
		String selectFields = "personid.id as personid, pooltype, coefficient, costwaittime, firstcostwaittime, completetime";
		DataSet taskefficiencyDs = QueryServiceHelper.queryDataSet("getTaskefficiencyDSet", "task_taskhistory", selectFields, new QFilter[]{userFilter, qFilter}, null);
		if (taskefficiencyDs != null) {
			// The output keeps only personid, coefficient, completetime and costwaittime. A
			// coefficient of 0 becomes 1, and a null or 0 wait becomes 0.02.
			taskefficiencyDs = taskefficiencyDs.select(
					new String[]{
							"personid",
							// 系数为0视为1
							"(case when coefficient = 0 then 1 else coefficient end) as coefficient",
							// 完成时间
							"completetime",
							// 排队时间，空或0按0.02h（1.2min）计算
							"(case when costwaittime is null or costwaittime = 0 then 0.02 else costwaittime end) as costwaittime"});
		}
		return taskefficiencyDs;
	}
	/**
	 * 任务管理中的效能 tabs游标查询条件
	 * @param qFilter
	 * @param sscid
	 * @param usergroupId
	 * @param isSysAdminAndAllRight
	 * @return
	 */
	public DataSet getTaskefficiencyDSet(QFilter qFilter, Long sscid, Long usergroupId, boolean isSysAdminAndAllRight){
		// Sized for at most three filters: the caller's filter plus up to two group conditions.
		List<QFilter> qfList = new ArrayList<>(4);
		//过滤条件
		qfList.add(qFilter);

		//小组非前端默认条件、不指定所有小组和非指定已有小组时，处理：组长只能看自己管理组下的员工
		if (usergroupId != null && usergroupId != -1L) {
			// Unlike in the per-user overload, usergroupId arrives as a Long, so no parsing can
			// fail here.
			QFilter groupFilter = new QFilter("usergroup.id", "=", usergroupId);
			qfList.add(groupFilter);
		} else {
			// The leader restriction matches getIndexData: non-empty groups plus the in-list of
			// managed groups.
			if (!isSysAdminAndAllRight) {//组长查看自己管理小组各身员工时
				QFilter leaderGroupFilter = new QFilter("usergroup.id", "!=", 0L);//小组可能为空组
				String currUserId = String.valueOf(RequestContext.get().getCurrUserId());
				Set<Long> manageGroupSet = UserGroupService.getManageGroup(String.valueOf(sscid), currUserId);//当前用户所管理的所有小组
				QFilter leaderGroupFilter2 = new QFilter("usergroup", QCP.in, manageGroupSet);//小组可能为空组
				qfList.add(leaderGroupFilter);
				qfList.add(leaderGroupFilter2);
			}
		}
		String selectFields = "personid.id as personid, pooltype, coefficient, costwaittime, firstcostwaittime, completetime";
		DataSet taskefficiencyDs = QueryServiceHelper.queryDataSet("getTaskefficiencyDSet", "task_taskhistory", selectFields, qfList.toArray(new QFilter[0]), null);
		if (taskefficiencyDs != null) {
			// The first-wait column is normalised here but aliased to costwaittime, so both
			// overloads yield the same column names.
			taskefficiencyDs = taskefficiencyDs.select(
					new String[]{
							"personid",
							// 系数为0视为1
							"(case when coefficient = 0 then 1 else coefficient end) as coefficient",
							// 完成时间
							"completetime",
							// 排队时间，空或0按0.02h（1.2min）计算
							"(case when firstcostwaittime is null or firstcostwaittime = 0 then 0.02 else firstcostwaittime end) as costwaittime"});
		}
		return taskefficiencyDs;
	}
	/**
	 * 销售指标效能 tabs游标查询条件 -》从指标统计表(task_indexdata_update_ext)取数
	 * @param sscid
	 * @param userId
	 * @return
	 */
	public static DataSet getTaskCountSet(Long sscid, Long userId){
		String algoKey = "TaskIndexDataUtil.getTaskCountSet()";
		String entityName = "task_indexdata_update_ext";
		QFilter shareCenterFilter = new QFilter("sscid.id", QCP.equals, sscid);
		shareCenterFilter.and("user.id", QCP.equals, userId);
		// The stored taskefficiency is not aggregated. It is recomputed from the sums, so rows
		// with amount 10 over 2 and amount 30 over 3 give 40/5 = 8, not the mean of 5 and 10.
		DataSet ds = QueryServiceHelper.queryDataSet(algoKey, entityName, "user.id as personid,taskcount,taskamount,costwaittime,taskefficiency", new QFilter[]{shareCenterFilter}, null).groupBy(new String[]{"personid"}).sum("taskcount").sum("taskamount").sum("costwaittime").finish();
		return ds.select(new String[]{"personid","taskcount","taskamount","(taskamount/costwaittime) as taskefficiency"});
	}

	/**
	 * 销售指标效能 tabs游标查询条件 -》从指标统计表(task_indexdata_update_ext)取数
	 * @param sscid
	 * @param usergroupId
	 * @param isSysAdminAndAllRight
	 * @return
	 */
	public static DataSet getTaskCountSet(Long sscid, String usergroupId, boolean isSysAdminAndAllRight){
		String algoKey = "TaskIndexDataUtil.getTaskCountSet()";
		String entityName = "task_indexdata_update_ext";
		QFilter shareCenterFilter = new QFilter("sscid.id", QCP.equals, sscid);
        // Same group scoping as getIndexData, applied here to per-user indicator rows.
        if (usergroupId != null && !"-1".equals(usergroupId)) {
            shareCenterFilter.and("usergroup.id", "=", Long.parseLong(usergroupId));
        }else{
            //不具备共享中心管理员权限时，组长只能看到自己的任务。
            if(!isSysAdminAndAllRight) {
                QFilter leaderGroupFilter = new QFilter("usergroup.id", "!=", 0L);//小组可能为空组
                String currUserId = String.valueOf(RequestContext.get().getCurrUserId());
                Set<Long> manageGroupSet = UserGroupService.getManageGroup(String.valueOf(sscid), currUserId);//当前用户所管理的所有小组
                QFilter leaderGroupFilter2 = new QFilter("usergroup", QCP.in, manageGroupSet);//小组可能为空组
                shareCenterFilter.and(leaderGroupFilter);
                shareCenterFilter.and(leaderGroupFilter2);
            }
        }
		DataSet ds = QueryServiceHelper.queryDataSet(algoKey, entityName, "user.id as personid,taskcount,taskamount,costwaittime,taskefficiency", new QFilter[]{shareCenterFilter}, null)
                .groupBy(new String[]{"personid"}).sum("taskcount").sum("taskamount").sum("costwaittime").finish();
		// As in the per-user overload, taskefficiency is the ratio of the summed amount to the
		// summed wait.
		return ds.select(new String[]{"personid","taskcount","taskamount","(taskamount/costwaittime) as taskefficiency"});
	}

	/**
	 * 根据当前最大值经以下基本参数处理后获取最大值
	 * 类似Exl中的坐标轴最大值截取规则
	 *
	 * @param currMaxValue 当前最大Y值
	 * @return
	 */
	public static BigDecimal getBaseYMaxValue(BigDecimal currMaxValue){
		BigDecimal baseParam;
		// floatValue is used only to pick the band. The step grows with magnitude: 1 up to 1, then
		// 5, 10, 25, 50, 100, 500, 1000, 5000, 10000, and 50000 above 100000.
		if(currMaxValue.floatValue() <= 1){
			baseParam = new BigDecimal(1);
		}else if(currMaxValue.floatValue() <= 10){
			baseParam = new BigDecimal(5);
		}else if(currMaxValue.floatValue() <= 20){
			baseParam = new BigDecimal(10);
		}else if(currMaxValue.floatValue() <= 100){
			baseParam = new BigDecimal("25.0");
		}else if(currMaxValue.floatValue() <= 500){
			baseParam = new BigDecimal("50.0");
		}else if(currMaxValue.floatValue() <= 1000){
			baseParam = new BigDecimal("100.0");
		}else if(currMaxValue.floatValue() <= 5000){
			baseParam = new BigDecimal("500.0");
		}else if(currMaxValue.floatValue() <= 10000){
			baseParam = new BigDecimal("1000.0");
		}else if(currMaxValue.floatValue() <= 50000){
			baseParam = new BigDecimal("5000.0");
		}else if(currMaxValue.floatValue() <= 100000){
			baseParam = new BigDecimal("10000.0");
		}else{
			baseParam = new BigDecimal("50000.0");
		}

		// 按数值比较，忽略小数位数差异
		if(currMaxValue.compareTo(BigDecimal.ZERO) == 0 || currMaxValue.remainder(baseParam).compareTo(BigDecimal.ZERO) != 0){
			// The step count is floored before adding one.
			currMaxValue = baseParam.multiply(new BigDecimal(currMaxValue.divide(baseParam, 2, BigDecimal.ROUND_DOWN).intValue() + 1));
		}

		// A value that is already a multiple of its step is returned as is, otherwise it is raised
		// to the next multiple. 37 has step 25 and 37/25 floors to 1, giving 50; 7.3 gives 10; 75
		// stays 75; 0 becomes 1.
		return currMaxValue;
	}

	/**
	 * 根据当前最大值经以下基本参数处理后获取最大值
	 * 类似Exl中的坐标轴最大值截取规则
	 *
	 * @param currMaxValue 当前最大Y值
	 * @return
	 */
	public static int getBaseYMaxValue(int currMaxValue){
		int baseParam;
		// The int version has no steps of 1 or 5; anything up to 20 uses a step of 10.
		if(currMaxValue <= 20){
			baseParam = 10;
		}else if(currMaxValue <= 100){
			baseParam = 25;
		}else if(currMaxValue <= 500){
			baseParam = 50;
		}else if(currMaxValue <= 1000){
			baseParam = 100;
		}else if(currMaxValue <= 5000){
			baseParam = 500;
		}else if(currMaxValue <= 10000){
			baseParam = 1000;
		}else if(currMaxValue <= 50000){
			baseParam = 5000;
		}else if(currMaxValue <= 100000){
			baseParam = 10000;
		}else{
			baseParam = 50000;
		}

		// 0 is excluded so an empty chart still gets a positive axis: 0 becomes 10. 100 with step
		// 25 stays 100, and 37 becomes 50.
		if(currMaxValue != 0 && currMaxValue % baseParam == 0){
			return currMaxValue;
		}else{
			// floorDiv rounds toward negative infinity, so -5 gives (-1 + 1) * 10 = 0.
			return (Math.floorDiv(currMaxValue, baseParam) + 1) * baseParam;
		}
	}
	
}
