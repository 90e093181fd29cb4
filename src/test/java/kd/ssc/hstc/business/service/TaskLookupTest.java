/*
 * Checks the single-task lookups of TaskService on one pending task and one history row that share
 * a bill type bound to form er_expense. In these calls true reads the pending table and false the
 * history table, and history rows are found by sourcetaskid.
 */
package kd.ssc.hstc.business.service;

import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.HostTestCase;

public class TaskLookupTest extends HostTestCase {

    private final TaskService ts = TaskService.getInstance();

    private static DynamicObject bill() {
        DynamicObject form = save("bos_entityobject", "number", "er_expense");
        return save("task_taskbill", "name", "Expense", "bindbill", form, "isembed", true);
    }

    @Test
    public void looksUpPendingAndCompletedTask() {
        DynamicObject bill = bill();
        DynamicObject task = save("task_task", "billnumber", "B-1", "billtype", bill, "personid", 1L, "state", "1");
        long id = task.getLong("id");
        // State 4 on the history row of source 7 makes isCancelState(7) true. The pending task has
        // no history row, so its check is false.
        save("task_taskhistory", "billnumber", "B-0", "sourcetaskid", 7L, "state", "4", "billtype", bill.getLong("id"));

        DynamicObject shown = ts.queryTaskDataForShowTaskApprove(id, true);
        assertEquals("B-1", shown.getString("billnumber"));
        assertEquals("er_expense", shown.getString("billtype.bindbill.number"));
        assertTrue(shown.getBoolean("billtype.isembed"));
        assertEquals("B-1", ts.getTaskById(null, id, true).getString("billnumber"));
        assertEquals("B-1", ts.queryTaskById(null, id, true).getString("billnumber"));
        assertEquals(1, ts.queryTask("id", new QFilter[]{new QFilter("personid", "=", 1L)}).length);
        // With null filters queryCollTask returns every task, here the single saved one.
        assertEquals(1, ts.queryCollTask("id", null, null).size());

        DynamicObject done = ts.queryTaskHistory(7L, null);
        assertEquals("B-0", done.getString("billnumber"));
        assertEquals("er_expense", done.getString("billtype.bindbill.number"));
        assertEquals("B-0", ts.getTaskHistory(7L, null).getString("billnumber"));
        long hid = done.getLong("id");
        assertEquals(7L, ts.queryTaskData(hid, "sourcetaskid", false).getLong("sourcetaskid"));
        assertEquals(1, ts.queryTaskHistory("id", new QFilter[]{new QFilter("sourcetaskid", "=", 7)}).length);
        assertTrue(ts.isCancelState(7L));
        assertFalse(ts.isCancelState(id));
        // An unknown id yields null rather than an exception.
        assertNull(ts.queryTaskById(null, 999L, true));
    }
}
