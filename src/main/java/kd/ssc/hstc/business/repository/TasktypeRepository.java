/*
 * Looks up task_tasktype rows through QueryServiceHelper, either one row by id via
 * QFilterCommonUtil.idFilter or many rows with an id "in" filter. Access goes through a lazily
 * created singleton.
 */
package kd.ssc.hstc.business.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.util.QFilterCommonUtil;

public class TasktypeRepository {
    private final static Log LOG = LogFactory.getLog(TasktypeRepository.class);

    private static class InstanceHolder {
        private static final TasktypeRepository INSTANCE = new TasktypeRepository();
    }

    public static TasktypeRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObject queryTasktypeData(long id, String selectProperties) {
        return QueryServiceHelper.queryOne("task_tasktype", selectProperties, new QFilter[]{QFilterCommonUtil.idFilter(id)});
    }

    /**
     * Returns a flat collection rather than a map, so callers match rows to ids themselves. Ids
     * with no stored row contribute nothing, so the result can be shorter than ids.
     */
    public DynamicObjectCollection queryTasktypeDatas(Collection<Long> ids, String selectProperties) {
        return QueryServiceHelper.query("task_tasktype", selectProperties, new QFilter[]{new QFilter("id", QCP.in, ids)});
    }
}
