/*
 * Tests the check point service over a tst_bill entity with two bills, amount 50 and 500. Each
 * test saves task bills whose child config lists check point A unconditionally, B only where a
 * field exceeds 100, and C in the older articheckpointconfig. Tests then save tasks and check
 * which records saveTaskArtiCheckPoint writes, either from a list or from a form model. The last
 * test checks how isArtiCheckPointSelected judges ticked rows, for a model and for an array of
 * rows.
 */
package kd.ssc.hstc.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.PlainFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.HostTestCase;

public class ArtiCheckPointServiceTest extends HostTestCase {
    /**
     * Every task and config row uses task type 7; type 8 in checkPointsPerBillFollowConditions
     * matches no config.
     */
    private static final long TT = 7L;
    private final ArtiCheckPointService svc = ArtiCheckPointService.getInstance();
    /**
     * a and b hold the ids of A and B from the latest bill call, since each call saves fresh check
     * points.
     */
    private long a;
    private long b;
    private long b1;
    private long b2;

    @Before
    public void bills() {
        // b1 (amount 50) fails B's condition amount > 100, and b2 (amount 500) meets it.
        b1 = save("tst_bill", "amount", 50).getLong("id");
        b2 = save("tst_bill", "amount", 500).getLong("id");
    }

    // Task bill bound to tst_bill: for task type TT, A (if plain) on every bill, B where field > 100; C in the old config.
    private long bill(boolean plain, String field) {
        a = save("task_articheckpoint", "name", "A").getLong("id");
        // B is saved ticked by default (isselected), so list records without a pass show B as
        // contented (B1) and A as not (A0).
        b = save("task_articheckpoint", "name", "B", "isselected", true).getLong("id");
        DynamicObject child = BusinessDataServiceHelper.newDynamicObject("task_taskbill_child");
        DynamicObjectCollection rows = child.getDynamicObjectCollection("entryentityarticheck");
        if (plain) {
            row(rows, "articheck", a);
        }
        // B's condition is stored both as text and as a JSON rule on the given field; a field
        // tst_bill lacks triggers the fallback tested below.
        row(rows, "articheck", b, "checkcondition", field + ">100", "checkconditionjson_tag",
                "{\"rows\":[{\"field\":\"" + field + "\",\"compare\":\">\",\"value\":100}]}");
        row(child.getDynamicObjectCollection("articheckpointconfig"), "fbasedataid", save("task_articheckpoint", "name", "C"));
        SaveServiceHelper.save(new DynamicObject[]{child});
        DynamicObject tb = BusinessDataServiceHelper.newDynamicObject("task_taskbill");
        tb.set("bindbill", save("bos_entityobject", "number", "tst_bill"));
        // The task bill's entry links task type TT to the child config just saved.
        row(tb.getDynamicObjectCollection("entryentity"), "tasktype", TT, "childpkid", child.get("id"));
        SaveServiceHelper.save(new DynamicObject[]{tb});
        return tb.getLong("id");
    }

    private static void row(DynamicObjectCollection rows, Object... kv) {
        DynamicObject r = (DynamicObject) rows.getDynamicObjectType().createInstance();
        for (int i = 0; i < kv.length; i += 2) {
            r.set((String) kv[i], kv[i + 1]);
        }
        rows.add(r);
    }

    /**
     * Builds a form model whose entryentity rows pair a check point id with its ticked flag; the
     * arguments alternate id and boolean.
     */
    private static PlainDataModel model(Object... idTicked) {
        PlainDataModel m = new PlainDataModel();
        DynamicObjectCollection rows = BusinessDataServiceHelper.newDynamicObject("tst_checkform").getDynamicObjectCollection("entryentity");
        for (int i = 0; i < idTicked.length; i += 2) {
            row(rows, "articheckpointid", idTicked[i], "checkboxfield", idTicked[i + 1]);
        }
        m.put("entryentity", rows);
        return m;
    }

    private static DynamicObject task(long billType, long bill) {
        return save("task_task", "billtype", billType, "tasktypeid", TT, "billlongid", bill);
    }

    private static String names(Collection<DynamicObject> rows) {
        return rows.stream().map(r -> r.getString("articheckpointname")).sorted().collect(Collectors.joining(","));
    }

    // Records of a task as check point name + 1/0 for contented.
    private String recs(DynamicObject task) {
        return svc.queryArticheckpointrecordByTaskid(task.getLong("id")).stream()
                .map(r -> r.getString("articheckpointname") + (r.getBoolean("articheckpointselected") ? 1 : 0))
                .sorted().collect(Collectors.joining(","));
    }

