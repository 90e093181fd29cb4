/*
 * Records one data-sync batch in the hstc_taskdatasyncrecord entity: a header row with entry rows
 * per target entity and, for batch syncs, sub-entry rows with each task id. A caller builds an
 * instance through Builder, which fixes the inputs and generates the batch number, then calls
 * saveTaskDataSyncRecord. That call picks full or batch mode, and the inner Parser works out the
 * target entities from the outer fields. In batch mode, save stores the entity-to-ids map in a
 * field that getMqMessage and buildAndSaveCache read later, so those two must run after a save.
 * updateFailStatus later finds the header again by its batch number.
 */
package kd.ssc.hstc.business.taskdatasync.record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.taskdatasync.cache.BatchBizTaskAppCacheFactory;
import kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordDataChangeTypeEnum;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

public class TaskDataSyncRecordSaveService implements Serializable {

	private static final Log LOGGER = LogFactory.getLog(TaskDataSyncRecordSaveService.class);

	/**
	 * 源实体（task_task）or(task_taskhistory)
	 */
	private String taskEntityNumber;
	/**
	 * 数据变更类型
	 */
	private String dataChangeType;

	/**
	 * 是否全量
	 */
	private Boolean isFullSync;

	/**
	 * 任务ID列表
	 */
	private List<Long> idList;

	/**
	 * 同步批次ID
	 */
	private Long batchNumber;

	/**
	 * 目标实体编码-任务（包含子任务）Id映射关系
	 */
	private Map<String, List<Long>> targetEntityTaskIdListMap;

	/**
	 * Starts true and only the catch block in saveTaskDataSyncRecord sets it to false, so it
	 * reports whether the last save attempt threw.
	 */
	private boolean saveSuccess = true;

	/**
	 * Any exception first marks the save as failed and removes rows already written under this
	 * batch number, then is rethrown so the caller still sees it.
	 */
	public void saveTaskDataSyncRecord() {
		try {
			if (isFullSync) {
				saveFullTaskDataSyncRecord();
			} else {
				saveBatchTaskDataSyncRecord();
			}
		} catch (Exception e) {
			saveSuccess = false;
			LOGGER.error(e.getMessage(), e);
			deleteTaskDataSyncRecord();
			throw e;
		}
	}

	/**
	 * Deletes every record carrying this instance's batch number, and does nothing unless the save
	 * was marked failed.
	 */
	private void deleteTaskDataSyncRecord() {
		if (!saveSuccess) {
			LOGGER.info("TaskDataSyncRecordService save error. delete batchnumber:{}", batchNumber);
			DeleteServiceHelper.delete("hstc_taskdatasyncrecord",
					new QFilter[] { new QFilter("batchnumber", "=", batchNumber) });
		}

	}

	/**
	 * 全量同步：为每个业务任务实体生成一条同步分录
	 */
	private void saveFullTaskDataSyncRecord() {
		// In full mode only the target entities are listed, with no task ids, and the header gets
		// no datacount.
		DynamicObject taskdataSyncRecordDy = createNewRecordDy();

		DynamicObjectCollection entryentity = taskdataSyncRecordDy
				.getDynamicObjectCollection("entryentity");

		// 业务任务实体列表
		List<String> bizTaskEntityList = new Parser().getFullBizTaskEntityList();
		// Each whitelisted business task entity gets one entry row with count 0 and status
		// WORKING.
		for (String bizTaskEntity : bizTaskEntityList) {
			DynamicObjectType entryentityType = entryentity.getDynamicObjectType();
			DynamicObject row = (DynamicObject) entryentityType.createInstance();
			row.set("targetentitynumber", bizTaskEntity);
			row.set("targetdatacount", 0);
			row.set("targetsyncstatus", TaskRecordSyncStatusEnum.WORKING.getCode());

			entryentity.add(row);
		}

		SaveServiceHelper.save(new DynamicObject[] { taskdataSyncRecordDy });
	}

