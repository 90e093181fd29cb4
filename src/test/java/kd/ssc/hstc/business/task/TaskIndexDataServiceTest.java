/*
 * Tests the static index queries of TaskIndexDataService: pending and done counters, task counts
 * for the whole centre or a leader's groups, daily sale-index rows, history filters, efficiency
 * and count datasets, and the y-axis maximum rounding. Fixtures put two groups in centre 100, with
 * user 1 leading g1 and only a member of g2. Scope flags choose between all groups (true) and the
 * current user's led groups (false), and the tests switch to user 3 to see a user who leads no
 * group.
 */
package kd.ssc.hstc.business.task;

import static kd.ssc.hstc.business.task.TaskIndexDataService.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.repository.TaskRepository;

public class TaskIndexDataServiceTest extends HostTestCase {

    /**
     * Columns printed by dump for the efficiency views (E) and the count views (C).
     */
    private static final String[] E = {"coefficient", "costwaittime"};
    private static final String[] C = {"taskcount", "taskamount", "taskefficiency"};
    private long g1;
    private long g2;

    /**
     * Local time on January 10+day at the given hour. GregorianCalendar is lenient, so d(0,-1)
     * rolls back to 23:00 on the 9th, the same instant as d(-1,23).
     */
    private static Date d(int day, int hour) {
        return new GregorianCalendar(2024, 0, 10 + day, hour, 0).getTime();
    }

    /** Two groups of center 100 (first user leads): user 1 leads g1 and is a member of g2. */
    private void groups() {
        g1 = group(1L);
        g2 = group(2L, 1L);
    }

    /**
     * The first user added becomes team leader, because rows.isEmpty() is true only before the
     * first row. createorg 100 puts the group in centre 100.
     */
    private static long group(long... users) {
        DynamicObject g = BusinessDataServiceHelper.newDynamicObject("task_usergroup");
        g.set("createorg", 100L);
        DynamicObjectCollection rows = g.getDynamicObjectCollection("entryentity");
        for (long u : users) {
            DynamicObject row = (DynamicObject) rows.getDynamicObjectType().createInstance();
            row.set("userfield", u);
            row.set("teamleader", rows.isEmpty());
            rows.add(row);
        }
        SaveServiceHelper.save(new DynamicObject[] {g});
        return g.getLong("id");
    }

    private static void task(String pool, String state, long group, long quality) {
        save("task_task", "sscid", 100L, "pooltype", pool, "state", state, "usergroup", group, "qualitysamplelibrary", quality);
    }

    private static void hist(long ssc, Date done, String pool, String handled, String auto) {
        save("task_taskhistory", "sscid", ssc, "personid", 1L, "completetime", done, "pooltype", pool, "ishandled", handled, "autoprocess", auto);
    }

    private static int count(QFilter f) {
        return TaskHistoryRepository.getInstance().countTaskHistory(new QFilter[] {f});
    }

    /**
     * Counts by iterating the DataSet, which consumes it, so each DataSet is counted once.
     */
    private static int count(DataSet ds) {
        int n = 0;
        for (Row ignored : ds) {
            n++;
        }
        return n;
    }

    /**
     * Each row's listed columns are printed without trailing zeros, for example 0.020 as "0.02".
     * Rows of the same person are joined with ";" in row order, and the TreeMap sorts by person id
     * text.
     */
    private static String dump(DataSet ds, String... cols) {
        Map<String, String> m = new TreeMap<>();
        for (Row r : ds) {
            StringBuilder sb = new StringBuilder();
            for (String c : cols) {
                sb.append(' ').append(r.getBigDecimal(c).stripTrailingZeros().toPlainString());
            }
            m.merge(r.getString("personid"), sb.toString().trim(), (a, b) -> a + ";" + b);
        }
        return m.toString();
    }

    private void indexRows() {
        groups();
        // Rows are (centre, group, property, value). The group-0 row counts only for the whole
        // centre, and the centre-200 row must never be counted.
        for (Object[] r : new Object[][] {{100L, g1, "pending", 3}, {100L, g2, "pending", 4}, {100L, g1, "done", 5},
                {100L, 0L, "pending", 10}, {200L, g1, "pending", 9}}) {
            save("task_indexdata_update", "sscid", r[0], "usergroup", r[1], "propname", r[2], "propvalue", r[3]);
        }
        // Only the last task carries quality library 5, which keeps it out of the wait-to-deal
        // count.
        task("0", "3", g1, 0);
        task("1", "2", g1, 0);
        task("1", "1", g1, 0);
        task("1", "1", g2, 0);
        task("1", "1", 0, 0);
        task("1", "1", g1, 5);
    }

