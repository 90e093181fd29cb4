/*
 * Tests WorkflowService and related services against rows saved through save: pending and rescan
 * reason text, default approval opinions, decision-item lookup, circulation flags, the flowchart
 * URL and the latest approval record per activity. Each test builds its own rows with id() and
 * chains the returned ids into later rows, so the order of saves sets up the references the
 * assertions depend on.
 */
package kd.ssc.hstc.business.service;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;

import kd.bos.form.PlainFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.business.task.SSCBaseDataService;

public class WorkflowServiceTest extends HostTestCase {

    private final WorkflowService ws = WorkflowService.getInstance();

    /**
     * Saves the entity from alternating key/value arguments and returns its generated id, so one
     * row's id can be passed straight into another row's fields.
     */
    static long id(String entity, Object... kv) {
        return save(entity, kv).getLong("id");
    }

    @Test
    public void reasonsAndDefaultOpinions() {
        long a = id("task_pendingreason", "name", "A", "enable", "1");
        long b = id("task_pendingreason", "name", "B", "enable", "1");
        // C is saved with enable "0", so it must be absent from both enabled-id sets and from the
        // joined text.
        id("task_pendingreason", "name", "C", "enable", "0");
        Set<Long> enabled = new HashSet<>(Arrays.asList(a, b));
        assertEquals(enabled, ws.getPendingIdBybilltypeAndTasktype());
        assertEquals(enabled, SSCBaseDataService.getInstance().getPendingReasonIds());
        // The ids are passed as b, a and the expected text is still "A;B".
        assertEquals("A;B", ws.transformPending(Arrays.asList(b, a)));
        assertEquals("A;B", SSCBaseDataService.getInstance().transformPending(Arrays.asList(a, b)));
        long x = id("task_rescanreason", "name", "X");
        assertEquals("X;Y", TaskApproveService.getInstance().transformRescan(Arrays.asList(x, id("task_rescanreason", "name", "Y"))));
        long ssc = id("bos_org");
        long task = id("task_task", "sscid", ssc);
        // This opinion belongs to the task's centre but has isdisplay false, and the next one
        // belongs to another centre; neither may be chosen.
        id("task_appropinions", "sscid", ssc, "opinions", "hidden", "isdisplay", false, "approvaloperation", "0");
        id("task_appropinions", "sscid", id("bos_org"), "opinions", "other", "isdisplay", true, "approvaloperation", "0");
        id("task_appropinions", "sscid", ssc, "opinions", "agree", "isdisplay", true, "approvaloperation", "0");
        id("task_appropinions", "sscid", ssc, "opinions", "disagree", "isdisplay", true, "approvaloperation", "1");
        // The expected results pick the displayed opinion of the task's centre by
        // approvaloperation: "0" by default gives "agree", and passing false gives the "1" row,
        // "disagree".
        assertEquals("agree", WorkflowService.processDefaultOpinion(task));
        assertEquals("disagree", WorkflowService.processDefaultOpinion(task, false));
    }

    @Test
    public void noReasonOrOpinionGivesEmptyText() {
        List<Long> none = Collections.emptyList();
        assertEquals("", ws.transformPending(none));
        assertEquals("", SSCBaseDataService.getInstance().transformPending(none));
        assertEquals("", TaskApproveService.getInstance().transformRescan(none));
        // A centre with no opinion rows and the unknown task id -1 both yield an empty string
        // rather than null.
        assertEquals("", WorkflowService.processDefaultOpinion(id("task_task", "sscid", id("bos_org")), false));
        assertEquals("", WorkflowService.processDefaultOpinion(-1L));
    }

