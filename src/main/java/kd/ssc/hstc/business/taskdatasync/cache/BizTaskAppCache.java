/*
 * Base for the task caches: it holds a distributed cache handle and the key under which one task
 * entity's data is stored. The key is the current account id, a dot, the upper-cased prefix and
 * entity number joined by "$", then "_appcache_". Subclasses decide what is stored under that key.
 */
package kd.ssc.hstc.business.taskdatasync.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;

public class BizTaskAppCache {
    protected final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
    protected String bizTaskEntityNumber;
    protected String cacheKey;

    protected BizTaskAppCache(String bizTaskEntityNumber, String cachePrefix) {
        this.bizTaskEntityNumber = bizTaskEntityNumber;
        // For example, account id A, prefix "FULL" and entity "t1" give the key
        // "A.FULL$T1_appcache_"; upper-casing makes entity numbers that differ only in case share
        // one key.
        this.cacheKey = CacheKeyUtil.getAcctId() + '.' + String.join("$", cachePrefix, bizTaskEntityNumber).toUpperCase() + "_appcache_";
    }
}
