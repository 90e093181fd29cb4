// Stand-in for the host platform's queue consumer.
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean isResend, MessageAcker acker);
}
