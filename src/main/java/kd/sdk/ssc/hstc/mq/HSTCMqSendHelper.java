package kd.sdk.ssc.hstc.mq;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * HSTC MQ消息发送
 */
public class HSTCMqSendHelper {

    private static final Log LOGGER = LogFactory.getLog(HSTCMqSendHelper.class);

    /**
     * Publishes a task data sync batch number to the task data sync queue.
     */
    public static void publishToTaskDataSyncQueue(String message) {
        LOGGER.info("HSTCMqSendHelper publishToTaskDataSyncQueue message:{}", message);
    }
}