    @Test
    public void decisionItemsMatchBillTypesTaskTypesAndCentres() {
        long s = id("bos_org"), b1 = id("task_taskbill"), b2 = id("task_taskbill");
        long tt1 = id("task_tasktype"), tt2 = id("task_tasktype");
        long t1 = id("task_task", "billtype", b1, "tasktypeid", tt1, "sscid", s);
        long t2 = id("task_task", "billtype", b2, "tasktypeid", tt2, "sscid", s);
        long d1 = id("task_decisionitem"), d2 = id("task_decisionitem"), d3 = id("task_decisionitem");
        // The relation rows are saved deliberately out of task order; only the b2/tt1, b1/tt1 and
        // b1/tt2 rows are enabled and in centre s.
        re(b2, tt1, s, d2, "1");
        re(b1, tt1, s, d1, "1");
        re(b1, tt2, s, d2, "1");
        // These three d3 rows must not match: one is disabled, one is in another centre, and one
        // uses a bill type that no task has.
        re(b1, tt1, s, d3, "0");
        re(b1, tt1, id("bos_org"), d3, "1");
        re(id("task_taskbill"), tt1, s, d3, "1");
        // The expected list shows matching against the combined sets of bill types {b1,b2}, task
        // types {tt1,tt2} and centres {s}, not per task: b2/tt1 and b1/tt2 both give d2 although
        // neither pair belongs to one task. d2 appears once, and first, in the order its relation
        // was saved.
        assertEquals(Arrays.asList(d2, d1), WorkflowService.getDecisionItemId(Arrays.asList(t1, t2)));
        assertEquals(Collections.singletonList(d1), WorkflowService.getDecisionItemId(Collections.singletonList(t1)));
        assertTrue(WorkflowService.getDecisionItemId(null).isEmpty());
        Map<String, List<Long>> info = WorkflowService.getTaskBillInfo(Arrays.asList(t1, t2));
        assertEquals(Arrays.asList(tt1, tt2), info.get("tasktypeid"));
        // Both tasks share centre s, so the sscid list holds a single entry while the task types
        // stay two.
        assertEquals(Collections.singletonList(s), info.get("sscid"));
    }

    private static void re(long bill, long type, long ssc, long item, String enable) {
        id("task_decisionitem_re", "billtypeid", bill, "tasktypeid", type, "ssccenter", ssc, "decisionitem", item, "enable", enable);
    }

    @Test
    public void circulationFlowchartAndLatestRecords() {
        // The boolean selects the table: false reads wf_task and true reads wf_hitaskinst. A row
        // without a string "true" circulate value, or an id looked up in the other table, reports
        // closed.
        assertFalse(ws.isCloseCirculate(id("wf_task", "control", "{\"circulate\":\"true\"}"), false));
        assertTrue(ws.isCloseCirculate(id("wf_task", "control", "{\"x\":\"1\"}"), true));
        long his = id("wf_hitaskinst", "control", "{\"a\":\"1\",\"circulate\":\"true\"}");
        assertFalse(ws.isCloseCirculate(his, true));
        assertTrue(ws.isCloseCirculate(his, false));
        // circulate given as a JSON boolean instead of the string "true" still counts as closed.
        assertTrue(ws.isCloseCirculate(id("wf_hitaskinst", "control", "{\"circulate\":true}"), true));
        PlainFormView view = new PlainFormView();
        // The view is registered under page id "p" so viewFlowchart can find it and record the URL
        // it opens.
        SessionManager.getCurrent().register("p", view);
        ws.viewFlowchart("p", 42L);
        assertTrue(view.getUrls().get(0).endsWith("42"));
        // Bill B has activity A in two process instances, with the 4-hour record saved after the
        // 5-hour one. Bill C must be ignored.
        rec("B", 1, "A", 2);
        rec("B", 1, "N", 3);
        rec("B", 2, "A", 5);
        rec("B", 2, "A", 4);
        rec("C", 1, "A", 9);
        // The result is keyed by activity id and keeps the newest time across process instances: A
        // gives 5 hours, not the later-saved 4, and N gives 3, so the size is 2.
        Map<String, ApprovalRecordItem> latest = WorkflowService.getLatestApprovalRecordMap("B");
        assertEquals(2, latest.size());
        assertEquals(hour(5), latest.get("A").getTime());
        assertEquals(hour(3), latest.get("N").getTime());
    }

    private static void rec(String bill, long proc, String activity, int h) {
        // The time is stored as epoch milliseconds, h whole hours after the epoch.
        id("wf_approvalrecord", "billid", bill, "procinstid", proc, "activityid", activity, "time", h * 3600000L);
    }

    private static String hour(int h) {
        // Formats with the JVM default time zone, which is what the expected getTime text is
        // compared against here.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(h * 3600000L));
    }
}
