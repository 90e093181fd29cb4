/*
 * Checks both ways HSTCBizCommConsumer gets acknowledged. Called directly, it hands its message id
 * to the given callback. Published to hstc_bizcomm, the message lands once in the host queue's
 * acked list, which the direct call leaves untouched.
 */
package kd.ssc.hstc.business.mq;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.mq.MessageQueue;
import kd.ssc.hstc.business.HostTestCase;

public class HSTCBizCommConsumerTest extends HostTestCase {

    @Test
    public void acksEveryMessage() {
        List<String> acks = new ArrayList<>();
        new HSTCBizCommConsumer().onMessage("{}", "m1", true, acks::add);
        MessageQueue.publish("hstc_bizcomm", "hello");
        assertEquals("[m1]", acks.toString());
        assertEquals(1, MessageQueue.getAcked().size());
    }
}
