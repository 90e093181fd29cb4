/*
 * Registers an app's task and history entities through BizTaskEntityService and checks the lookups
 * that read the registration back by route, by entity, over all tables and by app.
 */
package kd.ssc.hstc.business.taskdatasync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.hstc.business.HostTestCase;

public class BizTaskEntityServiceTest extends HostTestCase {

    private final BizTaskEntityService svc = BizTaskEntityService.getInstance();

    @Test
    public void registersAppTaskEntitiesAndAnswersLookups() {
        // The app is saved first, tied to its cloud, because the registered row is expected to
        // carry the app's name, cloud number and isv.
        save("bos_devportal_bizapp", "number", "hstc", "name", "Tasks", "isv", "kd",
                "bizcloud", save("bos_devportal_bizcloud", "number", "SSC"));
        long id = svc.saveBizTaskEntity(EntityMetadataCache.getDataEntityType("hstc_task"),
                EntityMetadataCache.getDataEntityType("hstc_taskhistory"));

        // The route "ssc" finds the app whose cloud number is "SSC", so case does not matter here;
        // "sys" finds nothing.
        DynamicObjectCollection rows = svc.queryBizTaskEntityByRoute("ssc");
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals(id, row.getLong("id"));
        assertEquals("hstc|SSC|kd|hstc_task|hstc_taskhistory", String.join("|", row.getString("number"),
                row.getString("bizcloud"), row.getString("isv"), row.getString("taskentity"), row.getString("taskhistoryentity")));
        assertEquals(0, svc.queryBizTaskEntityByRoute("sys").size());
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(id, "hstc_biztaskentity");
        assertEquals("Tasks", stored.getString("name"));
        // A fresh registration is its own master.
        assertEquals(id, stored.getLong("masterid"));

        assertEquals("t_hstc_task", svc.queryBizTaskTableNumberByTaskEntity("hstc_task", true));
        assertEquals("t_hstc_taskhistory", svc.queryBizTaskTableNumberByTaskEntity("hstc_taskhistory", false));
        // The flag picks the task or the history column, so asking for the task entity as a
        // history entity gives an empty string, not null.
        assertEquals("", svc.queryBizTaskTableNumberByTaskEntity("hstc_task", false));
        assertEquals("t_hstc_taskhistory", svc.queryAllDbTable().get(0).getString("taskhistorytable"));
        assertEquals("Tasks", svc.getBizApp("hstc").getString("name"));
    }

    @Test
    public void disabledOrDraftRegistrationsAreNotListed() {
        // Neither a status "A" row nor a status "C" row with enable "0" is listed.
        save("hstc_biztaskentity", "taskentity", "hstc_task", "status", "A", "enable", "1");
        save("hstc_biztaskentity", "taskentity", "hstc_task", "status", "C", "enable", "0");
        assertEquals(0, svc.queryAllDbTable().size());
    }
}