	private void saveBatchTaskDataSyncRecord() {
		DynamicObject taskdataSyncRecordDy = createNewRecordDy();

		// The header count is the size of the input id list, so it can differ from the sum of
		// entry counts when some ids match no target entity.
		taskdataSyncRecordDy.set("datacount", idList.size());

		DynamicObjectCollection entryentity = taskdataSyncRecordDy
				.getDynamicObjectCollection("entryentity");

		// 目标任务实体，实体各自任务原始任务Id
		Map<String, List<Long>> targetEntityTaskIdListMap = setAndGetTargetEntityMap();
		// With no target entity, the header is saved already FINISH with an end time, and
		// getMqMessage then returns an empty string.
		if (targetEntityTaskIdListMap.isEmpty()) {
			taskdataSyncRecordDy.set("syncstatus", TaskRecordSyncStatusEnum.FINISH.getCode());
			taskdataSyncRecordDy.set("syncmsg", "not data need sync.");
			taskdataSyncRecordDy.set("taskfinishtime", new Date());

		} else {
			for (Map.Entry<String, List<Long>> targetEntityEntry : targetEntityTaskIdListMap.entrySet()) {
				String targetEntity = targetEntityEntry.getKey();
				List<Long> taskIdList = targetEntityEntry.getValue();

				DynamicObjectType entryentityType = entryentity.getDynamicObjectType();
				DynamicObject row = (DynamicObject) entryentityType.createInstance();
				row.set("targetentitynumber", targetEntity);
				row.set("targetdatacount", taskIdList.size());
				row.set("targetsyncstatus", TaskRecordSyncStatusEnum.WORKING.getCode());

				entryentity.add(row);

				DynamicObjectCollection subentryentity = row
						.getDynamicObjectCollection("subentryentity");
				DynamicObjectType subentryentityType = subentryentity.getDynamicObjectType();
				// One sub-entry row per task id, so the row count equals the targetdatacount set
				// above.
				for (Long taskId : taskIdList) {

					DynamicObject subRow = (DynamicObject) subentryentityType.createInstance();
					subRow.set("taskid", taskId);

					subentryentity.add(subRow);
				}
			}
		}

		SaveServiceHelper.save(new DynamicObject[] { taskdataSyncRecordDy });
	}

	/**
	 * Keeps the computed map on the instance because getMqMessage and buildAndSaveCache read this
	 * field, and it is assigned nowhere else.
	 */
	private Map<String, List<Long>> setAndGetTargetEntityMap() {
		Map<String, List<Long>> targetEntityTaskIdListMap = new Parser().getBatchTargetEntityMap();
		this.targetEntityTaskIdListMap = targetEntityTaskIdListMap;

		return targetEntityTaskIdListMap;
	}

	/**
	 * Builds the common header shared by both modes: batch number, source entity, mode, change
	 * type, WORKING status, start time and a retry count of 0.
	 */
	private DynamicObject createNewRecordDy() {
		DynamicObject taskdataSyncRecordDy = BusinessDataServiceHelper
				.newDynamicObject("hstc_taskdatasyncrecord");
		taskdataSyncRecordDy.set("batchnumber", batchNumber);
		taskdataSyncRecordDy.set("taskentitynumber", taskEntityNumber);
		taskdataSyncRecordDy.set("fullsync", isFullSync);
		taskdataSyncRecordDy.set("datachangetype", dataChangeType);
		taskdataSyncRecordDy.set("syncstatus", TaskRecordSyncStatusEnum.WORKING.getCode());
		taskdataSyncRecordDy.set("taskstarttime", new Date());
		taskdataSyncRecordDy.set("retrycount", 0);

		setCreateAndUpdate(taskdataSyncRecordDy);

		return taskdataSyncRecordDy;
	}

