/*
 * Reads task_taskbill rows through QueryServiceHelper in three ways: by a single id, by caller
 * filters, or by a set of ids returned as a map keyed by id. The single-id variants build their
 * filter with QFilterCommonUtil.idFilter. The instance is a lazily created singleton held by a
 * nested holder class.
 */
package kd.ssc.hstc.business.repository;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.util.QFilterCommonUtil;

public class TaskbillRepository {
    private final static Log LOG = LogFactory.getLog(TaskbillRepository.class);

    private static class InstanceHolder {
        private static final TaskbillRepository INSTANCE = new TaskbillRepository();
    }

    public static TaskbillRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObject queryTaskbillData(long id, String selectProperties) {
        return QueryServiceHelper.queryOne("task_taskbill", selectProperties, new QFilter[]{QFilterCommonUtil.idFilter(id)});
    }

    public DynamicObject queryTaskbillData(String selectProperties, QFilter[] qFilters) {
        return QueryServiceHelper.queryOne("task_taskbill", selectProperties, qFilters);
    }

    public DynamicObjectCollection queryCollTaskbillData(long id, String selectProperties) {
        return QueryServiceHelper.query("task_taskbill", selectProperties, new QFilter[]{QFilterCommonUtil.idFilter(id)});
    }

    /**
     * Rows are keyed by their own id, so selectProperties has to include id. Collectors.toMap
     * throws IllegalStateException if two rows share an id. Ids with no stored row are simply
     * absent from the map.
     */
    public Map<Long, DynamicObject> queryTaskbillDatas(Collection<Long> ids, String selectProperties) {
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        return QueryServiceHelper.query("task_taskbill", selectProperties, new QFilter[]{qFilter})
                .stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
    }
}
