package kd.ssc.hstc.business.taskdatasync.service;

import java.util.List;

/**
 * 任务数据同步算法接口
 */
@FunctionalInterface
public interface TaskDataSyncFunctionInterface {

    /**
     * 同步数据
     *
     * @param mainQuery 主查询id
     * @param recordIds 任务id
     */
    void apply(String mainQuery, List<Long> recordIds);

}
