/*
 * Maps each task pool to the code stored in pooltype, 0 to 2; getValue returns that code.
 */
package kd.ssc.hstc.common;

/**
 * 任务池类型（pooltype）：待分配、待处理（task_task），已完成（task_taskhistory）
 */
public enum TaskPoolTypeEnum {

    TO_BE_DIS("0"),
    PROCESSING("1"),
    COMPLETE("2");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
