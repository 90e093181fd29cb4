package kd.sdk.ssc.hstc.mq;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageQueue;

/**
 * HSTC MQ消息发送
 */
public class HSTCMqSendHelper {

    private static final Log LOGGER = LogFactory.getLog(HSTCMqSendHelper.class);

    /** The task data sync queue; its consumer is named in mq.properties. */
    public static final String TASK_DATA_SYNC_QUEUE = "hstc_taskdatasync";

    /**
     * Publishes a task data sync batch number to the task data sync queue.
     */
    public static void publishToTaskDataSyncQueue(String message) {
        // Logged before publishing, so the message shows in the log even when publish throws.
        LOGGER.info("HSTCMqSendHelper publishToTaskDataSyncQueue message:{}", message);
        // The message is the batch number text that the sync record saved.
        MessageQueue.publish(TASK_DATA_SYNC_QUEUE, message);
    }
}
