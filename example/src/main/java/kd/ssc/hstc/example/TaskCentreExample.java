/*
 * Runs the task centre against a host in four steps that must go in order. saveTasks signs in a
 * user and saves an organisation, a task bill and six tasks, keeping what later steps need in
 * static fields. printCounters and printLookup print what TaskService answers for that centre and
 * those ids, next to the numbers saved. syncTasks records the pending tasks for sync and publishes
 * the record's message. It then prints the rows that reached hstc_task and the record's status and
 * count.
 */
package kd.ssc.hstc.example;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.ssc.hstc.mq.HSTCMqSendHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.taskdatasync.record.TaskDataSyncRecordSaveService;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordDataChangeTypeEnum;
import kd.ssc.hstc.util.DateUtils;

/** Plays the host: signs a user in, saves tasks, prints what the task centre's counters and lookups answer. */
public class TaskCentreExample {

    /**
     * saveTasks fills these four fields with the user, the task bill, the centre's id and the
     * first pending task's id; every later step reads them, so main calls saveTasks first.
     */
    private static DynamicObject me;
    private static DynamicObject bill;
    private static long sscId;
    private static long pendingTaskId;

    public static void main(String[] args) {
        saveTasks();
        printCounters();
        printLookup();
        syncTasks();
    }

    /** 3 pending tasks (1 overdue, 1 paused) and 3 completed ones (2 today, 1 yesterday). */
    static void saveTasks() {
        me = save("bos_user", "number", "alice", "name", "Alice");
        // Puts the saved user's id into the request context as the current user, so the services
        // below run as that user.
        RequestContext.get().setCurrUserId(me.getLong("id"));
        sscId = save("bos_org", "number", "SSC01", "name", "Shared service centre").getLong("id");
        DynamicObject form = save("bos_entityobject", "number", "er_expense", "name", "Expense claim");
        bill = save("task_taskbill", "number", "EXP", "name", "Expense claim", "bindbill", form);
        // EXP-001 (state 1, expire state 1) is the plain pending task whose id printLookup uses;
        // EXP-002 differs only by expire state 2, the overdue one, and EXP-003 by state 2, which
        // TaskStateEnum names PAUSE.
        pendingTaskId = task("EXP-001", "1", "1").getLong("id");
        task("EXP-002", "1", "2");
        task("EXP-003", "2", "1");
        // today is midnight, so EXP-004 completes at the start of today, EXP-005 now and EXP-006
        // at midnight yesterday: two count as done today and one as done yesterday.
        Date today = DateUtils.getTodayTruncate();
        // 1001 to 1003 are stored only as sourcetaskid, the ids these tasks had while pending;
        // printLookup finds EXP-004 by 1001.
        done("EXP-004", 1001L, today);
        done("EXP-005", 1002L, new Date());
        done("EXP-006", 1003L, DateUtils.addDay(today, -1));
    }

    static void printCounters() {
        TaskService ts = TaskService.getInstance();
        // Each line prints the service's count for the centre beside the number saveTasks saved of
        // that kind, so a mismatch shows at a glance.
        System.out.println("To do:          " + ts.countTaskWaitdeal(sscId) + "  (saved 3)");
        System.out.println("Overdue:        " + ts.countTaskOuttime(sscId) + "  (saved 1)");
        System.out.println("Paused:         " + ts.countTaskPending(sscId) + "  (saved 1)");
        System.out.println("Done today:     " + ts.countTaskTodaydone(sscId) + "  (saved 2)");
        System.out.println("Done yesterday: " + ts.countTaskLastdaydone(sscId) + "  (saved 1)");
    }

    static void printLookup() {
        TaskService ts = TaskService.getInstance();
        // The paths billtype.bindbill.number and personid.name read through the task's bill to its
        // bound form, and through to the assigned user.
        DynamicObject task = ts.queryTaskDataForShowTaskApprove(pendingTaskId, true);
        System.out.println("Pending task:   " + task.getString("billnumber") + " of "
                + task.getString("billtype.bindbill.number") + ", assigned to " + task.getString("personid.name"));
        // History is matched by 1001, the pending id kept as sourcetaskid of EXP-004, not by the
        // history row's own id.
        DynamicObject done = ts.queryTaskHistory(1001L, null);
        System.out.println("Completed task: " + done.getString("billnumber") + " (pending id 1001), cancelled: " + ts.isCancelState(1001L));
    }

    /** Records the pending tasks for sync into this app's task entity, publishes the record's message, prints the result. */
    static void syncTasks() {
        // Gives the bill a task pool whose main query entity is hstc_task and saves the bill
        // again; the synced rows printed below are read from hstc_task.
        bill.set("taskpool", save("task_taskpool", "number", "EXP", "mainquery", save("bos_entityobject", "number", "hstc_task")));
        SaveServiceHelper.update(bill);
        List<Long> ids = new ArrayList<>();
        // The id of every task_task row, the three pending tasks, becomes the record's id list.
        for (DynamicObject t : QueryServiceHelper.query("task_task", "id", null)) {
            ids.add(t.getLong("id"));
        }
        // An incremental insert record for those ids; it is saved and its cache built before its
        // message is published, the same order the tests use.
        TaskDataSyncRecordSaveService record = new TaskDataSyncRecordSaveService.Builder().setTaskEntityNumber("task_task")
                .setDataChangeType(TaskRecordDataChangeTypeEnum.INSERT.getCode()).setFullSync(false).setIdList(ids).build();
        record.saveTaskDataSyncRecord();
        record.buildAndSaveCache();
        // The rows and the record are read right after this call, relying on the queue's consumer
        // having run during publish.
        HSTCMqSendHelper.publishToTaskDataSyncQueue(record.getMqMessage());
        for (DynamicObject row : QueryServiceHelper.query("hstc_task", "billnumber,state,personid.name", null)) {
            System.out.println("Synced task:    " + row.getString("billnumber") + " (state " + row.getString("state")
                    + ", " + row.getString("personid.name") + ")");
        }
        // The record is found by the batch number the service assigned; syncstatus 2 is
        // TaskRecordSyncStatusEnum.FINISH and datacount is the number of ids, 3 here.
        DynamicObject rec = QueryServiceHelper.queryOne("hstc_taskdatasyncrecord", "syncstatus,datacount",
                new QFilter[] {new QFilter("batchnumber", "=", record.getBatchNumber())});
        System.out.println("Sync record:    status " + rec.getString("syncstatus") + " (2 = finished), "
                + rec.getInt("datacount") + " tasks  (saved 3)");
    }

    /**
     * Saves a pending task (pool type 1) of the saved user, centre and bill; state and expireState
     * decide which counter it falls under.
     */
    private static DynamicObject task(String number, String state, String expireState) {
        return save("task_task", "billnumber", number, "personid", me, "sscid", sscId, "billtype", bill,
                "pooltype", "1", "state", state, "expirestate", expireState);
    }

    /** A completed task keeps, as sourcetaskid, the id it had while it was pending. */
    private static void done(String number, long pendingId, Date completed) {
        // Pool type 2 is the completed pool in TaskPoolTypeEnum; completetime decides whether it
        // counts as done today or yesterday.
        save("task_taskhistory", "billnumber", number, "personid", me, "sscid", sscId, "billtype", bill,
                "pooltype", "2", "state", "1", "sourcetaskid", pendingId, "completetime", completed);
    }

    /**
     * pairs must alternate a String name and a value; an odd length throws at pairs[i + 1]. The
     * object is returned after the save, and callers read its id from it.
     */
    private static DynamicObject save(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }
}
