/*
 * Reads the task levels created by a shared organization and returns the smallest priority value,
 * or -1 when that organization has none.
 */
package kd.ssc.hstc.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskLevelService {

    private static class InstanceHolder {
        private static final TaskLevelService INSTANCE = new TaskLevelService();
    }

    public static TaskLevelService getInstance() {
        return TaskLevelService.InstanceHolder.INSTANCE;
    }

    public int getMinPriority(long sscid) {

        QFilter q = new QFilter("createorg", QCP.equals, sscid);
        DynamicObjectCollection priority = QueryServiceHelper.query("task_tasklevel",
            "priority", new QFilter[] { q }, "priority asc");
        if (priority != null && !priority.isEmpty()) {
            return priority.get(0).getInt("priority");
        }
        else {
            return -1;
        }
    }

}
