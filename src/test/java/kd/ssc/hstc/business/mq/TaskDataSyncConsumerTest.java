/*
 * Drives the task data sync consumer end to end on a fresh host. Tests save source tasks and task
 * bills whose pool names the target entities, build a sync record with
 * TaskDataSyncRecordSaveService and publish its message. They then read the target rows, the
 * hstc_taskdatasyncrecord row and the queue's acknowledgements. Each test covers one path:
 * incremental insert, history update, delete across registered entities, full sync, messages with
 * nothing to sync, and a failing target's retries. Results are asserted right after publishing, so
 * the consumer runs within the publish call.
 */
package kd.ssc.hstc.business.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MessageQueue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.ssc.hstc.mq.HSTCMqSendHelper;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.business.taskdatasync.cache.BatchBizTaskAppCacheFactory;
import kd.ssc.hstc.business.taskdatasync.record.TaskDataSyncRecordSaveService;

public class TaskDataSyncConsumerTest extends HostTestCase {

    /**
     * Saves a task pool whose mainquery and mainqueryh name the two entities, and a task bill on
     * it. As the tests show, pending tasks of this bill sync into main and completed ones into
     * mainh.
     */
    private static long bill(String main, String mainh) {
        long pool = save("task_taskpool", "mainquery", save("bos_entityobject", "number", main),
                "mainqueryh", save("bos_entityobject", "number", mainh)).getLong("id");
        return save("task_taskbill", "taskpool", pool).getLong("id");
    }

    /**
     * billid is set to the task number and coefficient to 1.5 so the insert test can check which
     * fields reach the target and in what type.
     */
    private static long task(String entity, long bill, String no) {
        return save(entity, "billtype", bill, "billnumber", no, "billid", no, "coefficient", 1.5).getLong("id");
    }

    /**
     * Registers each entity as an enabled hstc_biztaskentity with status C. The delete and full
     * sync tests take their targets from these registrations, and the entry counts show that the
     * source entity itself gets no entry.
     */
    private static void register(String... taskEntities) {
        for (String e : taskEntities) {
            save("hstc_biztaskentity", "taskentity", e, "status", "C", "enable", "1");
        }
    }

    /**
     * Saves the record and builds its cache without publishing, so a test can inspect the cache or
     * the message first.
     */
    private static TaskDataSyncRecordSaveService record(String entity, String type, boolean full, Long... ids) {
        TaskDataSyncRecordSaveService s = new TaskDataSyncRecordSaveService.Builder().setTaskEntityNumber(entity)
                .setDataChangeType(type).setFullSync(full).setIdList(Arrays.asList(ids)).build();
        s.saveTaskDataSyncRecord();
        s.buildAndSaveCache();
        return s;
    }

    /**
     * Publishes the record's message and returns the record row reloaded after the consumer has
     * run.
     */
    private static DynamicObject sync(String entity, String type, boolean full, Long... ids) {
        TaskDataSyncRecordSaveService s = record(entity, type, full, ids);
        HSTCMqSendHelper.publishToTaskDataSyncQueue(s.getMqMessage());
        return rec(s.getBatchNumber());
    }

    /**
     * Records are found by batchnumber, the value getBatchNumber returns and the published message
     * carries.
     */
    private static DynamicObject rec(long batch) {
        return BusinessDataServiceHelper.loadSingle("hstc_taskdatasyncrecord", "id",
                new QFilter[] {new QFilter("batchnumber", "=", batch)});
    }

