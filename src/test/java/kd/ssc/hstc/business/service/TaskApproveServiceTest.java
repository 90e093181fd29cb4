/*
 * Checks the approval service against stored tasks, bills and bill children. It covers pause
 * history turned into display maps, finding the bill child of a task, and mapping an approval code
 * to a source bill operation run on a registered sub page. setUpBill builds child A of type tt
 * with three operation rows, child B of type tt2, and a history row of type tt2.
 */
package kd.ssc.hstc.business.service;

import static kd.ssc.hstc.business.service.WorkflowServiceTest.id;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.PlainFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.HostTestCase;

public class TaskApproveServiceTest extends HostTestCase {

    @Test
    public void pauseRecordsNewestFirst() {
        long ann = id("bos_user", "name", "Ann", "useropenid", "o1", "picturefield", "/a.png");
        long bob = id("bos_user", "name", "Bob");
        // Job 7 has a pause (3) and an unpause (4) in history. The op 1 row and the job 8 row must
        // be ignored, and the task_statechange row is read only with the other flag.
        change("task_statechangehis", 7, "3", ann, 1000, "m1");
        change("task_statechangehis", 7, "4", bob, 5000, "m2");
        change("task_statechangehis", 7, "1", ann, 9000, "x");
        change("task_statechangehis", 8, "3", ann, 9000, "x");
        change("task_statechange", 7, "4", bob, 2000, "live");
        // With true the history rows come back newest first, so Bob at 5000 precedes Ann at 1000.
        // Bob has no picture and gets the default avatar.
        List<Map<String, Object>> recs = TaskApproveService.setPauseRecord(7L, true);
        assertEquals(2, recs.size());
        Map<String, Object> bobs = child(recs.get(0)), anns = child(recs.get(1));
        assertEquals(Arrays.asList("Bob", "：取消暂挂", "/images/pc/emotion/default_person_82_82.png", "m2",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(5000))),
                Arrays.asList(bobs.get("userName"), bobs.get("resultName"), bobs.get("avatar"), bobs.get("message"), bobs.get("time")));
        assertEquals(Arrays.asList("Ann", "o1", "：暂挂", "/a.png"),
                Arrays.asList(anns.get("userName"), anns.get("openId"), anns.get("resultName"), anns.get("avatar")));
        assertEquals("live", child(TaskApproveService.setPauseRecord(7L, false).get(0)).get("message"));
        TaskStatechangeService sc = TaskStatechangeService.getInstance();
        // queryCollPauserecord takes the opposite flag: false reads the history rows newest first,
        // and true reads the live row.
        assertEquals(Arrays.asList("m2", "m1"), messages(sc.queryCollPauserecord(7L, false)));
        assertEquals(Collections.singletonList("live"), messages(sc.queryCollPauserecord(7L, true)));
    }

    private static void change(String entity, long job, String op, long user, long time, String msg) {
        id(entity, "jobid", job, "operation", op, "operatorid", user, "changetime", time, "message", msg);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Object> rec) {
        return ((List<Map<String, Object>>) rec.get("children")).get(0);
    }

    private static List<String> messages(DynamicObjectCollection rows) {
        List<String> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.getString("message")));
        return out;
    }

    /**
     * Filled by setUpBill: two task types, the bill, and a history row of that bill with type tt2.
     */
    private long tt, tt2, bill, hist;

    private void setUpBill() {
        tt = id("task_tasktype");
        tt2 = id("task_tasktype");
        // A's op rows pair ssc_auditop with srcoperation_key: 1 with audit, 7 with save, and 1
        // with audit2.
        long a = rows(save("task_taskbill_child", "tasktype", tt, "name", "A"), "entryentitybillop", "ssc_auditop",
                "srcoperation_key", "1", "audit", "7", "save", "1", "audit2");
        long b = id("task_taskbill_child", "tasktype", tt2, "name", "B");
        id("task_taskbill_child", "tasktype", tt, "name", "C");
        // The bill's entry links child A with type tt and child B with type tt2. Child C also has
        // type tt but is not in the entry.
        bill = rows(save("task_taskbill"), "entryentity", "childpkid", "tasktype", a, tt, b, tt2);
        hist = id("task_taskhistory", "billtype", bill, "tasktypeid", tt2);
    }

    /**
     * Adds one entry row per pair of vals, setting f1 then f2, and saves the object. An odd count
     * of vals fails on the last pair.
     */
    private static long rows(DynamicObject o, String entry, String f1, String f2, Object... vals) {
        DynamicObjectCollection c = o.getDynamicObjectCollection(entry);
        for (int i = 0; i < vals.length; i += 2) {
            DynamicObject r = (DynamicObject) c.getDynamicObjectType().createInstance();
            r.set(f1, vals[i]);
            r.set(f2, vals[i + 1]);
            c.add(r);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o.getLong("id");
    }

    private static DynamicObject task(Object... kv) {
        return TaskService.getInstance().queryTaskData(new QFilter[] {new QFilter("id", "=", id("task_task", kv))},
                "id, billtype.id, tasktypeid.id, sourcetaskid, qualitysamplelibrary.id", true).get(0);
    }

    private static String name(DynamicObject child) {
        return child == null ? null : child.getString("name");
    }

    @Test
    public void childPageAndSourceBillOperation() {
        setUpBill();
        DynamicObject task = task("billtype", bill, "tasktypeid", tt);
        assertEquals("A", name(TaskBillChildService.getInstance().queryOne(task, "name")));
        assertEquals("A", name(TaskbillService.getInstance().queryTaskBillChildData(task, "name")));
        PlainFormView view = new PlainFormView();
        SessionManager.getCurrent().register("sub", view);
        Map<String, String> map = new HashMap<>();
        map.put("origin", "1");
        map.put("subPageId", "sub");
        map.put("appId", "er");
        // Code 1 with origin 1 maps to audit, which runs on the view registered as sub.
        assertEquals("audit", TaskApproveService.saveKDCCBillData(map, bill, tt, "1").getOperateKey());
        assertEquals(Collections.singletonList("audit"), view.getOperations());
    }

    @Test
    public void qualityTasksAndOperationRules() {
        setUpBill();
        long lib = id("task_qualitysamplelibrary");
        DynamicObject quality = task("qualitysamplelibrary", lib, "sourcetaskid", hist);
        DynamicObject lost = task("qualitysamplelibrary", lib, "sourcetaskid", 1L);
        // A quality task finds its child through the type tt2 of its source history row, giving B.
        // With source 1 there is no history row, and both lookups return null.
        assertEquals("B", name(TaskBillChildService.getInstance().queryOne(quality, "name")));
        assertEquals("B", name(TaskbillService.getInstance().queryTaskBillChildData(quality, "name")));
        assertNull(TaskBillChildService.getInstance().queryOne(lost, "name"));
        assertNull(TaskbillService.getInstance().queryTaskBillChildData(lost, "name"));
        // There are three rows because only A is in the bill with type tt; C shares the type but
        // adds nothing.
        assertEquals(3, TaskBillChildService.getInstance().query(bill, tt, "entryentitybillop.srcoperation_key").size());
        assertEquals("save", TaskApproveService.getOriginBillOp(bill, tt, "1", true));
        assertNull(TaskApproveService.getOriginBillOp(bill, tt2, "1", false));
        Map<String, String> map = new HashMap<>();
        map.put("subPageId", "gone");
        map.put("appId", "hstc");
        // Each of these calls returns null without running anything: no origin, origin 2, the
        // unmapped code 9, an empty appId, or no subPageId. Only origin 1 with a mapped code, an
        // appId and an unregistered subPageId throws.
        assertNull(TaskApproveService.saveKDCCBillData(map, bill, tt, "1"));
        map.put("origin", "2");
        assertNull(TaskApproveService.saveKDCCBillData(map, bill, tt, "1"));
        map.put("origin", "1");
        assertNull(TaskApproveService.saveKDCCBillData(map, bill, tt, "9"));
        try {
            TaskApproveService.saveKDCCBillData(map, bill, tt, "1");
            fail();
        } catch (KDBizException e) {
            assertEquals("审批调用操作报错，请检查业务单据配置", e.getMessage());
        }
        map.put("appId", "");
        assertNull(TaskApproveService.saveKDCCBillData(map, bill, tt, "1"));
        map.put("appId", "hstc");
        map.remove("subPageId");
        assertNull(TaskApproveService.saveKDCCBillData(map, bill, tt, "1"));
    }
}
