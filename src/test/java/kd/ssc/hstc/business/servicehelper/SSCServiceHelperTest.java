/*
 * Tests the pend, cancel-pend and submit helpers as they go through the task app service: state
 * changes on the task, pause records moving from the current to the history table, and the origin
 * and cancel type each helper entry sends. A recording subclass captures those parameters and then
 * delegates, so the real state changes still happen.
 */
package kd.ssc.hstc.business.servicehelper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.business.service.TaskApproveService;
import kd.ssc.hstc.business.service.TaskService;
import standin.ssc.task.TaskServiceStandIn;

public class SSCServiceHelperTest extends HostTestCase {

    /**
     * Logs "origin/operatorId" for pend calls and "origin/cancelType" for cancel calls, then calls
     * super, so records and state are produced as usual.
     */
    static class Rec extends TaskServiceStandIn {
        final List<String> sent = new ArrayList<>();

        public Map<String, Object> taskApproveByPend(Map<String, Object> m) {
            sent.add(m.get("origin") + "/" + m.get("operatorId"));
            return super.taskApproveByPend(m);
        }

        public Map<String, Object> taskApproveByCancelPend(Map<String, Object> m) {
            sent.add(m.get("origin") + "/" + m.get("cancelType"));
            return super.taskApproveByCancelPend(m);
        }
    }

    private static final TaskService TASKS = TaskService.getInstance();

    private static long task() {
        // State "1" with pooltype "1" is the starting point. Pending moves state to "2",
        // cancelling returns it to "1", and submit moves the task to history with pooltype "2".
        return save("task_task", "state", "1", "pooltype", "1").getLong("id");
    }

    /**
     * Reads pause records from the current table, or from history when hist is true. Each record
     * is reduced to its first child's user, result and message, and the list is sorted so the
     * assertions ignore record order.
     */
    private static List<String> records(long id, boolean hist) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> item : TaskApproveService.setPauseRecord(id, hist)) {
            Map<?, ?> c = ((List<Map<?, ?>>) item.get("children")).get(0);
            // The leading empty-string concatenation makes the expression a String, because Object
            // + Object does not compile; null values print as "null".
            out.add(c.get("userName") + "" + c.get("resultName") + c.get("message"));
        }
        Collections.sort(out);
        return out;
    }

    @Test
    public void pendCancelAndSubmitThroughTheTaskApp() {
        // The records expect "Ann", so user 1 must exist by this name before the first pend.
        save("bos_user", "id", 1L, "name", "Ann");
        long id = task();
        assertEquals(true, SSCServiceHelper.pendTask(id, "wait", asList(7L)).get("success"));
        assertEquals("2", TASKS.queryTaskData(id, "state", true).getString("state"));
        assertEquals(true, SSCServiceHelper.cancelPendTask(id).get("success"));
        assertEquals("1", TASKS.queryTaskData(id, "state", true).getString("state"));
        List<String> recs = asList("Ann：取消暂挂null", "Ann：暂挂wait");
        assertEquals(recs, records(id, false));
        Map<String, Object> p = new HashMap<>();
        p.put("taskId", id);
        // After submit the current row is gone, which is why the query returns null. The same two
        // pause records must now be read from history, with none left current.
        assertEquals(true, SSCServiceHelper.taskApproveSubmit(p).get("success"));
        assertNull(TASKS.queryTaskData(id, "state", true));
        assertEquals("2", TASKS.getTaskHistory(id, "pooltype").getString("pooltype"));
        assertEquals(recs, records(id, true));
        assertEquals(0, records(id, false).size());
    }

    @Test
    public void eachEntrySendsItsOriginAndCancelType() {
        // Registering Rec under ssc/task/ITaskService routes every helper call through it, and
        // current user 5 becomes the operatorId of each pend.
        Rec rec = new Rec();
        DispatchServiceHelper.register("ssc", "task", "ITaskService", rec);
        RequestContext.get().setCurrUserId(5L);
        long id = task();
        SSCServiceHelper.autoPendTask(id);
        DynamicObject t = TASKS.queryTaskDataForShowTaskApprove(id, true);
        assertEquals("自动暂挂", t.getString("pendingopinion"));
        // The reason id is asserted as given; autoPendTask sets both this reason and the opinion
        // text.
        assertEquals(1950795026489448448L, t.getDynamicObjectCollection("pendingopinions").get(0).getLong("fbasedataid"));
        SSCServiceHelper.cancelPendTask(id, false);
        SSCServiceHelper.autoPendTask(id);
        Map<String, Object> mine = new HashMap<>();
        mine.put("origin", "9");
        mine.put("reason", "back");
        // The traced sends are: autoPend gives "2/5", cancel with false gives "2/null", cancel
        // with true and a map gives "1/autoCancel", and plain cancel gives "2/autoCancel". The
        // caller's map is filled in place: origin "9" is overwritten with "1" and taskId is added,
        // while reason "back" survives into the record message.
        SSCServiceHelper.cancelPendTask(id, true, mine);
        assertEquals(asList("1", id), asList(mine.get("origin"), mine.get("taskId")));
        SSCServiceHelper.autoPendTask(id);
        SSCServiceHelper.cancelPendTask(id);
        assertEquals(asList("2/5", "2/null", "2/5", "1/autoCancel", "2/5", "2/autoCancel"), rec.sent);
        // User 5 has no bos_user row, so every record's user name prints as null.
        assertEquals(asList("null：取消暂挂back", "null：取消暂挂null", "null：取消暂挂null",
                "null：暂挂自动暂挂", "null：暂挂自动暂挂", "null：暂挂自动暂挂"), records(id, false));
    }
}
