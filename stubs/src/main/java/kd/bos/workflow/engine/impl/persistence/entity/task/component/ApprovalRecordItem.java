// Stand-in for the host platform's approval record (activity and time).
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class ApprovalRecordItem implements IApprovalRecordItem {

    private final String activityId;
    private final String time;

    public ApprovalRecordItem(String activityId, String time) {
        this.activityId = activityId;
        this.time = time;
    }

    @Override
    public String getActivityId() {
        return activityId;
    }

    @Override
    public String getTime() {
        return time;
    }
}
