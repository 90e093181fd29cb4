/*
 * Static helpers that build a full-data cache for a target entity and save or remove its single
 * value. fullSaveCache writes one entity's value and skips the write when the entity number is
 * empty. fullRemoveCache clears many entities and only logs failures, so cache errors do not stop
 * the caller.
 */
package kd.ssc.hstc.business.taskdatasync.cache;

import java.util.Collection;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FullBizTaskAppCacheFactory {
    private static final Log LOGGER = LogFactory.getLog(FullBizTaskAppCacheFactory.class);

    /**
     * 保存缓存
     *
     * @param cacheValue             同步id
     */
    public static void fullSaveCache(String targetEntityNumber,Object cacheValue) {
        // An empty or null entity number skips the write, so no key ending in an empty entity
        // number is created.
        if(StringUtils.isEmpty(targetEntityNumber)){
            return;
        }
        FullBizTaskAppCache taskAppCache = new FullBizTaskAppCache.Builder().setBizTaskEntityNumber(targetEntityNumber).build();
        // String.valueOf turns a null value into the text "null" instead of failing.
        taskAppCache.saveCache(String.valueOf(cacheValue));
    }

    /**
     * 批量删除缓存
     *
     * @param targetEntityNumberSet 指定目标表标识集合
     * @param cacheValue      批次号，仅用于日志
     */
    public static void fullRemoveCache(Collection<String> targetEntityNumberSet, Object cacheValue){
        // An empty collection returns at once; a null collection would throw here.
        if(targetEntityNumberSet.isEmpty()){
            return;
        }
        for (String targetEntityNumber : targetEntityNumberSet) {
            // Each entity is removed inside its own try block, so a failure for one is logged and
            // the loop goes on with the rest.
            try {
                FullBizTaskAppCache taskAppCache = new FullBizTaskAppCache.Builder().setBizTaskEntityNumber(targetEntityNumber).build();
                taskAppCache.removeCache();
            } catch (Exception e) {
                // 缓存删除失败不影响主流程执行
                LOGGER.error("batchNumber:" + cacheValue + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * 构造全量缓存对象
     *
     * @param targetEntityNumber 指定目标表标识
     */
    public static FullBizTaskAppCache getFullBizTaskAppCache(String targetEntityNumber) {
        return new FullBizTaskAppCache.Builder().setBizTaskEntityNumber(targetEntityNumber).build();
    }
}
