/*
 * Checks, on a fresh host, that each reference lookup service and task repository reads back rows
 * saved just before it. It also checks what they return when nothing matches, and how sort order
 * and row limits apply.
 */
package kd.ssc.hstc.business.repository;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.business.service.TaskLevelService;
import kd.ssc.hstc.business.service.WorkCalendarService;

public class ReferenceLookupTest extends HostTestCase {

    /**
     * Builds a one-condition equality filter array, the form every filtered lookup below takes.
     */
    private static QFilter[] f(String p, Object v) {
        return new QFilter[]{new QFilter(p, "=", v)};
    }

    @Test
    public void looksUpReferenceData() {
        save("task_tasklevel", "createorg", 10L, "priority", 3);
        save("task_tasklevel", "createorg", 10L, "priority", 2);
        // For org 10 the levels have priorities 3 and 2, so the minimum is 2; org 11 has no levels
        // and gets -1.
        assertEquals(2, TaskLevelService.getInstance().getMinPriority(10L));
        assertEquals(-1, TaskLevelService.getInstance().getMinPriority(11L));
        save("ssc_workcalendarsetting", "number", "WC1", "name", "Standard");
        assertEquals("Standard", WorkCalendarService.getInstance().queryData("name", f("number", "WC1")).get(0).getString("name"));
        save("task_paramcontrol", "paramname", "autoassign", "paramvalue", "1");
        assertEquals("1", TaskParamcontrolRepository.getInstance().getTaskParamByName("autoassign"));
        // An unknown parameter name gives null, not an empty string.
        assertNull(TaskParamcontrolRepository.getInstance().getTaskParamByName("other"));
        long type = save("task_tasktype", "qualityjudge", "4").getLong("id");
        assertEquals("4", TasktypeRepository.getInstance().queryTasktypeData(type, "qualityjudge").getString("qualityjudge"));
        // Id 5 matches no task type, so only the one saved comes back.
        assertEquals(1, TasktypeRepository.getInstance().queryTasktypeDatas(Arrays.asList(type, 5L), "id").size());
        save("task_taskbill_child", "name", "Invoice", "tasktype", type);
        assertEquals("Invoice", TaskbillChildRepository.getInstance().queryTaskbillChildData("name", f("tasktype", type)).getString("name"));
        long bill = save("task_taskbill", "name", "Expense").getLong("id");
        // queryTaskbillDatas returns a map keyed by bill id.
        assertEquals("Expense", TaskbillRepository.getInstance().queryTaskbillDatas(Arrays.asList(bill), "id,name").get(bill).getString("name"));
        save("task_appropinions", "opinions", "Agree", "sscid", 10L);
        assertEquals("Agree", TaskAppropinionsRepository.getInstance().getData("opinions", f("sscid", 10L)).get(0).getString("opinions"));
        save("task_taskhistory", "billnumber", "H-1");
        // try-with-resources closes the DataSet after its first row is read.
        try (DataSet ds = TaskHistoryRepository.getInstance().getTaskHistoryDataSet("billnumber", null, null)) {
            assertEquals("H-1", ds.iterator().next().getString("billnumber"));
        }
        for (String n : new String[]{"B-2", "B-1", "B-3"}) {
            save("task_task", "billnumber", n);
        }
        TaskRepository repo = TaskRepository.getInstance();
        // A filter matching one of the three tasks counts 1, and a filter matching none counts 0.
        assertEquals(1, repo.countTask(f("billnumber", "B-1")));
        assertEquals(0, repo.countTask(f("billnumber", "B-4")));
        // Descending order with limit 2 gives B-3 then B-2; loadTaskData in ascending order with
        // limit 1 gives B-1.
        DynamicObjectCollection top = repo.queryTaskData("billnumber", null, "billnumber desc", 2);
        assertEquals(2, top.size());
        assertEquals("B-3", top.get(0).getString("billnumber"));
        assertEquals("B-1", repo.loadTaskData("billnumber", null, "billnumber asc", 1)[0].getString("billnumber"));
        try (DataSet ds = repo.getTaskDataSet("billnumber", null, "billnumber desc")) {
            assertEquals("B-3", ds.iterator().next().getString("billnumber"));
        }
    }
}
