/*
 * Stores a single string value for each task entity under a key with the "FULL" prefix, and reads,
 * replaces or deletes it. It shares the key format and cache handle with the batch id sets, but
 * the different prefix keeps the two apart.
 */
package kd.ssc.hstc.business.taskdatasync.cache;

public class FullBizTaskAppCache extends BizTaskAppCache {
    protected static final String FULL_CACHE_PREFIX = "FULL";

    protected FullBizTaskAppCache(String bizTaskEntityNumber) {
        super(bizTaskEntityNumber, FULL_CACHE_PREFIX);
    }

    /**
     * 查询缓存
     *
     * @return 指定任务表对应的缓存值
     */
    public String queryCache() {
        return (String) cache.get(cacheKey);
    }

    /**
     * 保存缓存
     *
     * @param cacheValue 指定任务表对应的缓存值
     */
    public void saveCache(String cacheValue) {
        // Overwrites any value already stored for this entity.
        this.cache.put(this.cacheKey, cacheValue, 30);
    }

    /**
     * 删除缓存
     */
    public void removeCache() {
        cache.remove(cacheKey);
    }

    public static class Builder {
        private String bizTaskEntityNumber;

        public Builder setBizTaskEntityNumber(String bizTaskEntityNumber) {
            this.bizTaskEntityNumber = bizTaskEntityNumber;
            return this;
        }

        public FullBizTaskAppCache build() {
            return new FullBizTaskAppCache(bizTaskEntityNumber);
        }
    }
}