    /**
     * Gives null when the entity holds no row with that id; tests use this to show a row was never
     * written or was deleted.
     */
    private static DynamicObject row(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    private static long count(String entity) {
        return QueryServiceHelper.query(entity, "id", null).size();
    }

    @Test
    public void insertFillsTargetFinishesRecordClearsCacheAndAcks() {
        long b = bill("hstc_task", "hstc_taskhistory");
        long t1 = task("task_task", b, "1");
        long t2 = task("task_task", b, "2");
        TaskDataSyncRecordSaveService s = record("task_task", "1", false, t1, t2);
        assertEquals(new HashSet<>(Arrays.asList(t1, t2)),
                BatchBizTaskAppCacheFactory.getBatchInsertBizTaskAppCache("hstc_task").queryCache());
        HSTCMqSendHelper.publishToTaskDataSyncQueue(s.getMqMessage());

        // The target row keeps the source task's id, so it is found by t1.
        DynamicObject target = row("hstc_task", t1);
        assertEquals("1", target.getString("billnumber"));
        assertEquals(b, target.getLong("billtype"));
        assertEquals(new BigDecimal("1.5"), target.get("coefficient"));
        // billid is not carried over: the source holds "1" but the target reads 0, while
        // coefficient 1.5 arrives as a BigDecimal.
        assertEquals(0L, target.getLong("billid"));
        assertEquals(2, count("hstc_task"));
        DynamicObject r = rec(s.getBatchNumber());
        // Status 2 is FINISH and datacount counts the two ids; the single entry, for hstc_task,
        // has one subentry per task.
        assertEquals("2", r.getString("syncstatus"));
        assertEquals(2, r.getInt("datacount"));
        DynamicObject entry = r.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("hstc_task", entry.getString("targetentitynumber"));
        assertEquals("2", entry.getString("targetsyncstatus"));
        assertEquals(2, entry.getDynamicObjectCollection("subentryentity").size());
        assertEquals(0, BatchBizTaskAppCacheFactory.getBatchInsertBizTaskAppCache("hstc_task").queryCache().size());
        assertEquals(1, MessageQueue.getAcked().size());
    }

    @Test
    public void historyUpdateOverwritesSharedFieldsOnly() {
        long b = bill("hstc_task", "hstc_taskhistory");
        long t = task("task_taskhistory", b, "1");
        long unsynced = task("task_taskhistory", b, "2");
        // The first sync inserts t into hstc_taskhistory; unsynced stays only in the source.
        sync("task_taskhistory", "1", false, t);
        DynamicObject target = row("hstc_taskhistory", t);
        // bizsummary exists only on the target copy; if it survives the update, the update
        // overwrote only the fields the source supplies.
        target.set("bizsummary", "kept");
        SaveServiceHelper.update(target);
        DynamicObject src = row("task_taskhistory", t);
        src.set("billnumber", "1b");
        SaveServiceHelper.update(src);

        // The update names unsynced too and still finishes, but creates no row for it: an update
        // does not insert missing rows.
        assertEquals("2", sync("task_taskhistory", "2", false, t, unsynced).getString("syncstatus"));
        assertNull(row("hstc_taskhistory", unsynced));
        target = row("hstc_taskhistory", t);
        assertEquals("1b", target.getString("billnumber"));
        assertEquals("kept", target.getString("bizsummary"));
        // Completed tasks reach only the pool's mainqueryh entity, so hstc_task stays empty.
        assertEquals(0, count("hstc_task"));
    }

    @Test
    public void deleteMatchesIdsEntityByEntity() {
        register("task_task", "hstc_task", "hstc_taskhistory");
        // a exists under the same id in both hstc_task and hstc_taskhistory, b only in
        // hstc_taskhistory, and 99 nowhere.
        long a = save("hstc_task").getLong("id");
        save("hstc_taskhistory", "id", a);
        long b = save("hstc_taskhistory").getLong("id");

        // datacount counts all three ids, and each of the two target entries deletes one row. a
        // goes from hstc_task but stays in hstc_taskhistory, b goes from hstc_taskhistory, and 99
        // matches nothing.
        DynamicObject r = sync("task_task", "3", false, a, b, 99L);
        assertEquals(3, r.getInt("datacount"));
        DynamicObjectCollection entries = r.getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        for (DynamicObject e : entries) {
            assertEquals(1, e.getInt("targetdatacount"));
            assertEquals("2", e.getString("targetsyncstatus"));
        }
        assertEquals(0, count("hstc_task"));
        assertEquals(a, row("hstc_taskhistory", a).getLong("id"));
        assertNull(row("hstc_taskhistory", b));
    }

    @Test
    public void fullSyncRebuildsTargetFromItsBills() {
        register("task_task", "hstc_task");
        // stale exists only in the target and belongs to no bill; the full sync removes it.
        long stale = save("hstc_task").getLong("id");
        long t1 = task("task_task", bill("hstc_task", "hstc_taskhistory"), "1");
        // This bill's pool points back at task_task, so its task is left out; datacount 1 and the
        // single entry are t1 alone.
        task("task_task", bill("task_task", "task_taskhistory"), "2");

        // A full sync passes no change type and no ids.
        DynamicObject r = sync("task_task", null, true);
        assertEquals("2", r.getString("syncstatus"));
        assertEquals(1, r.getInt("datacount"));
        assertEquals(1, r.getDynamicObjectCollection("entryentity").size());
        assertNull(row("hstc_task", stale));
        assertEquals("1", row("hstc_task", t1).getString("billnumber"));
        assertEquals(1, count("hstc_task"));
    }

    @Test
    public void messagesWithNothingToSync() {
        long t = task("task_task", bill("task_task", "task_taskhistory"), "1");
        // The bill's pool maps the source entities to themselves, so nothing applies: the record
        // is saved already finished with no entries, and the message is empty.
        TaskDataSyncRecordSaveService s = record("task_task", "1", false, t);
        assertEquals("", s.getMqMessage());
        DynamicObject r = rec(s.getBatchNumber());
        assertEquals("2", r.getString("syncstatus"));
        assertEquals(0, r.getDynamicObjectCollection("entryentity").size());

        // Empty, blank, numeric and non-numeric messages are published with no record to sync; the
        // count below asserts three acknowledgements for these four.
        for (String m : new String[] {"", " ", "123", "abc"}) {
            HSTCMqSendHelper.publishToTaskDataSyncQueue(m);
        }
        assertEquals(3, MessageQueue.getAcked().size());
    }

    @Test
    public void failingTargetRetriesThreeTimesAndStoppedRecordsAreOnlyAcked() {
        long t = task("task_task", bill("hstc_task", "hstc_taskhistory"), "1");
        // failing reads from task_gone, where no rows were saved, and is still working (status 1);
        // finished is already in status 2.
        long failing = badRecord(1L, "task_gone", "1", t);
        long finished = badRecord(2L, "task_task", "2", t);
        // One publish gives three tries: the record ends failed (status 3) with retrycount 3, its
        // entry failed too, and three acknowledgements.
        HSTCMqSendHelper.publishToTaskDataSyncQueue(String.valueOf(failing));
        DynamicObject r = rec(failing);
        assertEquals("3", r.getString("syncstatus"));
        assertEquals(3, r.getInt("retrycount"));
        assertEquals("3", r.getDynamicObjectCollection("entryentity").get(0).getString("targetsyncstatus"));
        assertEquals(3, MessageQueue.getAcked().size());

        // Publishing the failed record again and the finished one changes nothing: retrycount
        // stays 3, hstc_task stays empty, and both messages are only acknowledged, taking the
        // count to 5.
        HSTCMqSendHelper.publishToTaskDataSyncQueue(String.valueOf(failing));
        HSTCMqSendHelper.publishToTaskDataSyncQueue(String.valueOf(finished));
        assertEquals(3, rec(failing).getInt("retrycount"));
        assertEquals(0, count("hstc_task"));
        assertEquals(5, MessageQueue.getAcked().size());
    }

    // A record of an insert of task t into hstc_task, read from the given source entity, in the given status.
    private static long badRecord(long batch, String source, String status, long t) {
        DynamicObject r = BusinessDataServiceHelper.newDynamicObject("hstc_taskdatasyncrecord");
        r.set("batchnumber", batch);
        r.set("taskentitynumber", source);
        r.set("datachangetype", "1");
        r.set("syncstatus", status);
        // The entry and subentry rows are created from their collections' types and added by hand;
        // the one subentry lists task t.
        DynamicObject e = (DynamicObject) r.getDynamicObjectCollection("entryentity").getDynamicObjectType().createInstance();
        e.set("targetentitynumber", "hstc_task");
        e.set("targetsyncstatus", "1");
        DynamicObject sub = (DynamicObject) e.getDynamicObjectCollection("subentryentity").getDynamicObjectType().createInstance();
        sub.set("taskid", t);
        e.getDynamicObjectCollection("subentryentity").add(sub);
        r.getDynamicObjectCollection("entryentity").add(e);
        SaveServiceHelper.save(new DynamicObject[] {r});
        return batch;
    }
}
