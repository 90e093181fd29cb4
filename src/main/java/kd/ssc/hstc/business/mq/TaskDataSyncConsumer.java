/*
 * Consumes task data sync messages whose body is a batch number, looks up the matching sync
 * record, and runs the sync only while the record is unfinished and under three retries. After a
 * sync attempt that leaves the record unfinished and still below the limit, the same batch number
 * is republished to the sync queue, so retries are driven by new messages rather than by
 * redelivery. Every path through onMessage acknowledges the incoming message.
 */
package kd.ssc.hstc.business.mq;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.ssc.hstc.mq.HSTCMqSendHelper;
import kd.ssc.hstc.business.taskdatasync.service.TaskDataSyncBusinessService;
import kd.ssc.hstc.business.taskdatasync.service.TaskDataSyncBusinessServiceFactory;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

public class TaskDataSyncConsumer implements MessageConsumer {

    private static final Log LOGGER = LogFactory.getLog(TaskDataSyncConsumer.class);

    /**
     * Upper bound on retrycount, checked both before syncing and after it; a record at 3 or more
     * is acknowledged and skipped.
     */
    private static final int MAX_RETRYCOUNT = 3;

    @Override
    public void onMessage(Object message, String messageId, boolean isResend, MessageAcker messageAcker) {
        LOGGER.info("TaskDataSyncConsumer onMessage. message:{}, messageId:{}, isResend:{}",
            message, messageId, isResend);
        // Null or blank bodies are acknowledged and dropped; a non-blank body that is not a number
        // makes Long.parseLong throw a NumberFormatException before any ack.
        if (message == null || StringUtils.isBlank(message + "")) {
            LOGGER.info("TaskDataSyncConsumer message is null.");
            messageAcker.ack(messageId);
            return;
        }
        Long batchNumber = Long.parseLong(String.valueOf(message));
        DynamicObject taskdatasyncRecordDy = QueryServiceHelper.queryOne("hstc_taskdatasyncrecord",
            "id,batchnumber,syncstatus,retrycount", new QFilter[]{new QFilter("batchnumber", "=", batchNumber)});
        if (taskdatasyncRecordDy == null) {
            LOGGER.info("TaskDataSyncConsumer taskdatasyncRecordDy is null.");
            messageAcker.ack(messageId);
            return;
        }
        String syncstatus = taskdatasyncRecordDy.getString("syncstatus");
        if (TaskRecordSyncStatusEnum.isFinish(syncstatus)) {
            LOGGER.info("TaskDataSyncConsumer ack syncstatus:{}.", syncstatus);
            messageAcker.ack(messageId);
            return;
        }
        int retrycount = taskdatasyncRecordDy.getInt("retrycount");
        if (retrycount >= MAX_RETRYCOUNT) {
            LOGGER.info("TaskDataSyncConsumer ack retrycount:{}.", retrycount);
            messageAcker.ack(messageId);
            return;
        }
        // The ack sits in finally so the message is acknowledged even if the sync throws; a
        // further attempt depends on doOnMessage republishing, not on the queue redelivering.
        try {
            Long recordId = taskdatasyncRecordDy.getLong("id");
            doOnMessage(recordId);
        } finally {
            messageAcker.ack(messageId);
        }
    }

    /**
     * 执行数据同步任务
     * 同步未完成且未达到最大重试次数时重新发送消息
     *
     * @param recordId 数据同步记录id
     */
    private static void doOnMessage(Long recordId) {
        TaskDataSyncBusinessService service = TaskDataSyncBusinessServiceFactory.createService(recordId);
        DynamicObject updateRecordDy = service.syncData();
        String syncstatus = updateRecordDy.getString("syncstatus");
        int retrycount = updateRecordDy.getInt("retrycount");
        // Decides from the record returned by syncData; for example, an unfinished record with
        // retrycount 2 republishes its batch number, while at retrycount 3 nothing is sent and the
        // chain stops.
        if (!TaskRecordSyncStatusEnum.isFinish(syncstatus) && retrycount < MAX_RETRYCOUNT) {
            String mqMessage = String.valueOf(updateRecordDy.getLong("batchnumber"));
            LOGGER.info("TaskDataSyncConsumer message done syncstatus:{}, retrycount:{}, retry sendMessage:{}.",
                syncstatus, retrycount, mqMessage);
            HSTCMqSendHelper.publishToTaskDataSyncQueue(mqMessage);
        }
    }
}
