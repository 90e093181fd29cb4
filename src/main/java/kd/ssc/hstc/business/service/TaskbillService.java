/*
 * Finds the child-page record for a task. It first works out the task's bill type and task type.
 * For quality-improvement tasks (a present, nonzero qualitysamplelibrary.id) it reads both from
 * the history task named by sourcetaskid; for all other tasks it reads them from the task itself.
 * It then looks up the taskbill relation rows for that bill type and returns the child record
 * whose id is among their childpkid values and whose tasktype matches. The service is a lazily
 * created singleton and keeps no state.
 */
package kd.ssc.hstc.business.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.repository.TaskbillChildRepository;
import kd.ssc.hstc.business.repository.TaskbillRepository;

public class TaskbillService {

    private static final Log LOG = LogFactory.getLog(TaskbillService.class);

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getInstance first touches this class,
     * and class initialization makes that thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final TaskbillService INSTANCE = new TaskbillService();
    }

    public static TaskbillService getInstance() {
        return TaskbillService.InstanceHolder.INSTANCE;
    }


    /**
     * 根据taskDy查询具体的单据Id单据类型任务类型，然后根据任务添加查询子页面的数据
     */
    public DynamicObject queryTaskBillChildData(DynamicObject taskDy, String selectProperties) {
        // 1.判断是否是质量改善流程。若质量流程，通过sourcetaskid查询历史任务的单据Id和任务类型
        boolean isQuality = taskDy.containsProperty("qualitysamplelibrary.id") && taskDy.getLong("qualitysamplelibrary.id") != 0L;
        // Both checks are needed. A task object loaded without the qualitysamplelibrary field, or
        // with it set to 0, takes the plain path below.
        if (isQuality) {
            DynamicObject hisTaskDy = TaskHistoryRepository.getInstance().queryTaskHistoryData(taskDy.getLong("sourcetaskid"), "billtype.id, tasktypeid.id");
            // A missing history task is logged and reported as null, so callers must handle a null
            // result here.
            if (hisTaskDy == null) {
                LOG.error(String.format(ResManager.loadKDString("找不到历史任务%s，无法查询相关业务单据子页面信息。", "TaskbillService_0", "ssc-hstc-business"), taskDy.getLong("sourcetaskid")));
                return null;
            }
            long taskTypeId = hisTaskDy.getLong("tasktypeid.id");
            long billTypeId = hisTaskDy.getLong("billtype.id");
            return queryTaskbillChildData(billTypeId, taskTypeId, selectProperties);
        }
        //2. 不是质量改善流程，可直接获取单据类型Id和任务类型Id
        long taskTypeId = taskDy.getLong("tasktypeid.id");
        long billTypeId = taskDy.getLong("billtype.id");
        return queryTaskbillChildData(billTypeId, taskTypeId, selectProperties);
    }


    /**
     *
     * @param billTypeId  单据类型Id
     * @param taskTypeId 任务类型id
     * @param selectProperties 查询字段
     */
    public DynamicObject queryTaskbillChildData(long billTypeId, long taskTypeId, String selectProperties) {
       // 1.根据单据类型Id查询关系表，并获取子类Id
       DynamicObjectCollection taskbillDyColl = TaskbillRepository.getInstance().queryCollTaskbillData(billTypeId, "entryentity.childpkid childpkid");
       // Each relation entry row contributes its childpkid. Duplicates are harmless in the "in"
       // filter. The child query then narrows those ids to the one task type.
       List<Long> childpkidList = taskbillDyColl.stream().map(taskbillDy -> taskbillDy.getLong("childpkid")).collect(Collectors.toList());
       // 2. 通过子类Id和任务类型查询具体的子页面
       return TaskbillChildRepository.getInstance().queryTaskbillChildData(selectProperties, new QFilter[]{new QFilter("id", "in", childpkidList), new QFilter("tasktype", "=", taskTypeId)});
    }

}
