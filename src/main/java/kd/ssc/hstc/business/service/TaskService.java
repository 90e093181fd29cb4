/*
 * Serves read queries about tasks. Pending (to-do) tasks are read through TaskRepository and
 * completed ones through TaskHistoryRepository, and many methods pick between them with a
 * processTask flag. The dashboard counters all start from getCommonQFilter, which limits rows to
 * one person, an optional sscid and non-sample tasks. Each counter then adds its own pool, state
 * or completion-time condition. The ranking and cost-time methods take id-keyed aggregates from
 * the history repository and replace the ids with bill type or user records. One lazily created
 * instance is shared, and it holds no mutable state.
 */
package kd.ssc.hstc.business.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.business.repository.TaskbillRepository;
import kd.ssc.hstc.business.servicehelper.BosUserServiceHelper;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.QFilterCommonUtil;

public class TaskService {

    private static final Log LOGGER =LogFactory.getLog(TaskService.class);
    /**
     * Algo key passed to ORM.queryDataSet by queryTaskDecisionItemReDataSet.
     */
    private static final String ALGOKEY_GETDECISIONITEMID = "kd.ssc.hstc.business.service.WorkflowService.getDecisionItemId";
    private static final String ENTITY_DECISIONITEMRELATION = "task_decisionitem_re";
    /**
     * Algo key passed to ORM.queryDataSet by queryTaskDataSet, which reads task_task.
     */
    private static final String ALGOKEY_BEFOREAPPROVALVALIDATE = "kd.ssc.hstc.business.service.WorkflowService.beforeApprovalValidate";

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization runs once, so concurrent first calls get the same object.
     */
    private static class InstanceHolder {
        private static final TaskService INSTANCE = new TaskService();
    }

    public static TaskService getInstance(){
        return InstanceHolder.INSTANCE;
    }


    /**
     * Single-row lookup by id. processTask=true reads the to-do task and false reads the history
     * record with the given id.
     */
    public DynamicObject queryTaskData(long taskId, String selectProperties, boolean processTask){
        if(processTask){
            return TaskRepository.getInstance().queryTaskData(taskId,selectProperties);
        }else {
            return TaskHistoryRepository.getInstance().queryTaskHistoryData(taskId,selectProperties);
        }
    }

    /**
     * Passes a null order-by to both repositories, so rows come back in no requested order.
     */
    public DynamicObjectCollection queryTaskData(QFilter[] filters, String selectProperties, boolean processTask){
        if(processTask){
            return TaskRepository.getInstance().queryTaskData(selectProperties,filters,null);
        }else {
            return TaskHistoryRepository.getInstance().queryTaskHistoryData(selectProperties,filters,null);
        }
    }

    /**
     * 查询任务是否已作废
     * @param taskId 任务ID
     * @return 是否已作废
     */
    public boolean isCancelState(Long taskId){
        // The history row is matched on sourcetaskid, so taskId is the id the task had while
        // pending. No history row means false.
        QFilter qFilter=new QFilter("sourcetaskid", "=", taskId);
        DynamicObject taskHistoryDy=TaskHistoryRepository.getInstance().queryTaskHistoryData("state",new QFilter[]{qFilter});
        return taskHistoryDy!=null&&StringUtils.equals(TaskStateEnum.CANCEL.getValue(),taskHistoryDy.getString("state"));
    }