    @Test
    public void countsTaskCentreIndicators() {
        indexRows();
        // With all groups in centre 100, pending is 3+4+10=17 and done is 5. The pending row of
        // centre 200 is left out.
        assertEquals("{done=5, pending=17}", new TreeMap<>(getIndexData(100L, "-1", true)).toString());
        assertEquals(1, getTaskNumAssignError(100L, "-1", true));
        assertEquals(1, getTaskNumPending(100L, "-1", true));
        // Three state-"1", pool-"1" tasks have quality library 0 (in g1, g2 and no group); the
        // fourth has 5 and is excluded.
        assertEquals(3, getTaskNumWaitdeal(100L, "-1", true));
        save("task_saleindexdata_update", "sscid", 100L, "user", 1L, "propname", "a", "propvalue", 2);
        save("task_saleindexdata_update", "sscid", 200L, "user", 1L, "propname", "b", "propvalue", 8);
        save("task_saleindexdata_update", "sscid", 100L, "user", 2L, "propname", "c", "propvalue", 9);
        // Only the row for both centre 100 and user 1 remains.
        assertEquals("{a=2}", getSaleIndexData(1L, 100L).toString());
        // For the range d(0,12)..d(2,1) user 1 gets 2 rows, 0:00 on the 10th and 23:00 on the
        // 12th, so both bounds are truncated to whole days. A null user adds user 2's row to make
        // 3, and true selects only the isquality "1" row.
        for (Date day : new Date[] {d(-1, 23), d(0, 0), d(2, 23), d(3, 0)}) {
            save("task_saleindex_avgdaily", "sscid", 100L, "user", 1L, "date", day, "isquality", "0", "normalnum", 1);
        }
        save("task_saleindex_avgdaily", "sscid", 100L, "user", 2L, "date", d(1, 0), "isquality", "0");
        save("task_saleindex_avgdaily", "sscid", 100L, "user", 1L, "date", d(1, 0), "isquality", "1");
        assertEquals(2, count(getTaskNumDaily(d(0, 12), d(2, 1), 1L, 100L, false)));
        assertEquals(3, count(getTaskNumDaily(d(0, 12), d(2, 1), null, 100L, false)));
        assertEquals(1, count(getTaskNumDaily(d(0, 12), d(2, 1), 1L, 100L, true)));
    }

    @Test
    public void leaderSeesOnlyGroupsHeLeads() {
        indexRows();
        // User 1 leads only g1, so the leader view shows pending 3 and done 5. Naming g2
        // explicitly still returns its pending 4.
        assertEquals("{done=5, pending=3}", new TreeMap<>(getIndexData(100L, "-1", false)).toString());
        assertEquals("{pending=4}", getIndexData(100L, String.valueOf(g2), false).toString());
        assertEquals(1, getTaskNumWaitdeal(100L, "-1", false));
        assertEquals(1, getTaskNumWaitdeal(100L, String.valueOf(g2), false));
        // User 3 is in no group: the index data is empty, while the task counts still come out as
        // 2 and 4.
        RequestContext.get().setCurrUserId(3L);
        assertTrue(getIndexData(100L, "-1", false).isEmpty());
        assertEquals(2, getTaskNumWaitdeal(100L, "-1", false));
        assertEquals(4, TaskRepository.getInstance().countTask(new QFilter[] {getTaskQFilterForLeader(100L, "-1", false)}));
    }