	private void setCreateAndUpdate(DynamicObject taskdataSyncRecordDy) {
		taskdataSyncRecordDy.set("creator", RequestContext.get().getCurrUserId());
		taskdataSyncRecordDy.set("modifier", RequestContext.get().getCurrUserId());
		taskdataSyncRecordDy.set("createtime", new Date());
		taskdataSyncRecordDy.set("modifytime", new Date());
	}

	/**
	 * Looks the header up by batch number, so it only works after a save has stored it; if no
	 * record is found, nothing is changed.
	 */
	public void updateFailStatus(String errMsg) {
		DynamicObject updateDy = BusinessDataServiceHelper.loadSingle("hstc_taskdatasyncrecord",
				"id,syncstatus,syncmsg", new QFilter[] { new QFilter("batchnumber", "=", batchNumber) });

		if (updateDy != null) {
			updateDy.set("syncstatus", TaskRecordSyncStatusEnum.FAIL.getCode());
			updateDy.set("syncmsg", errMsg);
			SaveServiceHelper.update(updateDy);
		}
	}

	/**
	 * In batch mode with no target entities it returns "", otherwise the batch number as text, for
	 * example 123456 becomes "123456"; full mode always returns the number.
	 */
	public String getMqMessage() {
		if ( !isFullSync &&  targetEntityTaskIdListMap.isEmpty()) {
			return "";
		}

		return getBatchNumber() + "";
	}

	/**
	 * Only batch mode caches anything, keyed by change type with the entity-to-ids map computed
	 * during save.
	 */
	public void buildAndSaveCache() {
		if (!isFullSync) {
			LOGGER.info("{}: ssctasksyncdata buildAndSaveCache dataChangeType:{}, targetEntityNumbers:{} ", batchNumber, dataChangeType,
					targetEntityTaskIdListMap.keySet());
			BatchBizTaskAppCacheFactory.batchSaveCache(dataChangeType, targetEntityTaskIdListMap);
		}
	}

	public Long getBatchNumber() {
		return batchNumber;
	}

	@Override
	public String toString() {
		return "TaskDataSyncDTO{" +
                "taskEntityNumber='" + taskEntityNumber + '\'' +
                ", dataChangeType='" + dataChangeType + '\'' +
                ", isFullSync=" + isFullSync +
                ", idList=" + idList +
                ", batchNumber=" + batchNumber +
                '}';
	}

	/**
	 * Reads the outer instance's fields directly; isProcessing is true only when the source entity
	 * number equals "task_task", which makes it choose the in-progress columns instead of the
	 * history ones.
	 */
	private  class Parser {

		protected boolean isProcessing;

		public Parser() {
			isProcessing = StringUtils.equals(taskEntityNumber, "task_task");
		}

		/**
		 * 从 hstc_biztaskentity（业务应用实体-任务）中取目标实体：enable=1,status=C,且在白名单内
		 * <p>
		 * 流程中任务取 taskentity 字段，历史任务取 taskhistoryentity 字段
		 *
		 * @return 目标实体编码列表
		 */
		private List<String> getFullBizTaskEntityList() {
			// Both the query column and the whitelist check use this same field, so in-progress
			// and history syncs target different entities.
			String bizTaskEntityField = isProcessing ? "taskentity" : "taskhistoryentity";
			DynamicObjectCollection bizTaskEntityDyColl = QueryServiceHelper.query("hstc_biztaskentity",
					bizTaskEntityField, new QFilter[] { new QFilter("enable", "=", "1"),
							new QFilter("status", "=", "C") });

			if (bizTaskEntityDyColl.isEmpty()) {
				LOGGER.info("{}: ssctasksyncdata getFullBizTaskEntityList is empty.", batchNumber);
				return new ArrayList<>();
			}

			// Entities failing BizTaskEntityUtil.isWhiteMainQuery are dropped, so an enabled,
			// audited row can still yield nothing.
			List<String> bizTaskEntityList = bizTaskEntityDyColl.stream().filter(
					bizTaskEntityDy -> BizTaskEntityUtil.isWhiteMainQuery(bizTaskEntityDy.getString(bizTaskEntityField)))
					.map(bizTaskEntityDy -> bizTaskEntityDy.getString(bizTaskEntityField)).collect(Collectors.toList());

			if ( bizTaskEntityList.isEmpty() ){
				LOGGER.info("{}: ssctasksyncdata getFullBizTaskEntityList is empty. taskEntityNumber\uff1a{} ",
						batchNumber, taskEntityNumber);
				return new ArrayList<>();
			}

			return bizTaskEntityList;
		}

