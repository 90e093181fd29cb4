// Stand-in for the host platform's approval record.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {

    String getActivityId();

    String getTime();
}
