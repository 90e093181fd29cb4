/*
 * Singleton repository that loads one decision item from task_decisionitem by its primary key.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaskDecisionitemRepository {
    private static final Log LOG = LogFactory.getLog(TaskDecisionitemRepository.class);

    //单例模式
    public TaskDecisionitemRepository() {}

    private static class InstanceHolder {
        private static final TaskDecisionitemRepository INSTANCE = new TaskDecisionitemRepository();
    }

    public static TaskDecisionitemRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据ID加载决策项
     * @param decisionId ID
     */
    public DynamicObject loadDataById(long decisionId) {
        // Passes no field list to BusinessDataServiceHelper.loadSingle, so the whole decision item
        // object is loaded rather than selected columns.
        return BusinessDataServiceHelper.loadSingle(decisionId, "task_decisionitem");
    }
}
