/*
 * Handles manual check points for tasks. It reads the recorded results of a task, checks that
 * every check box on a form entry or entry array is ticked, writes check-point records for a batch
 * of tasks, and works out which configured check points apply to which bills.
 * saveTaskArtiCheckPoint writes task_articheckpointrecord in one of two ways. From a list, it
 * refreshes existing records or generates new ones from configuration; otherwise it replaces the
 * records with the form's entry rows. getArtiCheckPointByBillTypeId reads the check points
 * configured on task_taskbill_child and filters them per bill through meetCondition and
 * analysisFilter.
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.business.repository.ArticheckpointrecordRepository;

public class ArtiCheckPointService {
    private static final Log LOG = LogFactory.getLog(ArtiCheckPointService.class);

    private static class InstanceHolder {
        private static final ArtiCheckPointService INSTANCE = new ArtiCheckPointService();
    }

    public static ArtiCheckPointService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //根据taskid查询该任务的所有人工检查项
    public DynamicObjectCollection queryArticheckpointrecordByTaskid(Long taskid) {
        // The aliases articheckpointid, articheckpointname and articheckpointselected are the same
        // ones used for the rows built in getArtiCheckPointByBillTypeId.
        return ArticheckpointrecordRepository.getInstance().queryArticheckpointrecordByTaskid(taskid,
                "articheckpoint as articheckpointid,articheckpoint.name as articheckpointname,iscontented as articheckpointselected");
    }

    //查看检查项复选框是否都勾选
    public static boolean isArtiCheckPointSelected(IFormView view, IDataModel model) {
        // Rows are checked in order, and the first unticked checkboxfield shows a single error
        // notification and returns false. A missing or empty entry means there is nothing to
        // check, so it passes.
        DynamicObjectCollection entryentity = model.getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryentity)) {
            //人工检查项不存在
            return true;
        }
        for (DynamicObject entry : entryentity) {
            //人工检查项依次判断是否勾选
            if (!entry.getBoolean("checkboxfield")) {
                view.showErrorNotification(ResManager.loadKDString("人工检查项没有检查通过，请先检查通过后并勾选。", "ArtiCheckPointService_0",
                        "ssc-hstc-business", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * Array form of the same check, with no notification. A null or empty array passes, and rows
     * whose articheckpointid string is "0" are ignored. False comes from the first other row whose
     * checkboxfield is unticked.
     */
    public static boolean isArtiCheckPointSelected(DynamicObject[] entryEntity) {
        if (entryEntity == null || entryEntity.length == 0) {
            return true;
        } else {
            for (DynamicObject entry : entryEntity) {
                if (StringUtils.equals("0", entry.getString("articheckpointid"))) {
                    continue;
                }
                if (!entry.getBoolean("checkboxfield")) {
                    return false;
                }
            }
        }
        return true;
    }

    // 保存人工检查项记录
    public void saveTaskArtiCheckPoint(IDataModel model, DynamicObject[] taskDys, boolean isFromList, String operationResultType) {
        // Every exception in the save is logged and not rethrown, so the caller carries on even
        // when nothing was written.
        try {
            //key为id，value为任务对象
            Map<Long, DynamicObject> sourceTaskIdMap = Stream.of(taskDys).collect(Collectors.toMap(
                    dy -> dy.getLong("id"),
                    dy -> dy));
            // Duplicate ids in taskDys make the toMap above throw, which ends in the catch with
            // nothing saved. The ids become strings for the taskid "in" filters below.
            List<String> taskids = sourceTaskIdMap.keySet().stream().map(String::valueOf).collect(Collectors.toList());
            Date nowDate = new Date();
            // In list mode the form model is not used. Records already stored for any of the tasks
            // are refreshed and saved back. Generation from configuration happens only when none
            // of the tasks has a record yet.
            if (isFromList) {
                QFilter filter = new QFilter("taskid", QCP.in, taskids);
                DynamicObject[] articheckpointrecords = BusinessDataServiceHelper.load("task_articheckpointrecord",
                        "id,taskid,createtime",
                        new QFilter[]{filter});
                if (articheckpointrecords != null && articheckpointrecords.length > 0) {
                    for (DynamicObject articheckpointrecord : articheckpointrecords) {
                        long taskId = ObjectUtils.getLongValOfObject(articheckpointrecord.get("taskid"));
                        // taskid is reset to the id of the matching task from sourceTaskIdMap, and
                        // createtime to the shared nowDate, so every row saved in this call
                        // carries the same time.
                        articheckpointrecord.set("taskid", sourceTaskIdMap.get(taskId).get("id"));
                        articheckpointrecord.set("createtime", nowDate);
                    }
                    SaveServiceHelper.save(articheckpointrecords);
                    return;
                }
                List<DynamicObject> articheckpointlist = new ArrayList<>();
                Map<Long, List<DynamicObject>> billtypeMap =
                        Stream.of(taskDys).collect(Collectors.groupingBy(dy -> dy.getLong("billtype.id")));
                for (Map.Entry<Long, List<DynamicObject>> billtypeEntry : billtypeMap.entrySet()) {
                    Long billTypeId = billtypeEntry.getKey();
                    Map<Long, List<DynamicObject>> tasktypeidMap =
                            billtypeEntry.getValue().stream().collect(Collectors.groupingBy(dy -> dy.getLong("tasktypeid.id")));
                    for (Map.Entry<Long, List<DynamicObject>> tasktypeEntry : tasktypeidMap.entrySet()) {
                        Long taskTypeId = tasktypeEntry.getKey();
                        articheckpointlist.addAll(
                                kd.sdk.ssc.hstc.common.ArtiCheckPointService.getInstance()
                                        .genArtiCheckPointWithTaskInfos(billTypeId, taskTypeId, tasktypeEntry.getValue(), operationResultType)
                        );
                    }
                }
                SaveServiceHelper.save(articheckpointlist.toArray(new DynamicObject[]{}));
                return;
            }
            // Outside list mode the entry rows come from the form model, and without a model
            // nothing is changed, not even deleted.
            if (model == null) {
                return;
            }
            //删除这些任务的所有人工检查项记录
            QFilter filter = new QFilter("taskid", QCP.in, taskids);
            DynamicObjectCollection articheckpointrecords = QueryServiceHelper.query("task_articheckpointrecord",
                    "id as articheckpointid,articheckpoint as articheckpointname," +
                            "iscontented as articheckpointselected",
                    new QFilter[]{filter});
            if (articheckpointrecords != null && articheckpointrecords.size() > 0) {
                DeleteServiceHelper.delete("task_articheckpointrecord",
                        new QFilter[]{filter});
            }

            DynamicObjectType dt = EntityMetadataCache.getDataEntityType("task_articheckpointrecord");
            List<DynamicObject> articheckpointlist = new ArrayList<>();
            DynamicObjectCollection entryentity = model.getEntryEntity("entryentity");
            // If the form has no entry rows, the method stops after the delete and leaves these
            // tasks with no records.
            if (entryentity == null || entryentity.size() == 0) {
                return;
            }
            // Each task gets one record per entry row. Three tasks and four rows with real
            // check-point ids give twelve records, and rows whose articheckpointid is "0" are
            // skipped.
            for (DynamicObject taskHistoryDy : taskDys) {
                for (DynamicObject entry : entryentity) {
                    DynamicObject articheckpointitem = new DynamicObject(dt);
                    if (StringUtils.equals("0", entry.getString("articheckpointid"))) {
                        continue;
                    }
                    articheckpointitem.set("taskid", taskHistoryDy.getString("id"));
                    articheckpointitem.set("articheckpoint", entry.getString("articheckpointid"));
                    articheckpointitem.set("createtime", nowDate);
                    articheckpointitem.set("iscontented", entry.get("checkboxfield"));
                    articheckpointlist.add(articheckpointitem);
                }
            }
            SaveServiceHelper.save(articheckpointlist.toArray(new DynamicObject[]{}));

        } catch (Exception exception) {
            LOG.error("ArtiCheckPointService error :", exception);
        }
    }

    public Map<Long, DynamicObjectCollection> getArtiCheckPointByBillTypeId(Long billTypeId, Long taskTypeId, Collection<Long> billIds) {
        Map<Long, DynamicObjectCollection> resultMap = new HashMap<>(billIds.size());
        String entityName = "task_taskbill";
        String selectFields = "id,entryentity.childpkid as childpkid,bindbill.number as bindbillnumber";
        // billTypeId is matched against the id of the task_taskbill row, and the entry of that
        // bill for taskTypeId supplies childpkid. When no such row exists, the result is an empty
        // map.
        QFilter billTypeFilter = new QFilter("id", QCP.equals, billTypeId);
        QFilter taskTypeFilter = new QFilter("entryentity.tasktype", QCP.equals, taskTypeId);
        DynamicObject taskBillDy = QueryServiceHelper.queryOne(entityName, selectFields, new QFilter[]{billTypeFilter, taskTypeFilter});
        if (taskBillDy == null) {
            return resultMap;
        }
        Long childpkid = taskBillDy.getLong("childpkid");
        QFilter filter = new QFilter("id", QCP.equals, childpkid);
        try {
            // Only check-point entries with a non-null, non-zero articheck id are read from the
            // child configuration row childpkid.
            QFilter filter1 = QFilter.isNotNull("entryentityarticheck.articheck.id").and("entryentityarticheck.articheck.id", QCP.not_equals, 0L);
            DynamicObjectCollection articheckpointCollection = QueryServiceHelper.query("task_taskbill_child",
                    "entryentityarticheck.articheck.id as articheckpointid,entryentityarticheck.articheck.name as articheckpointname,entryentityarticheck.articheck.isselected as articheckpointselected,entryentityarticheck.checkconditionjson_tag as checkconditionjson,entryentityarticheck.checkcondition as checkcondition",
                    new QFilter[]{filter, filter1});
            if (articheckpointCollection == null || articheckpointCollection.size() == 0) {
                return resultMap;
            }

            // A check point without a checkcondition applies to every bill; otherwise
            // meetCondition keeps only the bills that satisfy its stored JSON condition. The same
            // row object is added to each matching bill's collection, and bills that match no
            // check point get no map entry.
            for (DynamicObject dyo : articheckpointCollection) {
                List<Long> matchBillIds = new ArrayList<>(billIds.size());
                if (StringUtils.isBlank(dyo.getString("checkcondition"))) {
                    matchBillIds.addAll(billIds);
                } else {
                    matchBillIds = meetCondition(taskBillDy.getString("bindbillnumber"), dyo.getString("checkconditionjson"), billIds);
                }
                for (Long billId : matchBillIds) {
                    DynamicObjectCollection collection = resultMap.get(billId);
                    if (collection == null) {
                        collection = new DynamicObjectCollection();
                    }
                    collection.add(dyo);
                    resultMap.put(billId, collection);
                }
            }
        } catch (Throwable throwable) {
            // If the query or the condition evaluation throws, the error is logged and check
            // points are read instead from the articheckpointconfig base-data field of the same
            // child row. No conditions are applied, and every bill maps to that one shared
            // collection.
            LOG.error(throwable);
            QFilter filter1 = QFilter.isNotNull("articheckpointconfig.FBasedataId");
            DynamicObjectCollection articheckpointCollection = QueryServiceHelper.query("task_taskbill_child",
                    "articheckpointconfig.FBasedataId as articheckpointid,articheckpointconfig.FBasedataId.name as articheckpointname,articheckpointconfig.FBasedataId.isselected as articheckpointselected",
                    new QFilter[]{filter, filter1});
            if (articheckpointCollection == null || articheckpointCollection.size() == 0) {
                return resultMap;
            }
            for (Long billId : billIds) {
                resultMap.put(billId, articheckpointCollection);
            }
        }
        return resultMap;
    }


    /**
     * 判断人工检查项生成时检查条件是否满足
     *
     * @param bindEntityNumber 任务列表中同步绑定的人员单据
     * @param conditionJson    人工检查条件
     * @return 满足检查条件的单据ID
     */
    private List<Long> meetCondition(String bindEntityNumber, String conditionJson, Collection<Long> billIds) {
        // The stored condition is joined to an id "in" filter on billIds and run against
        // bindEntityNumber, so only the given bills are tested. No match returns an empty list.
        QFilter qFilter = new QFilter("id", QCP.in, billIds);
        qFilter.and(analysisFilter(bindEntityNumber, conditionJson));
        DynamicObjectCollection collection = QueryServiceHelper.query(bindEntityNumber, "id", qFilter.toArray());
        if (collection == null || collection.isEmpty()) {
            return new ArrayList<>();
        }
        return collection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    private QFilter analysisFilter(String entityNumber, String conditionJson) {
        // The JSON is deserialized into a FilterCondition and compiled into a QFilter against the
        // metadata of entityNumber.
        FilterCondition filterCondition = SerializationUtils.fromJsonString(conditionJson, FilterCondition.class);
        FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityNumber), filterCondition, true);
        filterBuilder.buildFilter(false);
        return filterBuilder.getQFilter();
    }

}