		/**
		 * 获取Map(key:目标实体编码，value：目标任务Id列表)
		 * <p>
		 * 删除时按业务任务实体逐个匹配任务Id，新增或修改时按任务单据类型匹配目标实体
		 *
		 */
		public Map<String, List<Long>> getBatchTargetEntityMap() {
			// A change type equal to the DELETE code goes to the delete matcher; every other
			// value, including null, takes the insert/update path.
			Map<String, List<Long>> targetEntityNumberMap = new HashMap<>(16);
			if (StringUtils.equals(TaskRecordDataChangeTypeEnum.DELETE.getCode(), dataChangeType)) {
				getDeleteBatchTargetEntityMap(targetEntityNumberMap);
			} else {
				getInsertOrUpdateBatchTargetEntityMap(targetEntityNumberMap);
			}
			LOGGER.info("{}: ssctasksyncdata targetEntityNumberMap.keySet:{}", batchNumber, targetEntityNumberMap.keySet());

			return targetEntityNumberMap;
		}

		/**
		 * Tasks map to targets through their bill type. Example: tasks 1 and 2 with bill type 10
		 * and task 3 with bill type 11 give {10:[1,2], 11:[3]}; if both bill types resolve to
		 * entity X, the result is {X:[1,2,3]}.
		 */
		private void getInsertOrUpdateBatchTargetEntityMap(Map<String, List<Long>> targetEntityNumberMap) {
			// 获取任务实体任务id,单据类型Id映射
			DynamicObjectCollection taskDyColl = QueryServiceHelper.query(taskEntityNumber, "id,billtype.id",
					new QFilter[] { new QFilter("id", "in", idList) });
			Map<Long, List<Long>> taskbillDyTaskIdListMap = taskDyColl.stream()
					.collect(Collectors.groupingBy(taskDy -> taskDy.getLong("billtype.id"),
							Collectors.mapping(taskDy -> taskDy.getLong("id"), Collectors.toList())));

			Set<Long> billtypeIdSet = taskbillDyTaskIdListMap.keySet();
			// 1.task_taskbill：根据IdSet查询,获取白名单目标实体编码Map（key:目标实体编码, value:单据类型Id列表）；
			// 2.按目标实体编码汇总对应的任务Id
			String targetEntityField = isProcessing ? "taskpool.mainquery.number" : "taskpool.mainqueryh.number";
			// Only bill types that occur among the queried tasks are looked up, and the target
			// entity number comes from the bill's task pool.
			DynamicObjectCollection taskbillDyColl = QueryServiceHelper.query("task_taskbill", "id," + targetEntityField,
					new QFilter[] { new QFilter("id", "in", billtypeIdSet) });
			Map<String, List<Long>> targetEntityNumberTaskBillIdListMap = taskbillDyColl.stream()
					.filter(taskDy -> BizTaskEntityUtil.isWhiteMainQuery(taskDy.getString(targetEntityField)))
					.collect(Collectors.groupingBy(taskDy -> taskDy.getString(targetEntityField),
							Collectors.mapping(taskDy -> taskDy.getLong("id"), Collectors.toList())));

			for (Map.Entry<String, List<Long>> entry : targetEntityNumberTaskBillIdListMap.entrySet()) {
				String targetEntityNumber = entry.getKey();
				// 目标单据任务Id
				List<Long> targetTaskIdList = targetEntityNumberMap.get(targetEntityNumber);
				if (CollectionUtils.isEmpty(targetTaskIdList)) {
					targetTaskIdList = new ArrayList<>();
				}

				List<Long> taskBillIdList = entry.getValue();
				for (Long taskBillId : taskBillIdList) {
					// Each bill id here came from the grouped key set above, so the lookup returns
					// that bill type's task ids.
					List<Long> taskIdList = taskbillDyTaskIdListMap.get(taskBillId);
					targetTaskIdList.addAll(taskIdList);
				}

				targetEntityNumberMap.put(targetEntityNumber, targetTaskIdList);
			}
		}

