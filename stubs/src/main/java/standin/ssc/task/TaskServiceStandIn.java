// Stand-in for the task app's task service (route ssc.task.ITaskService): pend, cancel pend and submit on the store.
package standin.ssc.task;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;

public class TaskServiceStandIn {

    private static final String PAUSE = TaskStateEnum.PAUSE.getValue();

    /** Pauses the task: state PAUSE, the reason and opinions on the task, a state change with operation "3". */
    public Map<String, Object> taskApproveByPend(Map<String, Object> param) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(param.get("taskId"), "task_task");
        if (task == null || PAUSE.equals(task.getString("state"))) {
            return result(false, task == null ? "task not found: " + param.get("taskId") : "task already paused");
        }
        String reason = (String) param.get("reason");
        task.set("pendingopinion", reason);
        DynamicObjectCollection opinions = task.getDynamicObjectCollection("pendingopinions");
        opinions.clear();
        Object ids = param.get("pendingOpinionList");
        for (Object id : (List<?>) (ids == null ? Collections.emptyList() : ids)) {
            DynamicObject row = (DynamicObject) opinions.getDynamicObjectType().createInstance();
            row.set("fbasedataid", id);
            opinions.add(row);
        }
        return changeState(task, PAUSE, "3", param);
    }

    /** Restores the state the last pause left (else TO_BE_AUDIT) and writes operation "4". */
    public Map<String, Object> taskApproveByCancelPend(Map<String, Object> param) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(param.get("taskId"), "task_task");
        if (task == null || !PAUSE.equals(task.getString("state"))) {
            return result(false, task == null ? "task not found: " + param.get("taskId") : "task is not paused");
        }
        String state = TaskStateEnum.TO_BE_AUDIT.getValue();
        for (DynamicObject change : BusinessDataServiceHelper.load("task_statechange", "oldjobstate",
                new QFilter[]{new QFilter("jobid", "=", task.get("id")), new QFilter("operation", "=", "3")})) {
            state = change.getString("oldjobstate");
        }
        return changeState(task, state, "4", param);
    }

    /** Completes the task: it moves to task_taskhistory (pool COMPLETE, sourcetaskid = its id), its state changes with it. */
    public Map<String, Object> taskApproveSubmit(Map<String, Object> param) {
        Object taskId = param.get("taskId");
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
        if (task == null) {
            return result(false, "task not found: " + taskId);
        }
        DynamicObject history = copy(task, BusinessDataServiceHelper.newDynamicObject("task_taskhistory"));
        history.set("id", 0L);
        history.set("sourcetaskid", taskId);
        history.set("pooltype", TaskPoolTypeEnum.COMPLETE.getValue());
        history.set("completetime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{history});
        QFilter[] ofTask = {new QFilter("jobid", "=", taskId)};
        for (DynamicObject change : BusinessDataServiceHelper.load("task_statechange", "id", ofTask)) {
            SaveServiceHelper.save(new DynamicObject[]{copy(change, BusinessDataServiceHelper.newDynamicObject("task_statechangehis"))});
        }
        DeleteServiceHelper.delete("task_statechange", ofTask);
        DeleteServiceHelper.delete(task.getDynamicObjectType(), new Object[]{taskId});
        return result(true, "");
    }

    private static Map<String, Object> changeState(DynamicObject task, String state, String operation, Map<String, Object> param) {
        DynamicObject change = BusinessDataServiceHelper.newDynamicObject("task_statechange");
        change.set("jobid", task.get("id"));
        change.set("oldjobstate", task.get("state"));
        change.set("newjobstate", state);
        change.set("operation", operation);
        change.set("message", param.get("reason"));
        change.set("operatorid", param.get("operatorId"));
        change.set("changetime", new Date());
        task.set("state", state);
        SaveServiceHelper.save(new DynamicObject[]{task, change});
        return result(true, "");
    }

    /** The fields (and entry rows) of from that to also has. */
    private static DynamicObject copy(DynamicObject from, DynamicObject to) {
        for (DynamicProperty p : to.getDynamicObjectType().getProperties()) {
            if (from.getDynamicObjectType().getProperty(p.getName()) != null) {
                to.set(p.getName(), from.get(p.getName()));
            }
        }
        for (String entry : to.getDynamicObjectType().getEntryNames()) {
            if (from.containsProperty(entry)) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(entry);
                for (DynamicObject row : from.getDynamicObjectCollection(entry)) {
                    rows.add(copy(row, (DynamicObject) rows.getDynamicObjectType().createInstance()));
                }
            }
        }
        return to;
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("message", message);
        return result;
    }
}
