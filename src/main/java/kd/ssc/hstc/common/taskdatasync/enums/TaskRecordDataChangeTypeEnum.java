/*
 * Maps insert, update and delete to the codes 1, 2 and 3 stored in a sync record's datachangetype.
 */
package kd.ssc.hstc.common.taskdatasync.enums;

/**
 * 任务同步记录的数据变更类型（datachangetype）
 */
public enum TaskRecordDataChangeTypeEnum {

    INSERT("1"),
    UPDATE("2"),
    DELETE("3");

    private final String code;

    TaskRecordDataChangeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
