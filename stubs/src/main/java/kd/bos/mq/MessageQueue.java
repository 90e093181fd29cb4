// Stand-in for the host platform's message queue: a message published to a queue goes to the consumer that the
// project's queue configuration (classpath mq.properties: queue name = consumer class) names for that queue.
package kd.bos.mq;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public final class MessageQueue {

    private static final Log LOGGER = LogFactory.getLog(MessageQueue.class);
    private static final Properties QUEUES = DispatchServiceHelper.load("mq.properties");
    private static final Map<String, MessageConsumer> CONSUMERS = new HashMap<>();
    /** {consumer, message id, message} waiting for delivery. */
    private static final Deque<Object[]> PENDING = new ArrayDeque<>();
    private static final List<String> ACKED = new ArrayList<>();
    private static long sequence;
    private static boolean delivering;

    private MessageQueue() {
    }

    /**
     * Delivers the message (and any published meanwhile, in order) to the queue's consumer. A consumer that
     * throws leaves its message unacked; it is not redelivered.
     */
    public static synchronized void publish(String queue, Object message) {
        PENDING.add(new Object[] {consumer(queue), queue + "#" + (++sequence), message});
        if (delivering) {
            return;
        }
        delivering = true;
        try {
            while (!PENDING.isEmpty()) {
                Object[] m = PENDING.poll();
                try {
                    ((MessageConsumer) m[0]).onMessage(m[2], (String) m[1], false, ACKED::add);
                } catch (RuntimeException e) {
                    LOGGER.error("message " + m[1] + " not consumed, left unacked", e);
                }
            }
        } finally {
            delivering = false;
        }
    }

    /** Host side: the ids of the messages acked so far, in order. */
    public static synchronized List<String> getAcked() {
        return new ArrayList<>(ACKED);
    }

    /** Host side: forget recorded acks and undelivered messages. */
    public static synchronized void reset() {
        ACKED.clear();
        PENDING.clear();
    }

    private static MessageConsumer consumer(String queue) {
        return CONSUMERS.computeIfAbsent(queue, q -> {
            Object consumer = DispatchServiceHelper.newInstance(QUEUES.getProperty(q));
            if (consumer == null) {
                throw new IllegalArgumentException("No consumer configured for queue " + q);
            }
            return (MessageConsumer) consumer;
        });
    }
}
