/*
 * Listens on a message queue and, for each message, only logs its content, id and resend flag
 * before acknowledging it, so no processing happens beyond the log line.
 */
package kd.ssc.hstc.business.mq;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

/**
 * HSTC公共业务MQ监听服务
 */
public class HSTCBizCommConsumer implements MessageConsumer {
    private static final Log LOGGER = LogFactory.getLog(HSTCBizCommConsumer.class);

    @Override
    public void onMessage(Object message, String messageId, boolean isResend, MessageAcker messageAcker) {
        LOGGER.info("HSTCBizCommConsumer onMessage. message:{}, messageId:{}, isResend:{}",
            message, messageId, isResend);
        messageAcker.ack(messageId);
    }
}
