// Stand-in for the host platform's approval-record group.
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {

    List<IApprovalRecordItem> getChildren();
}
