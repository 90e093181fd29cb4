/*
 * Maps a sync's working, finished and failed states to the codes 1 to 3. isFinish compares with 2
 * from the constant's side, so a null status counts as not finished.
 */
package kd.ssc.hstc.common.taskdatasync.enums;

/**
 * 任务同步状态（syncstatus / targetsyncstatus）
 */
public enum TaskRecordSyncStatusEnum {

    WORKING("1"),
    FINISH("2"),
    FAIL("3");

    private final String code;

    TaskRecordSyncStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static boolean isFinish(String status) {
        return FINISH.code.equals(status);
    }
}
