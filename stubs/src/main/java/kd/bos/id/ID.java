// Stand-in for the host platform's id generator: unique, increasing long ids.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {

    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() * 1000);

    private ID() {
    }

    public static long genLongId() {
        return LAST.incrementAndGet();
    }
}
