/*
 * Keeps a distributed set of task ids for each pair of task entity and change type, with the
 * change type folded into the cache key prefix. Ids are stored as decimal strings and parsed back
 * to Long on read. Instances are made through the Builder and hold no state besides the key and
 * the cache handle.
 */
package kd.ssc.hstc.business.taskdatasync.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * description: 任务变化ID缓存
 */
public class BatchBizTaskAppCache extends BizTaskAppCache {
    protected static final String BATCH_CACHE_PREFIX = "BATCH";
    protected String dataChangeType;

    protected BatchBizTaskAppCache(String dataChangeType, String bizTaskEntityNumber) {
        // For example, change type "abc" and entity "t1" give the prefix "BATCH$abc", which the
        // base class turns into the key part "BATCH$ABC$T1".
        super(bizTaskEntityNumber, BATCH_CACHE_PREFIX + "$" + dataChangeType);
        this.dataChangeType = dataChangeType;
    }

    /**
     * 查询缓存
     *
     * @return 指定任务表对应变化数据的任务ID集合
     */
    public Set<Long> queryCache() {
        // Always returns a new set, which is empty when the key holds no values; a stored value
        // that is not a number throws NumberFormatException.
        Set<Long> resultSet = new HashSet<>(10);
        String[] cacheArr = cache.getSetValues(cacheKey);
        if (cacheArr != null) {
            for (String cacheStr : cacheArr) {
                resultSet.add(Long.parseLong(cacheStr));
            }
        }
        return resultSet;
    }

    /**
     * 保存缓存
     *
     * @param taskIdSet 指定任务表对应变化数据的任务ID集合
     */
    public void saveCache(Collection<Long> taskIdSet) {
        // The cache set holds strings, so each id is written as its decimal text; ids already in
        // the set are not duplicated.
        String[] saveCacheArr = taskIdSet.stream().map(String::valueOf).toArray(String[]::new);
        cache.addToSet(cacheKey, saveCacheArr, 10);
    }

    /**
     * 删除缓存
     *
     * @param taskIdSet 指定任务表对应变化数据的任务ID集合
     */
    public void removeCache(Collection<Long> taskIdSet) {
        String[] removeArr = taskIdSet.stream().map(String::valueOf).toArray(String[]::new);
        cache.removeSetValues(cacheKey, removeArr);
    }

    /**
     * Fields left unset stay null and pass straight to the constructor, so a missing change type
     * becomes the text "null" in the key.
     */
    public static class Builder {
        private String dataChangeType;
        private String bizTaskEntityNumber;

        public Builder setBizTaskEntityNumber(String bizTaskEntityNumber) {
            this.bizTaskEntityNumber = bizTaskEntityNumber;
            return this;
        }

        public Builder setDataChangeType(String dataChangeType) {
            this.dataChangeType = dataChangeType;
            return this;
        }

        public BatchBizTaskAppCache build() {
            return new BatchBizTaskAppCache(dataChangeType, bizTaskEntityNumber);
        }
    }
}
