/*
 * Pairs each task state code stored in state with its display name. getTaskState scans the
 * constants for an equal code and returns null for an unknown code.
 */
package kd.ssc.hstc.common;

/**
 * 任务状态（task_task / task_taskhistory 的 state）
 */
public enum TaskStateEnum {

    TO_BE_AUDIT("1", "待审核"),
    PAUSE("2", "暂挂"),
    DIS_EXCEPTION("3", "分配异常"),
    CANCEL("4", "已作废");

    private final String value;
    private final String name;

    TaskStateEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * @return 对应状态，未知值返回 null
     */
    public static TaskStateEnum getTaskState(String value) {
        for (TaskStateEnum state : values()) {
            // The call is made on the constant's code, so a null argument matches nothing and
            // gives null instead of throwing.
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