    /**
     * 查询任务 审批界面展示需要的字段
     * @param taskId 任务ID
     * @param processTask 是否待办任务 true=待办任务 false=已办任务
     */
    public DynamicObject queryTaskDataForShowTaskApprove(Long taskId,boolean processTask){
        // pendingopinions.fbasedataid is aliased to pendingopinions so callers read the
        // multi-select ids under that plain name.
        String selectFields="id, sscid, sscid.id, sourcetaskid, billid, billnumber, pooltype, state, tasktypeid.id, personid.id, " +
                "imagenumber,billtype.id, billtype.isembed, billtype.bindbill.number, billtype.bindform.number, billtype.isstoredindb," +
                "bizdata_tag, innermsg, apprevalmessage, decisionitem, qualitysamplelibrary.id, reformperson.id," +
                "unpassreasondesc, pendingopinion,pendingopinions.fbasedataid as pendingopinions, rescanopinion";
        // approveop and unpassreasondata are added only for pending tasks. The history branch
        // selects the base list alone.
        if(processTask){
            selectFields=selectFields+", approveop, unpassreasondata";
        }
        return this.queryTaskData(taskId,selectFields,processTask);
    }

    /**
     * 查询任务 实际业务单据功能需要的字段
     * @param taskId 任务ID
     * @param processTask 是否待办任务 true=待办任务 false=已办任务
     */
    public DynamicObject queryTaskDataForRealBill(Long taskId, boolean processTask){
        return TaskService.getInstance().queryTaskData(taskId,"procinstid,billtype.externalerp.number,billlongid,tasktypeid.id,tasktypeid.qualityjudge,billtype.id",processTask);
    }

    /**
     * Loads the fields queryRealBillId(DynamicObject) needs, then resolves the id from them.
     */
    public String queryRealBillId(Long taskId, boolean processTask){
        DynamicObject taskDy=this.queryTaskDataForRealBill(taskId,processTask);
        return this.queryRealBillId(taskDy);
    }

    /**
     * 根据参考单据与原始单据的关系，重新取出实际业务单据
     * @param taskDy 任务信息dy
     * @return 实际业务单据ID
     */
    public String queryRealBillId(DynamicObject taskDy){
        // Default result: the task's own billlongid, returned unchanged unless the branch below
        // finds a replacement.
        Long realbillid=taskDy.getLong("billlongid");
        String qualityjudge=taskDy.getString("tasktypeid.qualityjudge");
        // Only qualityjudge "4" tries a lookup. Any other value, including null, returns
        // billlongid as is.
        if(StringUtils.equals(qualityjudge,"4")){
            //是参考单据
            long billtypeid=taskDy.getLong("billtype.id");
            // The bill type's config supplies the bound entity number and the name of a field on
            // that entity that holds the real bill id.
            DynamicObject taskbillDy=TaskbillRepository.getInstance().queryTaskbillData(billtypeid,"bindbill.number,taskpool.realbillnumber");
            Long billlongid=taskDy.getLong("billlongid");
            String entityNumber=taskbillDy.getString("bindbill.number");
            String realbillnumber=taskbillDy.getString("taskpool.realbillnumber");
            TaskService.LOGGER.info("realbillnumber value is :{}",realbillnumber);
            // An empty realbillnumber skips the lookup and keeps billlongid.
            if(StringUtils.isNotEmpty(realbillnumber)){
                // The field's metadata type decides below whether the queried value is used.
                DynamicProperty property=MetadataServiceHelper.getDataEntityType(entityNumber).getProperty(realbillnumber);
                DynamicObject billDy = QueryServiceHelper.queryOne(entityNumber,realbillnumber, new QFilter[]{QFilterCommonUtil.idFilter(billlongid)});
                // A value is taken only when the bound bill row exists and the field is a
                // BasedataProp or LongProp. Example: billlongid 100, and the row's field reads
                // 200, so the method returns "200". Otherwise it returns "100".
                if(billDy!=null&&property instanceof BasedataProp){
                    realbillid=billDy.getLong(realbillnumber);
                }else if(billDy!=null&&property instanceof LongProp){
                    realbillid=billDy.getLong(realbillnumber);
                }else{
                    TaskService.LOGGER.info("realbillnumber property is not BasedataProp or LongProp :{}",property.getClass().getSimpleName());
                }
            }
        }
        // Returned as a string, so callers get the id in decimal text.
        return String.valueOf(realbillid);
    }

