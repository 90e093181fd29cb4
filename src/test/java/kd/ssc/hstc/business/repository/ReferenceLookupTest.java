package kd.ssc.hstc.business.repository;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.business.service.TaskLevelService;
import kd.ssc.hstc.business.service.WorkCalendarService;

public class ReferenceLookupTest extends HostTestCase {

    private static QFilter[] f(String p, Object v) {
        return new QFilter[]{new QFilter(p, "=", v)};
    }

    @Test
    public void looksUpReferenceData() {
        save("task_tasklevel", "createorg", 10L, "priority", 3);
        assertEquals(3, TaskLevelService.getInstance().getMinPriority(10L));
        assertEquals(-1, TaskLevelService.getInstance().getMinPriority(11L));
        save("ssc_workcalendarsetting", "number", "WC1", "name", "Standard");
        assertEquals("Standard", WorkCalendarService.getInstance().queryData("name", f("number", "WC1")).get(0).getString("name"));
        save("task_paramcontrol", "paramname", "autoassign", "paramvalue", "1");
        assertEquals("1", TaskParamcontrolRepository.getInstance().getTaskParamByName("autoassign"));
        assertNull(TaskParamcontrolRepository.getInstance().getTaskParamByName("other"));
        long type = save("task_tasktype", "qualityjudge", "4").getLong("id");
        assertEquals("4", TasktypeRepository.getInstance().queryTasktypeData(type, "qualityjudge").getString("qualityjudge"));
        assertEquals(1, TasktypeRepository.getInstance().queryTasktypeDatas(Arrays.asList(type, 5L), "id").size());
        save("task_taskbill_child", "name", "Invoice", "tasktype", type);
        assertEquals("Invoice", TaskbillChildRepository.getInstance().queryTaskbillChildData("name", f("tasktype", type)).getString("name"));
        long bill = save("task_taskbill", "name", "Expense").getLong("id");
        assertEquals("Expense", TaskbillRepository.getInstance().queryTaskbillDatas(Arrays.asList(bill), "id,name").get(bill).getString("name"));
        save("task_task", "billnumber", "B-1");
        assertEquals(1, TaskRepository.getInstance().countTask(f("billnumber", "B-1")));
        assertEquals(0, TaskRepository.getInstance().countTask(f("billnumber", "B-2")));
    }

    @Test
    public void entryRowsAndNormalisedCompares() {
        DynamicObject bill = save("task_taskbill", "name", "Expense");
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
        for (long child : new long[]{101L, 102L}) {
            DynamicObject row = (DynamicObject) entry.getDynamicObjectType().createInstance();
            row.set("childpkid", child);
            entry.add(row);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        DynamicObjectCollection rows = TaskbillRepository.getInstance().queryCollTaskbillData(bill.getLong("id"), "entryentity.childpkid childpkid");
        assertEquals(Arrays.asList(101L, 102L), Arrays.asList(rows.get(0).getLong("childpkid"), rows.get(1).getLong("childpkid")));

        save("task_appropinions", "sscid", 10L, "opinions", "Agree", "isdisplay", "1", "approvaloperation", 0);
        save("task_appropinions", "sscid", 10L, "opinions", "Hidden", "isdisplay", false, "approvaloperation", "0");
        QFilter shown = new QFilter("isdisplay", "=", Boolean.TRUE).and("approvaloperation", "=", "0").and("sscid", "=", 10L);
        DynamicObjectCollection ops = TaskAppropinionsRepository.getInstance().getData("opinions", shown.toArray());
        assertEquals(1, ops.size());
        assertEquals("Agree", ops.get(0).getString("opinions"));

        long point = save("task_articheckpoint", "name", "Receipt").getLong("id");
        save("task_articheckpointrecord", "taskid", 77L, "articheckpoint", String.valueOf(point));
        assertEquals("Receipt", ArticheckpointrecordRepository.getInstance()
                .queryArticheckpointrecordByTaskid(77L, "articheckpoint.name articheckpointname").get(0).getString("articheckpointname"));

        save("task_taskhistory", "billnumber", "H-1", "ishandled", "0");
        save("task_taskhistory", "billnumber", "H-2", "ishandled", '1');
        try (DataSet ds = TaskHistoryRepository.getInstance().getTaskHistoryDataSet("billnumber", f("ishandled", '0'), null)) {
            int n = 0;
            for (Row r : ds) {
                assertEquals("H-1", r.getString("billnumber"));
                n++;
            }
            assertEquals(1, n);
        }
    }

    @Test
    public void orderAndTop() {
        for (int p : new int[]{5, 2, 9}) {
            save("task_tasklevel", "createorg", 10L, "priority", p);
        }
        save("task_tasklevel", "createorg", 11L, "priority", 1);
        assertEquals(2, TaskLevelService.getInstance().getMinPriority(10L));

        for (String n : new String[]{"B-2", "B-10", "B-3", "B-1"}) {
            save("task_task", "billnumber", n, "coefficient", n.substring(2), "personid", 1L);
        }
        TaskRepository repo = TaskRepository.getInstance();
        QFilter[] mine = f("personid", 1);
        DynamicObjectCollection top = repo.queryTaskData("billnumber, coefficient c", mine, "c desc", 2);
        assertEquals(2, top.size());
        assertEquals("B-10", top.get(0).getString("billnumber"));
        assertEquals("B-3", top.get(1).getString("billnumber"));
        DynamicObject[] loaded = repo.loadTaskData("billnumber", mine, "coefficient asc", 3);
        assertEquals(3, loaded.length);
        assertEquals("B-1", loaded[0].getString("billnumber"));
        assertEquals("B-3", loaded[2].getString("billnumber"));
        try (DataSet ds = repo.getTaskDataSet("billnumber", mine, "billnumber desc")) {
            assertEquals("B-3", ds.iterator().next().getString("billnumber"));
        }
    }
}
