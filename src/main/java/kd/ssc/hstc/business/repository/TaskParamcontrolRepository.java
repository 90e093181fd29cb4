/*
 * Reads one parameter value from task_paramcontrol by parameter name.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskParamcontrolRepository {
    private static final Log LOG = LogFactory.getLog(TaskParamcontrolRepository.class);

    //单例模式
    public TaskParamcontrolRepository() {
    }

    private static class InstanceHolder {
        private static final TaskParamcontrolRepository INSTANCE = new TaskParamcontrolRepository();
    }

    public static TaskParamcontrolRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getTaskParamByName(String key) {
        // Queries only paramvalue and matches paramname exactly; if several rows share the name,
        // only one row is used.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("task_paramcontrol", "paramvalue",
                new QFilter[]{new QFilter("paramname", "=", key)});

        // A missing parameter yields null rather than an empty string, so callers must check for
        // null before parsing.
        if (dynamicObject == null) {
            return null;
        }

        return dynamicObject.getString("paramvalue");
    }

}