    /**
     * 获取任务
     * @param selectProperties selectProperties
     * @param filters filters
     * @return DynamicObjects
     */
    public DynamicObject[] queryTask(String selectProperties, QFilter[] filters){
        // Log tag is shared with queryTaskHistory and queryCollTask, so the three calls log
        // identically.
        LOGGER.info("TaskQueryService_getTask, selectProperties={}", selectProperties);
        return TaskRepository.getInstance().queryTaskData(selectProperties,filters);
    }

    public DynamicObject[] queryTaskHistory(String selectProperties, QFilter[] filters){
        LOGGER.info("TaskQueryService_getTask, selectProperties={}", selectProperties);
        return TaskHistoryRepository.getInstance().queryTaskHistory(selectProperties,filters);
    }

    /**
     * 获取任务
     * @param selectProperties selectProperties
     * @param filters filters
     * @return DynamicObjectCollection
     */
    public DynamicObjectCollection queryCollTask(String selectProperties, QFilter[] filters, String orderBy){
        LOGGER.info("TaskQueryService_getTask, selectProperties={}", selectProperties);
        return TaskRepository.getInstance().queryTaskData(selectProperties,filters,orderBy);
    }

    /**
     * 获取任务
     * @param id 任务ID
     * @return DynamicObject
     */
    public DynamicObject queryTaskById(String selectProperties, long id, boolean processTask){
        // An empty selectProperties falls back to the standard field list. That list has no
        // pendingopinions or sscid.id, unlike queryTaskDataForShowTaskApprove.
        if (StringUtils.isEmpty(selectProperties)) {
            selectProperties = "id, sscid, sourcetaskid, billid, billnumber, pooltype, state, tasktypeid.id, personid.id, " +
                    "imagenumber,billtype.id, billtype.isembed, billtype.bindbill.number, billtype.bindform.number, billtype.isstoredindb," +
                    "bizdata_tag, innermsg, apprevalmessage, decisionitem, qualitysamplelibrary.id, reformperson.id," +
                    "unpassreasondesc, pendingopinion, rescanopinion";
        }

        // The two pending-only fields are appended even to a caller-supplied list.
        if(processTask){
            selectProperties=selectProperties+", approveop, unpassreasondata";
            return TaskRepository.getInstance().queryTaskData(id,selectProperties);
        }else{
            return TaskHistoryRepository.getInstance().queryTaskHistoryData(id,selectProperties);
        }

    }

