package kd.ssc.hstc.business.taskdatasync.cache;

import java.util.Set;
import java.util.stream.Collectors;

public class BizTaskAppCacheUtil {

    /**
     * 比较差异，出更新的数据kid集合
     *
     * @param queryTaskIdSet 本次查询变化任务ID集合
     * @param cacheTaskIdSet 缓存任务ID集合
     * @return 查询变化任务ID和缓存ID交集
     */
    public static Set<Long> compareUpdateTaskId(Set<Long> queryTaskIdSet, Set<Long> cacheTaskIdSet) {
        // 返回两个集合的交集
        return queryTaskIdSet.stream().filter(cacheTaskIdSet::contains).collect(Collectors.toSet());
    }
}
