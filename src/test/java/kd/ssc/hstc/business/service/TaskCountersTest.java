/*
 * Checks the task counters of TaskService: waiting, overdue, paused, done today and done
 * yesterday. Each counter covers the current user, and its argument is either 0 for every sscid or
 * one given id.
 */
package kd.ssc.hstc.business.service;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.util.DateUtils;

public class TaskCountersTest extends HostTestCase {

    private final TaskService ts = TaskService.getInstance();

    private static void task(Object ssc, Object user, Object pool, Object state, Object expire) {
        save("task_task", "sscid", ssc, "personid", user, "pooltype", pool, "state", state, "expirestate", expire);
    }

    private static void done(Object ssc, Object user, Object pool, Date at) {
        save("task_taskhistory", "sscid", ssc, "personid", user, "pooltype", pool, "completetime", at);
    }

    @Test
    public void countsMyTasks() {
        // The expectations treat user 1 as current. Waiting counts both of its tasks in states 1
        // and 2, overdue the one with expirestate 2, and paused the one in state 2. User 2's task
        // counts nowhere.
        task(10L, 1L, "1", "1", "1");
        task(10L, 1L, "1", "2", "2");
        task(10L, 2L, "1", "1", "2");
        done(10L, 1L, "2", new Date());
        done(10L, 1L, "2", DateUtils.addDay(new Date(), -1));
        assertEquals(2, ts.countTaskWaitdeal(0));
        assertEquals(1, ts.countTaskOuttime(0));
        assertEquals(1, ts.countTaskPending(0));
        assertEquals(1, ts.countTaskTodaydone(0));
        assertEquals(1, ts.countTaskLastdaydone(0));
    }

    @Test
    public void countersCompareNormalisedValuesAndDayBounds() {
        DynamicObject me = save("bos_user", "number", "u1");
        DynamicObject a = save("bos_org", "number", "A");
        long b = save("bos_org", "number", "B").getLong("id");
        long myId = me.getLong("id");
        RequestContext.get().setCurrUserId(myId);
        // Fields are saved as objects, chars, ints and strings, and must compare equal to their
        // string forms. The task with a quality sample library and the one in pool 2 are left out,
        // so two tasks wait overall and one in A.
        task(a, me, '1', '2', 2);
        save("task_task", "sscid", b, "personid", String.valueOf(myId), "pooltype", 1, "state", "1", "expirestate", "2",
                "qualitysamplelibrary", null);
        save("task_task", "sscid", a, "personid", me, "pooltype", "1", "state", "1",
                "qualitysamplelibrary", save("task_qualitysamplelibrary", "number", "Q"));
        task(a, me, "2", "1", "2");
        assertEquals(2, ts.countTaskWaitdeal(0));
        assertEquals(1, ts.countTaskWaitdeal(a.getLong("id")));
        assertEquals(2, ts.countTaskOuttime(0));
        assertEquals(1, ts.countTaskOuttime(b));
        assertEquals(1, ts.countTaskPending(a.getLong("id")));
        assertEquals(0, ts.countTaskPending(b));

        Date today = DateUtils.getTodayTruncate();
        Date yesterday = DateUtils.addDay(today, -1);
        // Yesterday runs from yesterday's midnight to one millisecond before today's. So today-1ms
        // and the B row count as yesterday, while tomorrow and yesterday-1ms count nowhere. The
        // pool 1 row and user 2's row are excluded.
        done(a, me, '2', today);
        done(a, me, "2", new Date(today.getTime() - 1));
        done(b, me, "2", yesterday);
        done(a, me, "2", DateUtils.addDay(today, 1));
        done(a, me, "2", new Date(yesterday.getTime() - 1));
        done(a, me, "1", today);
        done(a, 2L, "2", today);
        assertEquals(1, ts.countTaskTodaydone(0));
        assertEquals(2, ts.countTaskLastdaydone(0));
        assertEquals(1, ts.countTaskLastdaydone(b));
        assertEquals(0, ts.countTaskTodaydone(b));
    }
}
