/*
 * Singleton repository that reads checkpoint records of task_articheckpointrecord for one task,
 * returning only the fields the caller selects.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ArticheckpointrecordRepository {
    private static final Log LOG = LogFactory.getLog(ArticheckpointrecordRepository.class);

    private static class InstanceHolder {
        private static final ArticheckpointrecordRepository INSTANCE = new ArticheckpointrecordRepository();
    }

    public static ArticheckpointrecordRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObjectCollection queryArticheckpointrecordByTaskid(long taskid, String selectProperties) {
        // The task id is compared as text, so the filter value is the decimal string of the long;
        // for example, 1001 becomes "1001".
        QFilter filter = new QFilter("taskid", "=", String.valueOf(taskid));
        return QueryServiceHelper.query("task_articheckpointrecord", selectProperties, new QFilter[]{filter});
    }
}