    /**
     * 获取历史任务
     * @param historyTaskId 历史任务ID
     * @return DynamicObject
     */
    public DynamicObject queryTaskHistory(long historyTaskId, String selectProperties){
        // Same default field list as queryTaskById when selectProperties is empty.
        if (StringUtils.isEmpty(selectProperties)) {
            selectProperties = "id, sscid, sourcetaskid, billid, billnumber, pooltype, state, tasktypeid.id, personid.id, " +
                    "imagenumber,billtype.id, billtype.isembed, billtype.bindbill.number, billtype.bindform.number, billtype.isstoredindb," +
                    "bizdata_tag, innermsg, apprevalmessage, decisionitem, qualitysamplelibrary.id, reformperson.id," +
                    "unpassreasondesc, pendingopinion, rescanopinion";
        }
        // Matched through sourceTaskIdFilter rather than an id filter, unlike the history branch
        // of queryTaskById.
        QFilter idFilter =QFilterCommonUtil.sourceTaskIdFilter(historyTaskId);
        return TaskHistoryRepository.getInstance().queryTaskHistoryData(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 获取任务
     * @param id 任务ID
     * @return DynamicObject
     */
    public DynamicObject getTaskById(String selectProperties, long id,boolean processTask){
        // Same default field list as queryTaskById when selectProperties is empty.
        if (StringUtils.isEmpty(selectProperties)) {
            selectProperties = "id, sscid, sourcetaskid, billid, billnumber, pooltype, state, tasktypeid.id, personid.id, " +
                    "imagenumber,billtype.id, billtype.isembed, billtype.bindbill.number, billtype.bindform.number, billtype.isstoredindb," +
                    "bizdata_tag, innermsg, apprevalmessage, decisionitem, qualitysamplelibrary.id, reformperson.id," +
                    "unpassreasondesc, pendingopinion, rescanopinion";
        }
        // Loads through BusinessDataServiceHelper.loadSingle instead of the repositories. The
        // entity name is picked by the flag and both entities are matched on their own id column.
        String entityName = "task_taskhistory";
        if(processTask){
            entityName = "task_task";
            selectProperties=selectProperties+", approveop, unpassreasondata";
        }
        QFilter idFilter = new QFilter("id", "=", id);

        return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, new QFilter[]{ idFilter });
    }

    /**
     * 获取历史任务
     * @param taskId 源任务ID
     * @return DynamicObject
     */
    public DynamicObject getTaskHistory(long taskId, String selectProperties){
        if (StringUtils.isEmpty(selectProperties)) {
            selectProperties = "id, sscid, sourcetaskid, billid, billnumber, pooltype, state, tasktypeid.id, personid.id, " +
                    "imagenumber,billtype.id, billtype.isembed, billtype.bindbill.number, billtype.bindform.number, billtype.isstoredindb," +
                    "bizdata_tag, innermsg, apprevalmessage, decisionitem, qualitysamplelibrary.id, reformperson.id," +
                    "unpassreasondesc, pendingopinion, rescanopinion";
        }
        String entityName = "task_taskhistory";
        // Matched on sourcetaskid, so taskId is the pending-task id rather than the history row's
        // id.
        QFilter idFilter = new QFilter("sourcetaskid", "=", taskId);
        return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, new QFilter[]{ idFilter });
    }

