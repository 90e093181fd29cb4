/*
 * Builds the sync business service for one task data sync record, starting either from a record id
 * or from a message that carries a batch number. The message path looks up the record by batch
 * number and returns null when no record matches, when its status counts as finished, or when it
 * has been retried three or more times. Otherwise it passes the record id on. Both paths then load
 * the full record and pick the full-sync or batch implementation from its fullsync flag.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

/**
 * 同步操作工厂类
 *
 *
 */
public class TaskDataSyncBusinessServiceFactory {

    private static final String ENTITY_NUMBER = "hstc_taskdatasyncrecord";


    /**
     * 创建服务
     *
     * @param recordId
     * @return
     */
    public static TaskDataSyncBusinessService createServiceByRecordId(Long recordId) {
        return createService(recordId);
    }

    /**
     * 创建服务
     *
     * @param message
     * @return
     */
    public static TaskDataSyncBusinessService createServiceByMessage(String message) {

        // The message must be a plain decimal long, for example "20230" becomes 20230; any other
        // text makes parseLong throw NumberFormatException before any query runs.
        Long batchNumber = Long.parseLong(message);

        DynamicObject taskdatasyncRecordDy = QueryServiceHelper.queryOne(
                ENTITY_NUMBER,
                "id,batchnumber,syncstatus,retrycount",
                new QFilter[]{
                        new QFilter("batchnumber", "=", batchNumber)
                }
        );
        if (taskdatasyncRecordDy == null) {
            return null;
        }

        String syncstatus = taskdatasyncRecordDy.getString("syncstatus");

        if (TaskRecordSyncStatusEnum.isFinish(syncstatus)) {
            return null;
        }

        int retrycount = taskdatasyncRecordDy.getInt("retrycount");
        // Retry cap: a record with retrycount 2 still gets a service, while 3 or more yields null
        // and the message is dropped.
        if (retrycount >= 3) {
            return null;
        }

        Long recordId = taskdatasyncRecordDy.getLong("id");


        return createService(recordId);
    }

    /**
     * 创建服务
     *
     * @param recordId
     * @return
     */
    public static TaskDataSyncBusinessService createService(Long recordId) {

        // Loads every field of the record, since the chosen service is built from this object,
        // unlike the narrow field list used by the batch number lookup.
        DynamicObject taskdatasyncRecordDy = BusinessDataServiceHelper.loadSingle(
                recordId,
                ENTITY_NUMBER);


        boolean isFullsync = taskdatasyncRecordDy.getBoolean("fullsync");


        if (isFullsync) {
            return new FullTaskDataSyncBusinessService(taskdatasyncRecordDy);
        } else {
            return new BatchTaskDataSyncBusinessService(taskdatasyncRecordDy);
        }


    }

}
