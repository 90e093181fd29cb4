/*
 * Records, for each business app, which task table and task history table it owns and which
 * database route they live on, and looks those records up again in the hstc_biztaskentity entity.
 * saveBizTaskEntity builds one record from a task entity type, its history entity type and the app
 * found by getBizApp. The query methods then find records by route, map a task or history entity
 * code to its physical table name, or list every record whose status and enable values mark it as
 * usable. One shared instance is handed out by getInstance.
 */
package kd.ssc.hstc.business.taskdatasync;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BizTaskEntityService {
    private static final Log LOGGER = LogFactory.getLog(BizTaskEntityService.class);
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    private static final String HSTC_BIZTASKENTITY = "hstc_biztaskentity";


    /**
     * The JVM initialises this holder class only on the first getInstance call, so the single
     * instance is created lazily and exactly once even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final BizTaskEntityService INSTANCE = new BizTaskEntityService();
    }

    public static BizTaskEntityService getInstance() {
        return BizTaskEntityService.InstanceHolder.INSTANCE;
    }

    /**
     * Returns the registry rows for one route key, ordered by createtime so the oldest
     * registration comes first.
     */
    public DynamicObjectCollection queryBizTaskEntityByRoute(String dbRouteKey) {

        return QueryServiceHelper.query(HSTC_BIZTASKENTITY,
                "id,bizcloud,number,dbroute,isv,taskentity,taskhistoryentity",
                new QFilter[]{new QFilter("dbroute", "=", dbRouteKey)}, "createtime");
    }

    /**
     * Takes the record's number and name from the business app of the task entity, and its table
     * codes and names from the two entity types. It returns the new generated id.
     */
    public Long saveBizTaskEntity(MainEntityType taskEntityType, MainEntityType taskHisEntityType) {
        String number = taskEntityType.getBizAppNumber();
        // 单据编码取任务表应用的编码
        DynamicObject bizDy = getBizApp(number);
        String name = bizDy.getString("name");
        // Reads the cloud number through the bizcloud reference that getBizApp selected and stores
        // it in the bizcloud field.
        String bizcloud = bizDy.getString("bizcloud.number");//云
        String isv = bizDy.getString("isv"); // ISV
        String dbRoute = taskEntityType.getDBRouteKey(); // 多库路由
        String taskentity = taskEntityType.getExtendName(); // 任务表编码
        String tasktable = taskEntityType.getAlias(); // 任务表名
        String taskhistoryentity = taskHisEntityType.getExtendName(); // 任务历史表编码
        String taskhistorytable = taskHisEntityType.getAlias(); // 任务历史表名称
        // The same generated id is written to both id and masterid, so each new record is its own
        // master.
        Long id = ID.genLongId();
        DynamicObject saveDy = BusinessDataServiceHelper.newDynamicObject(HSTC_BIZTASKENTITY);
        saveDy.set("id", id);
        saveDy.set("number", number);
        saveDy.set("name", name);
        saveDy.set("bizcloud", bizcloud);
        saveDy.set("isv", isv);
        saveDy.set("dbroute",dbRoute);
        saveDy.set("taskentity",taskentity);
        saveDy.set("tasktable", tasktable);
        saveDy.set("taskhistoryentity",taskhistoryentity);
        saveDy.set("taskhistorytable", taskhistorytable);
        // These status and enable values are the ones queryAllDbTable filters on, so a record
        // saved here shows up there at once.
        saveDy.set("status", "C");
        saveDy.set("creator", RequestContext.get().getCurrUserId());
        saveDy.set("modifier", RequestContext.get().getCurrUserId());
        saveDy.set("enable", "1");
        saveDy.set("masterid", id);
        SaveServiceHelper.save(new DynamicObject[]{saveDy});
        return saveDy.getLong("id");
    }

    /**
     * Finds the business app by its number; the select list has to include name, isv and
     * bizcloud.number because saveBizTaskEntity reads them.
     */
    public DynamicObject getBizApp(String number) {
        return QueryServiceHelper.queryOne(BOS_DEVPORTAL_BIZAPP, "id,number,name,bizcloud.id,bizcloud.number," +
                        "isv,dbroute", new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * @param taskEntityNumber 任务表或任务历史表编码
     * @param isProcessing 处理中or历史
     * @return 任务表or任务历史表表名
     */
    public String queryBizTaskTableNumberByTaskEntity(String taskEntityNumber,boolean isProcessing) {
        // The flag picks the column pair: true matches taskentity and returns tasktable, while
        // false matches taskhistoryentity and returns taskhistorytable.
        QFilter qFilter = new QFilter(isProcessing?"taskentity":"taskhistoryentity", "=", taskEntityNumber);
        String selectProperties = isProcessing?"tasktable":"taskhistorytable";
        DynamicObjectCollection tableDyColl = QueryServiceHelper.query(HSTC_BIZTASKENTITY,
                selectProperties, new QFilter[]{qFilter});
        // With no match the result is an empty string rather than null. With several matches the
        // first row returned wins, and no sort order is given.
        if (tableDyColl.isEmpty()) {
            return "";
        }
        return tableDyColl.get(0).getString(selectProperties);
    }

    public DynamicObjectCollection queryAllDbTable() {
        return QueryServiceHelper.query(HSTC_BIZTASKENTITY, "dbroute,taskentity,tasktable,taskhistoryentity,taskhistorytable",
                new QFilter[]{new QFilter("status", "=", "C"),new QFilter("enable", "=", "1")});
    }

}