    /**
     * Builds personid = userId, plus sscid = sscId unless sscId is 0, plus qualitysamplelibrary =
     * 0. Example: sscId 0 and user 5 give only personid=5 and qualitysamplelibrary=0, covering all
     * sscids.
     */
    public QFilter getCommonQFilter(long sscId, long userId){
        //过滤条件
        QFilter qFilter=new QFilter("personid", "=", userId);
        if(sscId!=0) {
            qFilter.and(new QFilter("sscid", "=", sscId));
        }
        //过滤出非样票抽检任务
        qFilter.and(new QFilter("qualitysamplelibrary", "=", 0L));
        return qFilter;
    }
    /**
     * 待处理
     * @return Count
     */
    public int countTaskWaitdeal(long sscId){
        //过滤条件
        QFilter qFilter=this.getCommonQFilter(sscId, RequestContext.getOrCreate().getCurrUserId());
        //过滤出待处理任务
        qFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));
        // Counts only the to-do entity. Each counter builds a fresh filter, because QFilter.and
        // changes the filter it is called on.
        return TaskRepository.getInstance().countTask(new QFilter[]{qFilter});
    }

    /**
     * 待处理中超期
     * @return Count
     */
    public int countTaskOuttime(long sscId){
        //过滤条件
        QFilter qFilter=this.getCommonQFilter(sscId, RequestContext.getOrCreate().getCurrUserId());
        //过滤到待处理
        qFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));
        //过滤出超期的任务
        qFilter.and(new QFilter("expirestate", "=", "2"));
        return TaskRepository.getInstance().countTask(new QFilter[]{qFilter});
    }

    /**
     * 待处理 中搁置
     * @return Count
     */
    public int countTaskPending(long sscId){
        //过滤条件
        QFilter qFilter=this.getCommonQFilter(sscId, RequestContext.getOrCreate().getCurrUserId());
        //过滤到待处理
        qFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));
        //过滤出搁置中任务
        qFilter.and(new QFilter("state", "=", TaskStateEnum.PAUSE.getValue()));
        return TaskRepository.getInstance().countTask(new QFilter[]{qFilter});
    }

    /**
     * 当日办结
     * @return Count
     */
    public int countTaskTodaydone(long sscId){
        //过滤条件
        QFilter qFilter=this.getCommonQFilter(sscId, RequestContext.getOrCreate().getCurrUserId());
        //过滤到已办
        qFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue()));
        //过滤当日办结
        Date today= DateUtils.getTodayTruncate();
        // Half-open interval [today 00:00, tomorrow 00:00), so a task completed exactly at
        // midnight counts for the new day only.
        Date tomorrow= DateUtils.addDay(today,1);
        QFilter timeFilter=new QFilter("completetime", ">=", today);
        timeFilter.and("completetime","<", tomorrow);
        // The two filters are passed as separate array entries, and the history repository
        // receives both.
        return TaskHistoryRepository.getInstance().countTaskHistory(new QFilter[]{qFilter,timeFilter});
    }

    /**
     * 昨日办结
     * @return Count
     */
    public int countTaskLastdaydone(long sscId){
        //过滤条件
        QFilter qFilter=this.getCommonQFilter(sscId, RequestContext.getOrCreate().getCurrUserId());
        //过滤到已办
        qFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue()));
        //过滤昨日办结
        Date today= DateUtils.getTodayTruncate();
        // Yesterday's window is [yesterday 00:00, today 00:00), the day before the window in
        // countTaskTodaydone.
        Date lastday= DateUtils.addDay(today,-1);
        QFilter timeFilter=new QFilter("completetime", ">=", lastday);
        timeFilter.and("completetime","<", today);
        return TaskHistoryRepository.getInstance().countTaskHistory(new QFilter[]{qFilter,timeFilter});
    }

    /**
     * Reads task_task as a DataSet with caller-chosen fields and filters, with no ordering.
     */
    public DataSet queryTaskDataSet(String selectProperties, QFilter[] idFilters){
        ORM orm = ORM.create();
        return orm.queryDataSet(TaskService.ALGOKEY_BEFOREAPPROVALVALIDATE, "task_task" , selectProperties, idFilters);
    }

    /**
     * Same DataSet query against the task_decisionitem_re entity.
     */
    public DataSet queryTaskDecisionItemReDataSet(String selectProperties, QFilter[] idFilters){
        ORM orm = ORM.create();
        return orm.queryDataSet(TaskService.ALGOKEY_GETDECISIONITEMID, TaskService.ENTITY_DECISIONITEMRELATION , selectProperties, idFilters);
    }

    /**
     * 根据不同单据类型统计其花费时长
     * @param filter 查询过滤条件
     * @param ifShowForLeader true=查看下级时间，否则，show自己
     * @return 按照单据类型分组的花费时长数组
     */
    public Tuple<String, BigDecimal>[] queryCostTimeByBillType(QFilter filter, boolean ifShowForLeader){
        // Each tuple pairs a bill type id (item1) with its cost time (item2), in the order the
        // repository returns them.
        List<Tuple<Long, BigDecimal>> costTimeList = TaskHistoryRepository.getInstance().queryCostTimeByBillType(new QFilter[]{ filter }, ifShowForLeader);
        List<Long> billtypeIds = costTimeList.stream().map(data -> data.item1).collect(Collectors.toList());
        // Bill type names are fetched in one batch and keyed by id for the loop below.
        Map<Long, DynamicObject> billtypeMap = TaskbillRepository.getInstance().queryTaskbillDatas(billtypeIds, "id,name");
        // The array has one slot per aggregate row. A slot stays null when its bill type id has no
        // entry in billtypeMap, so callers must skip nulls.
        Tuple<String, BigDecimal>[] tupleArr = new Tuple[costTimeList.size()];
        for (int i = 0; i < costTimeList.size(); i++) {
            Tuple<Long, BigDecimal> tuple = costTimeList.get(i);
            DynamicObject billtype = billtypeMap.get(tuple.item1);
            if(billtype != null){
                tupleArr[i] = Tuple.create(billtype.getString("name"), tuple.item2);
            }
        }
        return tupleArr;
    }

    /**
     * 根据条件查询用户任务数量，并按照任务数量排序后返回
     * @param filters 查询过滤条件
     * @param ifOrderDesc true=降序，否则升序
     * @param userIdList 所有下级ID
     * @return 任务数量排名List，其中key=用户信息,value=任务数量
     */
    public List<Tuple<DynamicObject, BigDecimal>> queryRankTaskAmount(QFilter[] filters, boolean ifOrderDesc,List<Long> userIdList){
        // Capacity is sized from userIdList, since the result may include every listed user.
        List<Tuple<DynamicObject, BigDecimal>> nameAmountList = new ArrayList<>(userIdList.size());
        // Ranked (personId, amount) pairs, already sorted by the repository in the requested
        // direction.
        List<Tuple<Long, BigDecimal>> idAmountList = TaskHistoryRepository.getInstance().queryRankTaskAmount(filters, ifOrderDesc);
        Map<Long, DynamicObject> personInfoMap;
        if(CollectionUtils.isNotEmpty(idAmountList)){
            List<Long> personIds = idAmountList.stream().map(data -> data.item1).collect(Collectors.toList());
            // Listed users are added to the name lookup so those with no ranked row can still be
            // appended with zero.
            personIds.addAll(userIdList);
            personInfoMap = BosUserServiceHelper.queryBosUserInfos(personIds, "name");
            for (Tuple<Long, BigDecimal> tuple : idAmountList) {
                Long personId = tuple.item1;
                DynamicObject personInfo = personInfoMap.get(personId);
                if(personInfo != null){
                    nameAmountList.add(Tuple.create(personInfo, tuple.item2));
                }
                // Removing each ranked id leaves in the map only the users still to be added with
                // a zero amount. Ranked ids whose user record was missing are skipped.
                personInfoMap.remove(personId);
            }
        }else{
            personInfoMap = BosUserServiceHelper.queryBosUserInfos(userIdList, "name");
        }

        // Zero rows follow all ranked rows, in the map's iteration order. Example: ranked
        // [(7,5),(9,3)] and userIdList [7,8] give 7→5, 9→3, 8→0.
        for(DynamicObject personInfo : personInfoMap.values()){
            nameAmountList.add(Tuple.create(personInfo,BigDecimal.ZERO));
        }
        return nameAmountList;
    }

    /**
     * 根据条件查询用户效率关键指标排名，并按照指标数量排序后返回
     * @param filters 查询过滤条件
     * @param ifOrderDesc true=降序，否则升序
     * @param ifShowForLeader true=查看下级时间，否则，show自己
     * @param userIdList 所有下级ID
     * @return 任务效率关键指标排名List，其中key=用户信息,value=指标数量
     */
    public List<Tuple<DynamicObject, BigDecimal>> queryRankTaskEfficiency(QFilter[] filters, boolean ifOrderDesc, boolean ifShowForLeader,List<Long> userIdList){
        // Unlike queryRankTaskAmount, users without a ranked row are never added. userIdList only
        // sizes the list and widens the name lookup.
        List<Tuple<DynamicObject, BigDecimal>> nameEfficiencyList = new ArrayList<>(userIdList.size());
        List<Tuple<Long, BigDecimal>> idEfficiencyList = TaskHistoryRepository.getInstance().queryRankTaskEfficiency(filters, ifOrderDesc, ifShowForLeader);
        if(CollectionUtils.isNotEmpty(idEfficiencyList)){
            List<Long> personIds = idEfficiencyList.stream().map(data -> data.item1).collect(Collectors.toList());
            personIds.addAll(userIdList);
            Map<Long, DynamicObject> personInfoMap = BosUserServiceHelper.queryBosUserInfos(personIds, "name");
            for (Tuple<Long, BigDecimal> tuple : idEfficiencyList) {
                Long personId = tuple.item1;
                DynamicObject personInfo = personInfoMap.get(personId);
                if(personInfo != null){
                    nameEfficiencyList.add(Tuple.create(personInfo, tuple.item2));
                }
                // The removal has no effect on the result, since personInfoMap is local to this
                // branch and never read afterwards.
                personInfoMap.remove(personId);
            }
        }
        return nameEfficiencyList;
    }


    /**
     * 根据任务ID查询该任务是否是当前用户的任务
     * @param taskId 任务ID
     * @return true=是当前用户的任务，否则不是
     */
    public boolean checkIfForCurrentPerson(Long taskId){
        // The map holds only mismatches, so true means no mismatch was found. An id with no
        // pending task row also yields true.
        Map<Long, Boolean> resultMap = checkIfForCurrentPerson(Lists.newArrayList(taskId));
        if(resultMap != null && !resultMap.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * 根据任务ID查询该任务是否是当前用户的任务
     * @param taskIds 任务ID列表
     * @return Map<Long, Boolean>, key=任务ID，value=false，表示不是当前用户登录的任务
     */
    public Map<Long, Boolean> checkIfForCurrentPerson(Collection<Long> taskIds){
        Map<Long, Boolean> resultMap = new HashMap<>();
        long currentUserId = RequestContext.getOrCreate().getCurrUserId();
        // One query for all ids, reading the owner of each pending task.
        QFilter qFilter = new QFilter("id","in",taskIds);
        DynamicObject[] taskInfos = TaskRepository.getInstance().queryTaskData("id,personid", new QFilter[]{qFilter});
        for(DynamicObject taskInfo : taskInfos){
            // get returns the raw personid value, which ObjectUtils converts to a long for the
            // comparison.
            long personid = ObjectUtils.getLongValOfObject(taskInfo.get("personid"));
            // Only tasks owned by someone else are recorded, with value false. Matching and
            // missing ids are absent from the map.
            if(personid != currentUserId){
                resultMap.put(taskInfo.getLong("id"), false);
            }
        }
        return resultMap;
    }


    /**
     * 验证当前用户的任务是否都处于 待处理 状态
     * @param formView formView
     * @return true=都处于待处理状态，否则false
     */
    public boolean opValidateTaskIsHandlingState(IFormView formView, List<Long> taskIds){
        // A null or empty list fails without showing a notification.
        if (taskIds==null || taskIds.size()==0){
            return false;
        }
        // Only tasks that exist, are pending and belong to the current user come back.
        DynamicObject[] tasks = TaskService.getInstance().queryTask("state", new QFilter[]{
                new QFilter("id", "in",taskIds),
                new QFilter("personid", "=", RequestContext.getOrCreate().getCurrUserId())
        });
        // A length mismatch means some id is missing, belongs to another user or is repeated in
        // taskIds. One notification is shown and the check fails.
        if (taskIds.size() != tasks.length){
            formView.showTipNotification(ResManager.loadKDString("当前任务状态已变化，不能进行该操作","TaskService_0","ssc-hstc-business",new Object[0]));
            return false;
        }
        for (DynamicObject task : tasks){
            String state = task.getString("state");
            // 任务状态不是 待处理
            if (!state.equals(TaskStateEnum.TO_BE_AUDIT.getValue())){
                TaskStateEnum taskStateEnum = TaskStateEnum.getTaskState(state);
                formView.showTipNotification(String.format(ResManager.loadKDString("%1$s任务不允许该操作","TaskService_1","ssc-hstc-business",new Object[0]),
                        Optional.ofNullable(taskStateEnum).map(TaskStateEnum::getName).orElse("")));
                return false;
            }
        }

        return true;
    }

}
