/*
 * Checks TaskService statistics over history rows of sscid 9: wait-time totals per bill type, user
 * rankings by amount and by efficiency, and resolving a real bill id through a reference bill. It
 * also covers the ownership and state checks made before acting on tasks.
 */
package kd.ssc.hstc.business.service;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PlainFormView;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.HostTestCase;

public class TaskServiceStatsTest extends HostTestCase {

    private final TaskService ts = TaskService.getInstance();
    private static final QFilter SSC = new QFilter("sscid", "=", 9L);

    /**
     * Builds a task or history row. Its type has the given quality judgement, its bill is bound to
     * form test_refbill, and its pool names field as the reference field to read. billId goes into
     * billlongid.
     */
    private static long task(String entity, String judge, String field, Object billId) {
        DynamicObject type = save("task_tasktype", "qualityjudge", judge);
        DynamicObject pool = save("task_taskpool", "realbillnumber", field);
        DynamicObject bill = save("task_taskbill", "bindbill", save("bos_entityobject", "number", "test_refbill"), "taskpool", pool);
        return save(entity, "tasktypeid", type, "billtype", bill, "billlongid", billId).getLong("id");
    }

    private static void hist(long user, long billtype, Object coef, Object cost, Object first) {
        save("task_taskhistory", "sscid", 9L, "personid", user, "billtype", billtype, "coefficient", coef,
                "costwaittime", cost, "firstcostwaittime", first);
    }

    private static void users() {
        for (long u = 11; u <= 13; u++) {
            save("bos_user", "id", u, "name", "u" + u);
        }
    }

