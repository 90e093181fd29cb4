// Stand-in for the host platform's workflow helper: answers from workflow rows in the store and the session's views.
package kd.bos.servicehelper.workflow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.task.TaskInfo;

public class WorkflowServiceHelper {

    /** The live workflow task (a wf_task row) with its control JSON; null when it is not (or no longer) there. */
    public static TaskInfo findTaskById(Long taskId) {
        DynamicObject task = taskId == null ? null : BusinessDataServiceHelper.loadSingle(taskId, "wf_task");
        return task == null ? null : new TaskInfo(task.getString("control"));
    }

    /** Opens the flowchart of the bill on the session's view of the page. */
    public static void viewFlowchart(String pageId, Object billId) {
        IFormView view = SessionManager.getCurrent().getView(pageId);
        if (view == null) {
            throw new KDException("no view for page " + pageId);
        }
        view.openUrl("flowchart?billId=" + billId);
    }

    /** The bill's wf_approvalrecord rows as items, one group per process instance in first-seen order. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String billId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<Long, List<IApprovalRecordItem>> groups = new LinkedHashMap<>();
        for (DynamicObject r : QueryServiceHelper.query("wf_approvalrecord", "procinstid,activityid,time",
                new QFilter[] {new QFilter("billid", "=", billId)})) {
            groups.computeIfAbsent(r.getLong("procinstid"), k -> new ArrayList<>())
                    .add(new ApprovalRecordItem(r.getString("activityid"), format.format(r.get("time"))));
        }
        List<IApprovalRecordGroup> out = new ArrayList<>();
        for (List<IApprovalRecordItem> items : groups.values()) {
            out.add(() -> items);
        }
        return out;
    }
}