		/**
		 * Deleted tasks have no bill type to query, so each whitelisted entity is queried for the
		 * remaining ids. An id is assigned to the first entity that returns it and removed from
		 * the pending set, so later entities never claim it. Example: ids {1,2,3}; entity A
		 * returns 1 and 2, and entity B is queried only for 3.
		 */
		private void getDeleteBatchTargetEntityMap(Map<String, List<Long>> targetEntityNumberMap) {
			List<String> bizTaskEntityList = getFullBizTaskEntityList();

			// 已匹配的任务Id从集合中移除
			Set<Long> idListSet = new HashSet<>(idList);
			for (String bizTaskEntity : bizTaskEntityList) {
				DynamicObjectCollection bizTaskEntityDyColl = QueryServiceHelper.query(bizTaskEntity, "id",
						new QFilter[] { new QFilter("id", "in", idListSet) });
				if (bizTaskEntityDyColl.isEmpty()) {
					continue;
				}

				List<Long> bizTaskIdList = bizTaskEntityDyColl.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
				targetEntityNumberMap.put(bizTaskEntity, bizTaskIdList);
				bizTaskIdList.forEach(idListSet::remove);

				// Stops querying further entities once every id is matched.
				if (idListSet.isEmpty()) {
					break;
				}
			}

			// Unmatched ids are only logged and appear in no entry row.
			if (!idListSet.isEmpty()) {
				LOGGER.info("{}: ssctasksyncdata getDeleteBatchTargetEntityMap not match idList:{} ", batchNumber, idListSet);
			}

		}
	}

	/**
	 * Collects the inputs before build copies them; it has no batch-number setter because build
	 * generates one.
	 */
	public static class Builder {

		private String taskEntityNumber;

		private String dataChangeType;

		private Boolean isFullSync;

		private List<Long> idList;

		public Builder setTaskEntityNumber(String taskEntityNumber) {
			this.taskEntityNumber = taskEntityNumber;
			return this;
		}

		public Builder setDataChangeType(String dataChangeType) {
			this.dataChangeType = dataChangeType;
			return this;
		}

		public Builder setFullSync(Boolean fullSync) {
			isFullSync = fullSync;
			return this;
		}

		public Builder setIdList(List<Long> idList) {
			this.idList = idList;
			return this;
		}

		public TaskDataSyncRecordSaveService build() {
			TaskDataSyncRecordSaveService taskDataSyncRecordSaveService = new TaskDataSyncRecordSaveService();
			taskDataSyncRecordSaveService.taskEntityNumber = this.taskEntityNumber;
			taskDataSyncRecordSaveService.dataChangeType = this.dataChangeType;
			// A missing flag counts as batch mode.
			taskDataSyncRecordSaveService.isFullSync = this.isFullSync != null && this.isFullSync;
			// A null id list becomes an empty list, so size and "in" filters still get a
			// collection.
			taskDataSyncRecordSaveService.idList = this.idList != null ? this.idList : new ArrayList<>(10);
			// Each build call yields a new batch number, which later ties together the saved rows,
			// the delete on failure, the failure update and the message text.
			taskDataSyncRecordSaveService.batchNumber = ID.genLongId();
			return taskDataSyncRecordSaveService;
		}
	}

	/**
	 * True after a successful save and also before any save runs, since the field starts true.
	 */
	public boolean isSaveSuccess() {
		return saveSuccess;
	}
}
