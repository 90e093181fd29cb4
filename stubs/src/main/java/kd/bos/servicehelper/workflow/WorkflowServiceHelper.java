// Stand-in for the host platform's workflow helper.
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.task.TaskInfo;

public class WorkflowServiceHelper {

    public static TaskInfo findTaskById(Long taskId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }

    public static void viewFlowchart(String pageId, Object billId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }

    public static List<IApprovalRecordGroup> getAllApprovalRecord(String billId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
