/*
 * Finds the task bill's child-page configuration rows for a given task type. It reads the child
 * primary keys listed in the task bill's entries, then asks the repository for child records among
 * those keys with a matching task type. The task-based queryOne first works out the bill type and
 * task type, either from the task itself or, for a quality-sample task, from its source task in
 * task history. query returns all matching rows, while the id-based queryOne returns a single row.
 */
package kd.ssc.hstc.business.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.repository.TaskbillChildRepository;

public class TaskBillChildService {

	private static final Log LOG = LogFactory.getLog(TaskBillChildService.class);

	private static class InstanceHolder {
		private static final TaskBillChildService INSTANCE = new TaskBillChildService();
	}

	public static TaskBillChildService getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public DynamicObject queryOne(DynamicObject task, String selectProperties) {
		// A task counts as a quality sample only when it has the qualitysamplelibrary property
		// with a non-zero id.
		boolean isQuality = task.containsProperty("qualitysamplelibrary.id")
				&& task.getLong("qualitysamplelibrary.id") != 0;
		DynamicObject t = isQuality ? queryTask(task.getLong("sourcetaskid")) : task;
		// Only the history lookup can return null here. In that case the source task id is logged
		// and the caller gets null.
		if (t == null) {
			LOG.error("task is null,sourcetaskid:{}", task.getLong("sourcetaskid"));
			return null;
		}
		long taskTypeId = t.getLong("tasktypeid.id");
		long billTypeId = t.getLong("billtype.id");
		// The bill type id is passed in the taskBillId position and the task type id as
		// taskTypeId.
		return this.queryOne(billTypeId, taskTypeId, selectProperties);
	}

	/**
	 * 根据来源任务id查询任务历史表中的单据类型和任务类型
	 * 
	 * @param sourceTaskId 来源任务id
	 * @return 任务历史数据
	 */
	private DynamicObject queryTask(long sourceTaskId) {
		QFilter[] filterTB = new QFilter("id", QCP.equals, sourceTaskId).toArray();
		return QueryServiceHelper.queryOne("task_taskhistory", "billtype.id, tasktypeid.id", filterTB);
	}

	/**
	 * 
	 * @param taskBillId 单据id
	 * @param taskTypeId 任务类型id
	 * @param selectProperties 查询字段
	 * @return 任务单据子页数据
	 */
	public DynamicObject queryOne(long taskBillId, long taskTypeId, String selectProperties) {
		QFilter[] filterTB = new QFilter("id", QCP.equals, taskBillId).toArray();

		DynamicObjectCollection childPKCol = QueryServiceHelper.query("task_taskbill",
				"entryentity.childpkid childpkid", filterTB);
		// Each entry's childpkid becomes one key. If the bill has no entries, the list is empty
		// and is passed to the in filter unchanged.
		List<Long> childPKs = childPKCol.stream().map(c -> c.getLong("childpkid")).collect(Collectors.toList());

		QFilter[] filterTT = { new QFilter("id", QCP.in, childPKs),
				new QFilter("tasktype", QCP.equals, taskTypeId) };
		return TaskbillChildRepository.getInstance().queryTaskbillChildData(selectProperties, filterTT);
	}
	
	
	/**
	 * Performs the same lookup as the id-based queryOne but returns every matching child row;
	 * getOriginBillOp scans these rows for operation entries.
	 */
	public DynamicObjectCollection query(long taskBillId, long taskTypeId, String selectProperties){
		QFilter[] filterTB = new QFilter("id", QCP.equals, taskBillId).toArray();

		DynamicObjectCollection childPKCol = QueryServiceHelper.query("task_taskbill",
				"entryentity.childpkid childpkid", filterTB);
		List<Long> childPKs = childPKCol.stream().map(c -> c.getLong("childpkid")).collect(Collectors.toList());

		QFilter[] filterTT = { new QFilter("id", QCP.in, childPKs),
				new QFilter("tasktype", QCP.equals, taskTypeId) };
		return TaskbillChildRepository.getInstance().queryCollTaskbillChildData(selectProperties, filterTT);
	}
}