    @Test
    public void buildsEfficiencyViews() {
        groups();
        hist(100L, d(0, 0), "2", "0", "0");
        hist(100L, d(2, 23), "2", "0", "0");
        hist(100L, d(3, 0), "2", "0", "0");
        hist(100L, d(-1, 23), "2", "0", "0");
        hist(100L, d(1, 0), "1", "0", "0");
        hist(100L, d(1, 0), "2", "1", "0");
        hist(100L, d(1, 0), "2", "0", "1");
        hist(200L, d(1, 0), "2", "0", "0");
        // Of the centre-100 rows, only those at 0:00 on the 10th and 23:00 on the 12th match. The
        // others are outside the truncated days, in pool "1", handled or auto-processed, and
        // centre 200 is excluded.
        assertEquals(2, count(getTaskefficiencyQFilter(d(0, 12), d(2, 1), 100L)));
        assertEquals(2, count(getTaskHistoryQFilter(100L, d(0, 12), d(2, 1))));
        // Without truncation both exact bounds are included, giving 2. Ending at d(0,-1), which
        // equals d(-1,23), leaves only that one row.
        assertEquals(2, count(getTaskHistoryQFilterNoTruncate(100L, d(-1, 23), d(0, 0))));
        assertEquals(1, count(getTaskHistoryQFilterNoTruncate(100L, d(-1, 23), d(0, -1))));
        assertEquals(6, count(getTaskQFilter(100L)));

        QFilter all = new QFilter("sscid", "=", 7L);
        // Centre-7 rows where coefficient 0, waiting time null or 0, and firstcostwaittime differ,
        // so the efficiency outputs show how each value is read.
        save("task_taskhistory", "sscid", 7L, "personid", 1L, "usergroup", g1, "coefficient", 0, "costwaittime", null, "firstcostwaittime", 3);
        save("task_taskhistory", "sscid", 7L, "personid", 1L, "usergroup", g2, "coefficient", 2, "costwaittime", 4, "firstcostwaittime", 0);
        save("task_taskhistory", "sscid", 7L, "personid", 2L, "usergroup", 0L, "coefficient", 1, "costwaittime", 5, "firstcostwaittime", 5);
        TaskIndexDataService s = getInstance();
        // With user 1 the rows read costwaittime: coefficient 0 prints as 1, null waiting time as
        // 0.02, and the second row prints as 2 and 4.
        assertEquals("{1=1 0.02;2 4}", dump(s.getTaskefficiencyDSet(all, 1L), E));
        // This overload reads firstcostwaittime instead, so user 1's rows print 3 and 0.02 (from
        // 0). false limits the result to g1, the group user 1 leads, and a given group id limits
        // it to that group.
        assertEquals("{1=1 3;2 0.02, 2=1 5}", dump(s.getTaskefficiencyDSet(all, 7L, -1L, true), E));
        assertEquals("{1=1 3}", dump(s.getTaskefficiencyDSet(all, 100L, -1L, false), E));
        assertEquals("{1=2 0.02}", dump(s.getTaskefficiencyDSet(all, 7L, g2, false), E));

        // Rows are (user, group, count, amount, waiting time).
        for (Object[] r : new Object[][] {{1L, g1, 2, 4, 2}, {1L, g2, 3, 6, 3}, {2L, g2, 1, 3, 1}, {2L, 0L, 1, 1, 4}}) {
            save("task_indexdata_update_ext", "sscid", 100L, "user", r[0], "usergroup", r[1], "taskcount", r[2], "taskamount", r[3], "costwaittime", r[4]);
        }
        // taskefficiency is amount divided by waiting time. User 1 sums to 5 tasks, amount 10 and
        // time 5, giving 2; user 2 gets 4/5 = 0.8; and in g2 alone user 2 gets 3/1 = 3.
        assertEquals("{1=5 10 2}", dump(getTaskCountSet(100L, 1L), C));
        assertEquals("{1=5 10 2, 2=2 4 0.8}", dump(getTaskCountSet(100L, "-1", true), C));
        assertEquals("{1=2 4 2}", dump(getTaskCountSet(100L, "-1", false), C));
        assertEquals("{1=3 6 2, 2=1 3 3}", dump(getTaskCountSet(100L, String.valueOf(g2), false), C));
    }

    @Test
    public void userFilterAndAxisMaximum() {
        groups();
        for (long[] r : new long[][] {{1, g1}, {2, g2}, {3, 0}}) {
            save("task_taskhistory", "personid", r[0], "usergroup", r[1]);
        }
        assertEquals(1, count(getUserQFilter(100L, g2, true, false)));
        assertEquals(1, count(getUserQFilter(100L, -1L, true, false)));
        // When the last flag is true no filter is built and null is returned.
        assertNull(getUserQFilter(100L, -1L, true, true));
        RequestContext.get().setCurrUserId(3L);
        assertEquals(2, count(getUserQFilter(100L, -1L, true, false)));
        assertEquals(1, count(getUserQFilter(100L, -1L, false, false)));
        // Expected values use BigDecimal.equals, so the scale matters: 99.9 must give "100.0", not
        // "100". 0 and 0.5 both give 1, 12 gives 20, 120 gives 150.0 and 100001 gives 150000.0.
        String[] in = {"0", "0.5", "7", "10", "12", "99.9", "120", "100001"};
        String[] out = {"1", "1", "10", "10", "20", "100.0", "150.0", "150000.0"};
        for (int i = 0; i < in.length; i++) {
            assertEquals(in[i], new BigDecimal(out[i]), getBaseYMaxValue(new BigDecimal(in[i])));
        }
        int[] ints = {0, 7, 20, 21, 120, 5001};
        // The int overload rounds up to a step: 21 gives 25, 120 gives 150, 5001 gives 6000, while
        // 20 stays and 0 and 7 give 10.
        int[] max = {10, 10, 20, 25, 150, 6000};
        for (int i = 0; i < ints.length; i++) {
            assertEquals(max[i], getBaseYMaxValue(ints[i]));
        }
    }
}