    /**
     * Formats each tuple as name=value, rounded half-up to four places and joined by spaces.
     */
    private static String rank(List<Tuple<DynamicObject, BigDecimal>> list) {
        StringBuilder sb = new StringBuilder();
        for (Tuple<DynamicObject, BigDecimal> t : list) {
            sb.append(t.item1.getString("name")).append('=').append(t.item2.setScale(4, BigDecimal.ROUND_HALF_UP)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void resolvesRealBillOfReferenceBill() {
        DynamicObject real = save("test_refbill");
        long ref = save("test_refbill", "realbill", real).getLong("id");
        // With judgement 4 and pool field realbill, the service follows the referenced record's
        // realbill and returns its id.
        assertEquals(real.getString("id"), ts.queryRealBillId(task("task_task", "4", "realbill", ref), true));
    }

    @Test
    public void realBillRules() {
        long ref = save("test_refbill", "reallong", 77L, "remark", "x").getLong("id");
        long hist = task("task_taskhistory", "4", "reallong", ref);
        // History rows are read with false. The billlongid value comes back unchanged when the
        // field holds the text x, the judgement is 1, the field is blank, or no record 5 exists.
        assertEquals("77", ts.queryRealBillId(hist, false));
        assertEquals(String.valueOf(ref), ts.queryRealBillId(task("task_task", "4", "remark", ref), true));
        assertEquals(String.valueOf(ref), ts.queryRealBillId(task("task_task", "1", "reallong", ref), true));
        assertEquals(String.valueOf(ref), ts.queryRealBillId(task("task_task", "4", "", ref), true));
        assertEquals("5", ts.queryRealBillId(task("task_task", "4", "reallong", 5L), true));
    }

    @Test
    public void ranksTimeAmountAndEfficiency() {
        users();
        long a = save("task_taskbill", "name", "A").getLong("id");
        long b = save("task_taskbill", "name", "B").getLong("id");
        hist(11, b, 0, 0, 5);
        hist(11, a, 2, 3, 1);
        hist(12, a, 1, null, 1);
        // This row has sscid 8, so the SSC filter keeps it out of every total.
        save("task_taskhistory", "sscid", 8L, "personid", 13L, "billtype", b, "coefficient", 50, "costwaittime", 50);
        Tuple<String, BigDecimal>[] time = ts.queryCostTimeByBillType(SSC, false);
        // Cost wait time sums to 3 for A (3 plus a null) and 0 for B, highest first. The
        // first-wait totals give B 5 and A 2.
        assertEquals("A3B0", time[0].item1 + time[0].item2.intValue() + time[1].item1 + time[1].item2.intValue());
        time = ts.queryCostTimeByBillType(SSC, true);
        assertEquals("B5A2", time[0].item1 + time[0].item2.intValue() + time[1].item1 + time[1].item2.intValue());
        List<Long> all = Arrays.asList(11L, 12L, 13L);
        QFilter[] f = {SSC};
        // Users 11 and 12 are sorted by amount, descending with true and ascending with false.
        // User 13 has no row and is appended with zero either way.
        assertEquals("u11=2.0000 u12=1.0000 u13=0.0000", rank(ts.queryRankTaskAmount(f, true, all)));
        assertEquals("u12=1.0000 u11=2.0000 u13=0.0000", rank(ts.queryRankTaskAmount(f, false, all)));
        // Efficiency lists only users with rows, so user 13 is absent.
        assertEquals("u12=0.0200 u11=1.0067", rank(ts.queryRankTaskEfficiency(f, false, false, all)));
        assertEquals("u11=2.0000 u12=1.0000", rank(ts.queryRankTaskEfficiency(f, true, true, all)));
    }

    @Test
    public void rankRules() {
        users();
        long c = save("task_taskbill", "name", "C").getLong("id");
        hist(11, 99L, 1, 4, 4);
        hist(11, c, 1, 2, 2);
        Tuple<String, BigDecimal>[] time = ts.queryCostTimeByBillType(SSC, false);
        // The row of bill type 99, which has no saved bill, leaves a null at index 0 ahead of C.
        assertNull(time[0]);
        assertEquals("C", time[1].item1);
        QFilter[] none = {new QFilter("sscid", "=", 1L)};
        // With no matching rows the amount ranking still lists every given user at zero, while the
        // efficiency ranking is empty.
        assertEquals("u11=0.0000 u12=0.0000", rank(ts.queryRankTaskAmount(none, true, Arrays.asList(11L, 12L))));
        assertTrue(ts.queryRankTaskEfficiency(none, true, false, Arrays.asList(11L, 12L)).isEmpty());
    }

    @Test
    public void checksOwnershipAndWaitingState() {
        long mine = save("task_task", "personid", 1L, "state", "1").getLong("id");
        long other = save("task_task", "personid", 2L, "state", "1").getLong("id");
        long paused = save("task_task", "personid", 1L, "state", "2").getLong("id");
        assertTrue(ts.checkIfForCurrentPerson(mine));
        assertFalse(ts.checkIfForCurrentPerson(other));
        // The expectations treat user 1 as current, and an unknown id is accepted.
        assertTrue(ts.checkIfForCurrentPerson(404L));
        Map<Long, Boolean> map = ts.checkIfForCurrentPerson(Arrays.asList(mine, other, paused));
        // The list form returns only tasks not assigned to the current user, so user 1's paused
        // task is absent.
        assertEquals(Collections.singletonMap(other, false), map);
        PlainFormView view = new PlainFormView();
        assertTrue(ts.opValidateTaskIsHandlingState(view, Arrays.asList(mine)));
        // An empty list fails without a tip. Mixed lists fail with the changed-state tip when a
        // task is someone else's, and with the paused tip when one is paused.
        assertFalse(ts.opValidateTaskIsHandlingState(view, Collections.<Long>emptyList()));
        assertTrue(view.getTips().isEmpty());
        assertFalse(ts.opValidateTaskIsHandlingState(view, Arrays.asList(mine, other)));
        assertFalse(ts.opValidateTaskIsHandlingState(view, Arrays.asList(mine, paused)));
        assertEquals(Arrays.asList("当前任务状态已变化，不能进行该操作", "暂挂任务不允许该操作"), view.getTips());
    }
}
