/*
 * Reads pending-reason records from task_pendingreason. It returns either the ids of all enabled
 * reasons or the names of given reasons joined into one semicolon-separated string for display.
 * The instance is a lazily created singleton.
 */
package kd.ssc.hstc.business.task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 基础数据相关
 */
public class SSCBaseDataService {

    private static class InstanceHolder {
        private static final SSCBaseDataService INSTANCE = new SSCBaseDataService();
    }

    public static SSCBaseDataService getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取启用的原因ids
     * @return set<long>
     */
    public Set<Long> getPendingReasonIds() {
        Set<Long> set = new HashSet<>(16);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObjectCollection collection = QueryServiceHelper.query("SSCBaseDataService.getPendingReasonIds",
                "task_pendingreason", "id", new QFilter[]{enableFilter}, null);
        for (DynamicObject pendingreason : collection) {
            set.add(pendingreason.getLong("id"));
        }
        return set;
    }


    /**
     * 任务暂挂的原因处理
     * @param pendingReasonIds 原因id
     * @return 以分号分隔的原因名称
     */
    public String transformPending(List<Long> pendingReasonIds) {
        QFilter idFilter = new QFilter("id", "in", pendingReasonIds);
        QFilter[] filters = {idFilter};
        DynamicObjectCollection pendingReasons = QueryServiceHelper.query("SSCBaseDataService.transformPending",
                "task_pendingreason", "id,name", filters, null);
        StringBuilder pendingReasonStr = new StringBuilder();
        // No matching reasons, including ids that do not exist, give an empty string.
        if(pendingReasons == null || pendingReasons.isEmpty()){
            return pendingReasonStr.toString();
        }
        for (DynamicObject pendingReason : pendingReasons) {
            pendingReasonStr.append(';').append(pendingReason.getString("name"));
        }
        // Each name is written with a leading ';', so dropping the first character turns ";A;B"
        // into "A;B"; name order follows the query result, not pendingReasonIds.
        return pendingReasonStr.substring(1, pendingReasonStr.length());
    }


}
