/*
 * Creates a batch task-id cache for a target entity and change type on demand and applies writes
 * or removals to it. batchSaveCache writes one id list per target entity from a map.
 * batchRemoveCache removes ids for one entity and only logs its errors. The three getters fix the
 * change type to the delete, insert or update code from TaskRecordDataChangeTypeEnum.
 */
package kd.ssc.hstc.business.taskdatasync.cache;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordDataChangeTypeEnum;

/**
 * description: 任务表变化数据缓存工厂
 */
public class BatchBizTaskAppCacheFactory {
    private static final Log LOGGER = LogFactory.getLog(BatchBizTaskAppCacheFactory.class);

    /**
     * 批量保存缓存
     *
     * @param dataChangeType             普通变化类型
     * @param targetEntityTaskIdListMap 目标表以及其最终变化任务ID信息([key:目标表标识,value:任务ID]映射)
     */
    public static void batchSaveCache(String dataChangeType, Map<String, List<Long>> targetEntityTaskIdListMap) {
        // An empty map returns without touching the cache; a null map would throw here.
        if (targetEntityTaskIdListMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<Long>> entry : targetEntityTaskIdListMap.entrySet()) {
            String targetEntityNumber = entry.getKey();
            List<Long> taskIdList = entry.getValue();
            // A separate cache object is built for each map entry. Save errors are not caught, so
            // a failure on one entry skips all the entries after it.
            BatchBizTaskAppCache batchBizTaskAppCache = new BatchBizTaskAppCache.Builder().setDataChangeType(dataChangeType).setBizTaskEntityNumber(targetEntityNumber).build();
            batchBizTaskAppCache.saveCache(taskIdList);
        }
    }

    /**
     * 批量删除缓存
     *
     * @param dataChangeType      指定业务缓存类型
     * @param targetEntityNumber 指定目标表标识
     * @param taskIdList         任务ID集合
     */
    public static void batchRemoveCache(String dataChangeType, String targetEntityNumber, List<Long> taskIdList, Object batchNumber) {
        // Unlike saving, a failed removal is caught and logged; batchNumber is only used in that
        // log message.
        try {
            BatchBizTaskAppCache batchBizTaskAppCache = new BatchBizTaskAppCache.Builder().setDataChangeType(dataChangeType).setBizTaskEntityNumber(targetEntityNumber).build();
            batchBizTaskAppCache.removeCache(taskIdList);
        } catch (Exception e) {
            // 缓存删除失败不影响主流程执行
            LOGGER.error("batchNumber:" + batchNumber + ": " + e.getMessage(), e);
        }
    }

    /**
     * 获取删除类型批量对象
     */
    public static BatchBizTaskAppCache getBatchDeleteBizTaskAppCache(String bizTaskEntityNumber) {
        return getBatchBizTaskAppCache(TaskRecordDataChangeTypeEnum.DELETE.getCode(), bizTaskEntityNumber);
    }

    /**
     * 获取插入类型批量对象
     */
    public static BatchBizTaskAppCache getBatchInsertBizTaskAppCache(String bizTaskEntityNumber) {
        return getBatchBizTaskAppCache(TaskRecordDataChangeTypeEnum.INSERT.getCode(), bizTaskEntityNumber);
    }

    /**
     * 获取更新类型批量对象
     */
    public static BatchBizTaskAppCache getBatchUpdateBizTaskAppCache(String bizTaskEntityNumber) {
        return getBatchBizTaskAppCache(TaskRecordDataChangeTypeEnum.UPDATE.getCode(), bizTaskEntityNumber);
    }

    /**
     * 构造指定类型的批量缓存对象
     *
     * @param dataChangeType      指定业务缓存类型
     * @param bizTaskEntityNumber 指定目标表标识
     */
    private static BatchBizTaskAppCache getBatchBizTaskAppCache(String dataChangeType, String bizTaskEntityNumber) {
        return new BatchBizTaskAppCache.Builder().setDataChangeType(dataChangeType).setBizTaskEntityNumber(bizTaskEntityNumber).build();
    }
}
