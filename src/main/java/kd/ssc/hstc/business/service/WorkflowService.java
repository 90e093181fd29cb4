/*
 * Workflow helpers for shared-service tasks. They answer whether circulation is closed for a live
 * or historical task, open a bill's flowchart, list enabled pending reasons and join their names,
 * derive selectable decision items and the default approval opinion, and keep the newest approval
 * record per activity. getTaskBillInfo is the shared first step: getDecisionItemId and
 * processDefaultOpinion both collect distinct bill type, task type and center ids from task rows,
 * then filter other tables on them. No method keeps state between calls.
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.ssc.hstc.business.repository.TaskPendingReasonRepository;

public class WorkflowService {

    private static final Log LOG = LogFactory.getLog(WorkflowService.class);

    private static class InstanceHolder {
        private static final WorkflowService INSTANCE = new WorkflowService();
    }

    public static WorkflowService getInstance() {
        return WorkflowService.InstanceHolder.INSTANCE;
    }

    /**
     * 正则
     */
    public static final Pattern REGEX_PATTERN = Pattern.compile("\"circulate\":\"(.*?)\"");

    /**
     * Columns read by getTaskBillInfo; its rows are accessed as billtype, tasktypeid and sscid.
     */
    private static final String FIELD_TASK = "id, billtype, tasktypeid,sscid";

    /**
     * Returns true when circulation is closed. For a live task, the control JSON's circulate entry
     * is negated. Boolean.parseBoolean gives false for null or any text other than "true" (case
     * ignored), so a missing key also counts as closed.
     */
    public boolean isCloseCirculate(Long taskId, boolean isHisTask) {
        TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(taskId);

        if (taskInfo != null && StringUtils.isNotBlank(taskInfo.getControl())) {
            Map<String, Object> map = SerializationUtils.fromJsonString(taskInfo.getControl(), Map.class);
            String circulate = (String) map.get("circulate");
            return !Boolean.parseBoolean(circulate);
        }
        // The live task was not found and the caller says it is historical, so control is read
        // from the wf_hitaskinst table instead.
        if (taskInfo == null && isHisTask) {

            DynamicObject[] control = BusinessDataServiceHelper.load("wf_hitaskinst", "control",
                    new QFilter[]{new QFilter("id", "=", taskId)});

            String circulate = null;
            // If several rows come back, the last row's control wins. No rows leaves circulate
            // null.
            for (DynamicObject controlValue : control) {
                circulate = (String) controlValue.get("control");
            }

            // Defaulting to "false" means empty control text, or text without a quoted circulate
            // value, is treated as closed.
            String circulateResult = "false";
            if (StringUtils.isNotEmpty(circulate)) {
                // The history control is scanned as raw text rather than parsed. The pattern
                // captures a quoted circulate value non-greedily, e.g. "circulate":"true" gives
                // true and the method returns false.
                Matcher matcher = REGEX_PATTERN.matcher(circulate);
                if (matcher.find()) {
                    circulateResult = matcher.group(1);
                }
            }
            // Only the exact text "false" counts as closed here.
            return "false".equals(circulateResult);
        }
        // Reached when the task is not found and isHisTask is false.
        return true;
    }

    /**
     * 流程图查看
     */
    public void viewFlowchart(String pageId, Object billId) {
        WorkflowServiceHelper.viewFlowchart(pageId, billId);
    }

    /**
     * 获取启用的挂起原因id
     */
    public Set<Long> getPendingIdBybilltypeAndTasktype() {
        // A set so repeated ids collapse to one.
        Set<Long> set = new HashSet<>(16);
        String selectField = "id";
        // enable is matched as the string "1".
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObjectCollection collection = TaskPendingReasonRepository.getInstance().getPendingReason(selectField, new QFilter[]{enableFilter});
        for (int i = 0, len = collection.size(); i < len; i++) {
            set.add(collection.get(i).getLong("id"));
        }
        return set;
    }

    /**
     * 挂起原因名称转换为字符串
     */
    public <T> String transformPending(List<T> withdrawalIDList) {
        // Names are joined with ';' in the order the repository returns them, e.g. A, B, C gives
        // "A;B;C". A null or empty result gives "".
        QFilter idFilter = new QFilter("id", "in", withdrawalIDList);
        QFilter[] filters = {idFilter};
        DynamicObjectCollection collection = TaskPendingReasonRepository.getInstance().getPendingReason("id,name", filters);
        StringBuilder withdrawalStr = new StringBuilder();
        if (collection == null || collection.isEmpty()) {
            return withdrawalStr.toString();
        }
        // The first name goes in without a separator so the result has no leading ';'.
        withdrawalStr.append(collection.get(0).getString("name"));
        for (int i = 1, len = collection.size(); i < len; i++) {
            withdrawalStr.append(';').append(collection.get(i).getString("name"));
        }
        return withdrawalStr.toString();
    }

    /**
     * 功能描述： 根据业务单据的taskid获取可选的决策项id
     *
     * @param taskIds 任务id集合
     * @return java.util.List<java.lang.Long>
     */
    public static List<Long> getDecisionItemId(List<Long> taskIds) {
        // Null or empty input returns an empty list without touching getTaskBillInfo, which would
        // yield no keys for an empty list.
        List<Long> ret = new ArrayList<>();
        if (taskIds == null || taskIds.size() == 0) {
            return ret;
        }
        // Each filter below is a separate "in" list, so a decision item qualifies if it matches
        // any bill type, any task type and any center among the tasks, not necessarily all from
        // the same task.
        Map<String, List<Long>> taskInfoMap = getTaskBillInfo(taskIds);
        List<Long> billTypeList = taskInfoMap.get("billtype");
        List<Long> taskTypeList = taskInfoMap.get("tasktypeid");
        List<Long> sscidList = taskInfoMap.get("sscid");

        QFilter billTypeFilter = new QFilter("billtypeid", "in", billTypeList);
        QFilter taskTypeFilter = new QFilter("tasktypeid", "in", taskTypeList);
        QFilter sscidFilter = new QFilter("ssccenter", "in", sscidList);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter filter = billTypeFilter.and(taskTypeFilter).and(sscidFilter).and(enableFilter);
        //查询匹配且启用的决策项
        try (DataSet dsDecision = TaskService.getInstance().queryTaskDecisionItemReDataSet("decisionitem", filter.toArray())) {
            // The DataSet is closed by try-with-resources. contains keeps each decision item once,
            // in first-seen order.
            for (Row item : dsDecision) {
                Long decisionitem = item.getLong("decisionitem");
                if (!ret.contains(decisionitem)) {
                    ret.add(decisionitem);
                }
            }
        }
        return ret;
    }

    /**
     * 功能描述： 根据taskId集合获取单据类型ID集合、任务类型ID集合、共享中心ID集合
     *
     * @param taskIds 任务id集合
     * @return java.util.Map<java.lang.String, java.util.List<java.lang.Long>>
     */
    public static Map<String, List<Long>> getTaskBillInfo(List<Long> taskIds) {
        // taskIds must not be null. An empty list returns a map with no keys, so get on it yields
        // null.
        Map<String, List<Long>> retMap = new HashMap<>();
        if (taskIds.size() == 0) {
            return retMap;
        }
        QFilter idFilter = new QFilter("id", "in", taskIds);
        List<Long> billTypeList = new ArrayList<>();
        List<Long> taskTypeList = new ArrayList<>();
        List<Long> sscList = new ArrayList<>();
        try (DataSet dsTask = TaskService.getInstance().queryTaskDataSet(FIELD_TASK, new QFilter[]{idFilter})) {
            // Reassigned on every row; declaring them outside the loop carries no value between
            // rows.
            Long billType = 0L;
            Long taskType = 0L;
            for (Row item : dsTask) {
                billType = item.getLong("billtype");
                taskType = item.getLong("tasktypeid");
                Long sscid = item.getLong("sscid");

                // Each list keeps distinct ids in first-seen order, e.g. rows (b1,t1,s1) and
                // (b1,t2,s1) give billtype [b1], tasktypeid [t1,t2], sscid [s1].
                if (!billTypeList.contains(billType)) {
                    billTypeList.add(billType);
                }
                if (!taskTypeList.contains(taskType)) {
                    taskTypeList.add(taskType);
                }
                if (!sscList.contains(sscid)) {
                    sscList.add(sscid);
                }
            }
        }
        // All three keys are present for non-empty input, with empty lists if no task row matched.
        retMap.put("billtype", billTypeList);
        retMap.put("tasktypeid", taskTypeList);
        retMap.put("sscid", sscList);
        return retMap;
    }

    /**
     * 功能描述：根据任务id获取默认的审批意见
     *
     * @param taskId 任务id
     * @return java.lang.String
     */
    public static String processDefaultOpinion(long taskId) {
        // Defaults to the agree opinion.
        return processDefaultOpinion(taskId, true);
    }

    public static String processDefaultOpinion(long taskId, boolean flag) {
        // Only the first center id is used. An unknown task gives an empty list and the method
        // returns "".
        Map<String, List<Long>> billInfo = getTaskBillInfo(Collections.singletonList(taskId));
        List<Long> sscIds = billInfo.get("sscid");
        if (CollectionUtils.isEmpty(sscIds)) {
            return "";
        }
        long sscId = sscIds.get(0);
        //操作类型 0-同意；1-不同意
        String val = flag ? "0" : "1";
        // The opinion must be marked for display, match the requested operation and belong to the
        // task's center.
        QFilter commonFilter = new QFilter("isdisplay", "=", Boolean.TRUE).and("approvaloperation", "=", val);
        QFilter businessFilter = new QFilter("sscid", "=", sscId);
        //查询审批意见是否启用并显示
        DynamicObject dy = QueryServiceHelper.queryOne("task_appropinions", "opinions", new QFilter[]{commonFilter, businessFilter});
        // No configured opinion yields "" rather than null.
        if (dy == null) {
            return "";
        }
        return dy.getString("opinions");
    }

    /**
     * 查询最新的审批记录轨迹map
     */
    public static Map<String, ApprovalRecordItem> getLatestApprovalRecordMap(String billId) {

        // Keyed by activity id; each value ends as the item with the greatest time across all
        // groups.
        Map<String, ApprovalRecordItem> latestApprovalRecordMap = new HashMap<>(8);

        List<IApprovalRecordGroup> approvalRecordGroupList = WorkflowServiceHelper.getAllApprovalRecord(billId);
        if (kd.bos.util.CollectionUtils.isNotEmpty(approvalRecordGroupList)) {
            for (IApprovalRecordGroup approvalRecordGroup : approvalRecordGroupList) {
                List<IApprovalRecordItem> iApprovalRecordItemList = approvalRecordGroup.getChildren();
                setIApprovalRecordItem(latestApprovalRecordMap, iApprovalRecordItemList);
            }
        }
        return latestApprovalRecordMap;
    }

    /**
     * 设置审批链节点
     */
    private static void setIApprovalRecordItem(Map<String, ApprovalRecordItem> latestApprovalRecordMap, List<IApprovalRecordItem> iApprovalRecordItemList) {
        // Times are compared as strings, so they order correctly only when all use the same
        // fixed-width layout, e.g. "09:30" before "10:05". On equal times the item seen first is
        // kept. Items are cast to ApprovalRecordItem when stored.
        if (kd.bos.util.CollectionUtils.isNotEmpty(iApprovalRecordItemList)) {
            for (IApprovalRecordItem iApprovalRecordItem : iApprovalRecordItemList) {

                String activityId = iApprovalRecordItem.getActivityId();

                ApprovalRecordItem oldItem = latestApprovalRecordMap.get(activityId);
                if (null != oldItem) {

                    String time1 = oldItem.getTime();
                    String time2 = iApprovalRecordItem.getTime();
                    if (time2.compareTo(time1) > 0) {
                        latestApprovalRecordMap.put(activityId, (ApprovalRecordItem) iApprovalRecordItem);
                    }

                } else {
                    latestApprovalRecordMap.put(activityId, (ApprovalRecordItem) iApprovalRecordItem);
                }

            }
        }
    }
}
