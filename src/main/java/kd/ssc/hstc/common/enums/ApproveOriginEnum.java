/*
 * Holds the approval origin code; LIST, code 2, is its only constant.
 */
package kd.ssc.hstc.common.enums;

/**
 * 审批来源：列表批量审批不调用业务单据页面上的操作
 */
public enum ApproveOriginEnum {

    LIST("2");

    private final String value;

    ApproveOriginEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
