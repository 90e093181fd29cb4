// Stand-in for the host platform's cache factory: one in-memory cache per region, in this JVM.
package kd.bos.cache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** Host side: forget every cached value (caches obtained after this start empty). */
    public static void reset() {
        COMMON.regions.clear();
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return regions.computeIfAbsent(region == null ? "" : region, r -> new MemoryCache());
    }

    /** Values and sets by key, each gone once its timeout (seconds; 0 or less = none) has passed. */
    private static final class MemoryCache implements DistributeSessionlessCache {

        private final Map<String, Object> values = new HashMap<>();
        private final Map<String, Long> expiry = new HashMap<>();

        private Object live(String key) {
            Long until = expiry.get(key);
            if (until != null && until <= System.currentTimeMillis()) {
                values.remove(key);
                expiry.remove(key);
            }
            return values.get(key);
        }

        private void keep(String key, Object value, int timeoutSeconds) {
            values.put(key, value);
            if (timeoutSeconds > 0) {
                expiry.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
            } else {
                expiry.remove(key);
            }
        }

        @SuppressWarnings("unchecked")
        private Set<String> set(String key) {
            Object v = live(key);
            return v instanceof Set ? (Set<String>) v : null;
        }

        @Override
        public synchronized String[] getSetValues(String key) {
            Set<String> set = set(key);
            return set == null ? null : set.toArray(new String[0]);
        }

        @Override
        public synchronized void addToSet(String key, String[] members, int timeoutSeconds) {
            Set<String> set = set(key);
            set = set == null ? new LinkedHashSet<>() : set;
            set.addAll(Arrays.asList(members));
            keep(key, set, timeoutSeconds);
        }

        @Override
        public synchronized void removeSetValues(String key, String[] members) {
            Set<String> set = set(key);
            if (set != null) {
                set.removeAll(Arrays.asList(members));
            }
        }

        @Override
        public synchronized Object get(String key) {
            return live(key);
        }

        @Override
        public synchronized void put(String key, String value, int timeoutSeconds) {
            keep(key, value, timeoutSeconds);
        }

        @Override
        public synchronized void remove(String key) {
            values.remove(key);
            expiry.remove(key);
        }
    }
}
