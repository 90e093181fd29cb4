/*
 * Rebuilds target entities in full rather than applying a recorded change. For each unfinished
 * entry with a usable main query, doSyncData saves the full cache for that target, then
 * doFullSyncData deletes every target row, collects all tasks whose bill type belongs to a task
 * pool whose main query is that target, and inserts them through the inherited insertData.
 * Per-target counts are summed into the record's datacount, and the caches saved in this run are
 * removed after the loop. A failing target is caught inside doFullSyncData, which marks its entry
 * failed, returns 0 and clears syncStatus so the record ends failed.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.business.taskdatasync.cache.FullBizTaskAppCacheFactory;
import kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

public class FullTaskDataSyncBusinessService extends TaskDataSyncBusinessService {

    private static final Log LOGGER = LogFactory.getLog(FullTaskDataSyncBusinessService.class);

    public FullTaskDataSyncBusinessService(DynamicObject taskdataSyncRecordDy) {
        super(taskdataSyncRecordDy);
    }

    @Override
    public void doSyncData() {
        // An empty record returns before datacount is set, and updateRecord later marks it
        // finished.
        if (taskdataSyncRecordEntryEntityDyColl.isEmpty()) {
            LOGGER.info("{}: ssctasksyncdata FullTask.doSyncData taskdataSyncRecordEntryEntityDyColl is empty. taskEntityNumber：{} ", batchNumber, taskEntityNumber);
            return;
        }
        int dataCount = 0;
        // Holds only the targets whose cache was saved in this run, so the removal after the loop
        // touches exactly those.
        Set<String> cacheTargetEntityNumberSet = new HashSet<>(taskdataSyncRecordEntryEntityDyColl.size());
        for (DynamicObject entryentity : taskdataSyncRecordEntryEntityDyColl) {
            //  是否完成
            String targetsyncstatus = entryentity.getString("targetsyncstatus");
            if(TaskRecordSyncStatusEnum.isFinish(targetsyncstatus)){
                continue;
            }
            String targetEntityNumber = entryentity.getString("targetentitynumber");
            // The entry's status is left unchanged and only its message names the table, so it is
            // neither counted nor cached.
            if(BizTaskEntityUtil.isBlankMainQuery(targetEntityNumber)){
                LOGGER.info("{}: ssctasksyncdata FullTask.doFullSyncData isBlankMainQuery targetEntityNumber:{}.", batchNumber, targetEntityNumber);
                String tableName = BizTaskEntityService.getInstance().queryBizTaskTableNumberByTaskEntity(targetEntityNumber, isProcessing);
                entryentity.set("targetsyncmsg", String.format("isBlankMainQuery. tableName:%s", tableName));
                continue;
            }
            LOGGER.info("{}: ssctasksyncdata FullTask.doFullSyncData targetEntityNumber:{}.", batchNumber, targetEntityNumber);
            // The cache for a target is saved before its rows are deleted and reinserted.
            FullBizTaskAppCacheFactory.fullSaveCache(targetEntityNumber, batchNumber);
            cacheTargetEntityNumberSet.add(targetEntityNumber);
            int targetDataCount = doFullSyncData(entryentity);
            dataCount += targetDataCount;
        }
        // Finished, skipped and failed targets add 0; for example, targets yielding 3 and 5 ids
        // plus one failed target give datacount 8. The cache removal that follows runs only if the
        // loop itself did not throw.
        taskdataSyncRecordDy.set("datacount", dataCount);
        // 用完后清理缓存
        FullBizTaskAppCacheFactory.fullRemoveCache(cacheTargetEntityNumberSet, batchNumber);
    }

    private int doFullSyncData(DynamicObject entryentity) {
        try {
            String targetEntityNumber = entryentity.getString("targetentitynumber");
            // The always-true filter deletes every row of the target, so the insert below rebuilds
            // it from scratch; if the insert then throws, the entry is marked failed and a retry
            // repeats both steps.
            DeleteServiceHelper.delete(targetEntityNumber, new QFilter[]{QFilter.of("1 = 1")});
            List<Long> taskIdList = getTaskIdByTargetEntityNumber(targetEntityNumber);
            LOGGER.info("{}: ssctasksyncdata FullTask.doFullSaveSyncData,taskIdList.size:{}, targetEntityNumber:{}",batchNumber, taskIdList, targetEntityNumber);
            insertData(targetEntityNumber, taskIdList);
            // The count is the number of task ids found, not the number of rows the insert
            // actually saved.
            int targetDataCount = taskIdList.size();
            entryentity.set("targetdatacount", targetDataCount);
            entryentity.set("targetsyncstatus", TaskRecordSyncStatusEnum.FINISH.getCode());
            entryentity.set("targetfinishtime", new Date());
            entryentity.set("targetsyncmsg", "");
            return targetDataCount;
        }catch (Exception e){
            LOGGER.error(batchNumber + ": " + e.getMessage(), e);
            entryentity.set("targetsyncstatus", TaskRecordSyncStatusEnum.FAIL.getCode());
            entryentity.set("targetsyncmsg", "FullTask.doSyncData fail.");
            syncStatus = false;
            return 0;
        }
    }

    private List<Long> getTaskIdByTargetEntityNumber(String targetEntityNumber) {
        LOGGER.info("{}: ssctasksyncdata FullTask.getTaskIdByTargetEntityNumber taskEntityNumber：{} , targetEntityNumber:{}",batchNumber, taskEntityNumber, targetEntityNumber);
        // Pending tasks are matched through the pool's mainquery field, all others through
        // mainqueryh.
        String taskpoolMainQueryField = isProcessing? "taskpool.mainquery.number": "taskpool.mainqueryh.number";
        DynamicObjectCollection taskbillDyColl = QueryServiceHelper.query("task_taskbill",
                "id," + taskpoolMainQueryField,
                new QFilter[]{new QFilter(taskpoolMainQueryField, "=", targetEntityNumber)});
        if (taskbillDyColl.isEmpty()) {
            LOGGER.info("{}: ssctasksyncdata FullTask.getTaskIdByTargetEntityNumber taskbillDyColl is empty.", batchNumber);
            return new ArrayList<>();
        }
        List<Long> taskBillIdList = taskbillDyColl.stream().map(taskDy -> taskDy.getLong("id")).collect(Collectors.toList());

        // Tasks are matched to the bills found above through billtype.id.
        DynamicObjectCollection taskDyColl =  QueryServiceHelper.query(taskEntityNumber,
                    "id,billtype.id",
                    new QFilter[]{new QFilter("billtype.id", "in", taskBillIdList)});
        if (taskDyColl.isEmpty()) {
            LOGGER.info("{}: ssctasksyncdata FullTask.getTaskIdByTargetEntityNumber taskDyColl is empty.", batchNumber);
            return new ArrayList<>();
        }
        // Tasks are grouped by bill id and then flattened in the bill query's order; for example,
        // bills [7, 9] with tasks {9: [101], 7: [100, 102]} give [100, 102, 101].
        Map<Long, List<Long>> taskbillIdTaskIdListMap = taskDyColl.stream()
                .collect(Collectors.groupingBy(
                        (taskDy) -> taskDy.getLong("billtype.id"),
                        Collectors.mapping(
                                (taskDy) -> taskDy.getLong("id"),
                                Collectors.toList())
                ));
        List<Long> targetTaskIdList = new ArrayList<>();
        for (Long taskBillId : taskBillIdList) {
            // A bill with no tasks contributes nothing through the empty default list.
            List<Long> taskIdList = taskbillIdTaskIdListMap.getOrDefault(taskBillId, new ArrayList<>(10));
            targetTaskIdList.addAll(taskIdList);
        }
        LOGGER.info("{}: ssctasksyncdata FullTask.getTaskIdByTargetEntityNumber init finish. targetEntityNumber",batchNumber, targetEntityNumber);
        return targetTaskIdList;
    }

}