    @Test
    public void listGeneratesRecordsPerBillTypeAndTaskType() {
        long bt1 = bill(true, "amount");
        long bt2 = bill(false, "amount");
        DynamicObject t1 = task(bt1, b1);
        DynamicObject t2 = task(bt1, b2);
        DynamicObject t3 = task(bt2, b2);
        // Result 0 is not RESULT_PASS, so contentment follows each point's default tick. t1 on
        // bill 50 gets only A, t2 on bill 500 gets A and B, and t3's bill type has no A, so it
        // gets only B.
        svc.saveTaskArtiCheckPoint(null, new DynamicObject[]{t1, t2, t3}, true, "0");
        assertEquals("A0", recs(t1));
        assertEquals("A0,B1", recs(t2));
        assertEquals("B1", recs(t3));
    }

    @Test
    public void checkPointsPerBillFollowConditions() {
        Set<Long> ids = new HashSet<>(Arrays.asList(b1, b2));
        // Without A, bill 50 meets no condition and is absent from the map; bill 500 gets B.
        Map<Long, DynamicObjectCollection> m = svc.getArtiCheckPointByBillTypeId(bill(false, "amount"), TT, ids);
        assertEquals(Collections.singleton(b2), m.keySet());
        assertEquals("B", names(m.get(b2)));
        // a condition on a field the bill lacks falls back to the old config, for every bill
        m = svc.getArtiCheckPointByBillTypeId(bill(true, "nosuch"), TT, ids);
        assertEquals(ids, m.keySet());
        assertEquals("C", names(m.get(b1)));
        // Task type 8 has no config row, so the map is empty.
        assertTrue(svc.getArtiCheckPointByBillTypeId(bill(true, "amount"), 8L, ids).isEmpty());
    }

    @Test
    public void listRestampsExistingRecordsElsePassMarksAllContented() {
        long bt = bill(true, "amount");
        DynamicObject t1 = task(bt, b1);
        DynamicObject t2 = task(bt, b2);
        // t1 already has a record with createtime at epoch.
        save("task_articheckpointrecord", "taskid", t1.get("id"), "articheckpoint", a, "createtime", new Date(0));
        // After the list save only that one row exists, now with a later createtime, so t2 gets no
        // records in this call.
        svc.saveTaskArtiCheckPoint(null, new DynamicObject[]{t1, t2}, true, "0");
        DynamicObjectCollection all = QueryServiceHelper.query("task_articheckpointrecord", "createtime", null);
        assertEquals(1, all.size());
        assertTrue(((Date) all.get(0).get("createtime")).getTime() > 0);
        // Saved for t2 alone with RESULT_PASS, both A and B are contented, A too, though it is
        // unticked by default.
        svc.saveTaskArtiCheckPoint(null, new DynamicObject[]{t2}, true, kd.sdk.ssc.hstc.common.ArtiCheckPointService.RESULT_PASS);
        assertEquals("A1,B1", recs(t2));
    }

    @Test
    public void formReplacesRecordsWithOnePerTaskAndRealRow() {
        // Called only to save check points A and B; the tasks use bill type 1, so their records
        // come from the form model alone.
        bill(true, "amount");
        DynamicObject t1 = task(1L, b1);
        DynamicObject t2 = task(1L, b2);
        save("task_articheckpointrecord", "taskid", t1.get("id"), "articheckpoint", b);
        // The row with id "0" is dropped, A is ticked and B is not. t1's earlier B record is
        // replaced, so each task ends with exactly A1 and B0.
        svc.saveTaskArtiCheckPoint(model("0", false, a, true, b, false), new DynamicObject[]{t1, t2}, false, null);
        assertEquals("A1,B0", recs(t1));
        assertEquals("A1,B0", recs(t2));
    }

    @Test
    public void selectedChecks() {
        PlainFormView v = new PlainFormView();
        // An empty model counts as selected; with 5 ticked and 6 not, the check fails and adds one
        // error to the view.
        assertTrue(ArtiCheckPointService.isArtiCheckPointSelected(v, new PlainDataModel()));
        assertFalse(ArtiCheckPointService.isArtiCheckPointSelected(v, model("5", true, "6", false)));
        assertEquals(1, v.getErrors().size());
        // In array form the id "0" row is ignored even when unticked, a lone unticked row fails,
        // and a null array counts as selected.
        assertTrue(ArtiCheckPointService.isArtiCheckPointSelected(
                model("0", false, "5", true).getEntryEntity("entryentity").toArray(new DynamicObject[0])));
        assertFalse(ArtiCheckPointService.isArtiCheckPointSelected(
                model("5", false).getEntryEntity("entryentity").toArray(new DynamicObject[0])));
        assertTrue(ArtiCheckPointService.isArtiCheckPointSelected((DynamicObject[]) null));
    }
}
