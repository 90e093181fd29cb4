/*
 * Applies one sync record's recorded change to every target entity listed in its entries, using
 * the task ids held in each entry's sub-entries. The public doSyncData picks delete, insert or
 * update from dataChangeType and passes that operation as a callback to the private loop. The loop
 * skips finished entries and entries whose target has a blank main query, runs the callback,
 * clears the batch cache for those ids, and marks each entry finished or failed. A failing entry
 * sets syncStatus to false but does not stop the other entries, and the inherited syncData then
 * saves the overall status.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.business.taskdatasync.cache.BatchBizTaskAppCacheFactory;
import kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordDataChangeTypeEnum;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

public class BatchTaskDataSyncBusinessService extends  TaskDataSyncBusinessService {

    private static final Log LOGGER = LogFactory.getLog(BatchTaskDataSyncBusinessService.class);


    public BatchTaskDataSyncBusinessService(DynamicObject taskdataSyncRecordDy) {
        super(taskdataSyncRecordDy);
    }

    @Override
    public void doSyncData() {
        // With no entries the method returns at once, syncStatus stays true, and the inherited
        // updateRecord marks the record finished.
        if (CollectionUtils.isEmpty(taskdataSyncRecordEntryEntityDyColl)) {
            LOGGER.info("{}: ssctasksyncdata BatchTask.doSyncData taskdataSyncRecordEntryEntityDyColl isEmpty.",batchNumber);
            return;
        }
        // Any other code reaches the final else, which only logs, so no entry is touched and the
        // record is still saved as finished.
        if(StringUtils.equals(TaskRecordDataChangeTypeEnum.DELETE.getCode(), dataChangeType)) {
            doSyncData((targetEntityNumber, taskIdList) -> {
                LOGGER.info("{}: ssctasksyncdata BatchTask.deleteDataBatch. taskId:{}, dataChangeType:{}, targetEntityNumber:{}",batchNumber, taskIdList, dataChangeType, targetEntityNumber);
                deleteData(targetEntityNumber, taskIdList);
            });
        }else if(StringUtils.equals(TaskRecordDataChangeTypeEnum.INSERT.getCode(), dataChangeType)){
            doSyncData((targetEntityNumber, taskIdList) -> {
                LOGGER.info("{}: ssctasksyncdata BatchTask.insertDataBatch. taskId:{}, dataChangeType:{}, targetEntityNumber:{}", batchNumber, taskIdList, dataChangeType, targetEntityNumber);
                insertData(targetEntityNumber, taskIdList);
            });
        }else if(StringUtils.equals(TaskRecordDataChangeTypeEnum.UPDATE.getCode(), dataChangeType)){
            // UPDATE goes through updateData, which saves only target rows that already exist.
            doSyncData((targetEntityNumber, taskIdList) -> {
                LOGGER.info("{}: ssctasksyncdata BatchTask.updateDataBatch. taskId:{}, dataChangeType:{}, targetEntityNumber:{}", batchNumber, taskIdList, dataChangeType, targetEntityNumber);
                updateData(targetEntityNumber, taskIdList);
            });
        }else {
            LOGGER.info("{}: ssctasksyncdata BatchTask.doSyncData not support dataChangeType:{}", batchNumber, dataChangeType);
        }
    }


    // 逐个目标实体同步数据
    private void doSyncData(TaskDataSyncFunctionInterface function) {
        // Each entry names one target entity and is processed on its own, so its status and
        // message reflect only that target.
        for (DynamicObject entryentity : taskdataSyncRecordEntryEntityDyColl) {
            String targetEntityNumber = entryentity.getString("targetentitynumber");
            // Ids keep sub-entry order; an entry with no sub-entries passes an empty list to the
            // callback.
            List<Long> taskIdList = entryentity.getDynamicObjectCollection("subentryentity").stream()
                    .map(subDy -> subDy.getLong("taskid")).collect(Collectors.toList());
            // 已完成的跳过
            String targetsyncstatus = entryentity.getString("targetsyncstatus");
            // Skipping finished entries lets a retry of the same record rerun only the targets
            // that failed or never ran.
            if(TaskRecordSyncStatusEnum.isFinish(targetsyncstatus)){
                continue;
            }
            // The entry's status is left as it was and only the message records the resolved table
            // name, so this target is not counted as finished.
            if(BizTaskEntityUtil.isBlankMainQuery(targetEntityNumber)){
                String tableName = BizTaskEntityService.getInstance().queryBizTaskTableNumberByTaskEntity(targetEntityNumber, isProcessing);
                entryentity.set("targetsyncmsg", String.format("isBlankMainQuery. tableName:%s", tableName));
                continue;
            }
            try {
                // The cache is cleared only after the data change succeeds; if the change or the
                // cache removal throws, the catch marks the entry failed.
                function.apply(targetEntityNumber, taskIdList);
                // 清空缓存
                cleanCache(targetEntityNumber, taskIdList);
                entryentity.set("targetsyncstatus", TaskRecordSyncStatusEnum.FINISH.getCode());
                entryentity.set("targetfinishtime", new Date());
                entryentity.set("targetsyncmsg", "");
            }catch (Exception e){
                LOGGER.error(batchNumber + ": " + e.getMessage(), e);
                entryentity.set("targetsyncstatus", TaskRecordSyncStatusEnum.FAIL.getCode());
                entryentity.set("targetsyncmsg", "BatchTask.doSyncData fail.");
                // The shared flag makes updateRecord mark the whole record failed and raise its
                // retry count.
                syncStatus = false;
            }
        }
    }

    // 清空缓存
    private void cleanCache(String targetEntityNumber, List<Long> taskIdList) {
        LOGGER.info("{}: ssctasksyncdata BatchTask.doSyncData clean cache dataChangeType:{}, targetEntityNumber:{} ",batchNumber, dataChangeType, targetEntityNumber);
        // Removal is keyed by change type, target entity, the task ids and the batch number.
        BatchBizTaskAppCacheFactory.batchRemoveCache(dataChangeType, targetEntityNumber, taskIdList, batchNumber);
    }
}
