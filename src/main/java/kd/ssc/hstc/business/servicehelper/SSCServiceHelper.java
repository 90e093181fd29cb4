/*
 * Wraps task operations of the ssc cloud: pending a task, cancelling a pend and submitting an
 * approval, each sent to ITaskService of the task app through invokeSSCTaskService. The pend and
 * cancel methods build a parameter map that records the current request user as both current
 * person and operator. Each of these operations logs its elapsed time. invokeHSTCService gives the
 * same kind of access to the hstc app.
 */
package kd.ssc.hstc.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description: SSC相关
 */
public class SSCServiceHelper {

    private static final String APPID_TASK = "task";

    private static final String APPID_HSTC = "hstc";

    private static final Log log = LogFactory.getLog(SSCServiceHelper.class);

    /**
     * 自动暂挂任务
     * @param taskId 任务id
     */
    public static Map<String, Object> autoPendTask(Long taskId) {
        // The reason text goes through ResManager so it is localised; it is sent together with the
        // fixed opinion id list below as pendingOpinionList.
        String reason = ResManager.loadKDString("自动暂挂", "SSCServiceHelper_0", "ssc-hstc-business");
        // 自动暂挂使用的暂挂意见id
        List<Long> pendingOpinionList = Lists.newArrayList(1950795026489448448L);
        return pendTask(taskId, reason, pendingOpinionList);
    }



    /**
     * The map is sent as the single argument of ITaskService.taskApproveByPend; origin is fixed to
     * "2" here, while the three-argument cancelPendTask uses "1".
     */
    public static Map<String, Object> pendTask(Long taskId, String reason, List<Long> pendingOpinionList) {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(5);
        paramMap.put("taskId", taskId);
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        paramMap.put("currentPersonId", currUserId);
        paramMap.put("operatorId", currUserId);
        paramMap.put("reason", reason);
        paramMap.put("pendingOpinionList", pendingOpinionList);
        paramMap.put("origin", "2");
        //耗时记录
        long startTime = System.currentTimeMillis();
        Map<String, Object> resultMap = invokeSSCTaskService("ITaskService",
                "taskApproveByPend", paramMap);
        long endTime = System.currentTimeMillis();
        // Elapsed time uses integer division, so a call of 1999 ms is logged as 1 second and
        // anything under 1000 ms as 0.
        log.info("SSCServiceHelper pendTask，耗时 {} 秒", (endTime-startTime)/1000);
        return resultMap;
    }


    public static Map<String, Object> cancelPendTask(Long taskId) {
        // Defaults to an automatic cancel, so cancelType is set to autoCancel.
        return cancelPendTask(taskId, true);
    }

    public static Map<String,  Object> cancelPendTask(Long taskId, boolean ifAutoCancel) {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(4);
        paramMap.put("taskId", taskId);
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        paramMap.put("currentPersonId", currUserId);
        paramMap.put("operatorId", currUserId);
        paramMap.put("origin", "2");
        // When ifAutoCancel is false, cancelType is left out of the map entirely rather than set
        // to another value.
        if (ifAutoCancel) {
            paramMap.put("cancelType", "autoCancel");
        }
        //耗时记录
        long startTime = System.currentTimeMillis();
        Map<String, Object> resultMap = invokeSSCTaskService("ITaskService",
                "taskApproveByCancelPend", paramMap);
        long endTime = System.currentTimeMillis();
        log.info("SSCServiceHelper cancelPendTask1，耗时 {} 秒", (endTime-startTime)/1000);
        return resultMap;
    }
    /**
     * Lets the caller pass extra parameters, and a null map is replaced by a new one. The given
     * map is modified in place: taskId, currentPersonId, operatorId and origin overwrite any
     * values the caller put under those keys.
     */
    public static Map<String,  Object> cancelPendTask(Long taskId, boolean ifAutoCancel, Map<String, Object> paramMap) {
        if(paramMap == null){
            paramMap = Maps.newHashMapWithExpectedSize(4);
        }
        paramMap.put("taskId", taskId);
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        paramMap.put("currentPersonId", currUserId);
        paramMap.put("operatorId", currUserId);
        paramMap.put("origin", "1");
        if (ifAutoCancel) {
            paramMap.put("cancelType", "autoCancel");
        }
        //耗时记录
        long startTime = System.currentTimeMillis();
        Map<String, Object> resultMap = invokeSSCTaskService("ITaskService",
                "taskApproveByCancelPend", paramMap);
        long endTime = System.currentTimeMillis();
        log.info("SSCServiceHelper cancelPendTask2，耗时 {} 秒", (endTime-startTime)/1000);
        return resultMap;
    }
    /**
     * Passes the caller's map through unchanged; unlike the pend methods it adds no user or origin
     * fields, so any such fields have to come from the caller.
     */
    public static Map<String, Object> taskApproveSubmit(Map<String, Object> paramMap) {
        //耗时记录
        long startTime = System.currentTimeMillis();
        Map<String, Object> map = invokeSSCTaskService("ITaskService", "taskApproveSubmit", paramMap);
        long endTime = System.currentTimeMillis();
        log.info("SSCServiceHelper taskApproveSubmit，耗时 {} 秒", (endTime-startTime)/1000);
        return map;
    }

    public static <T> T invokeSSCTaskService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeSSCService(APPID_TASK, serviceName, methodName, paras);
    }

    public static <T> T invokeHSTCService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeSSCService(APPID_HSTC, serviceName, methodName, paras);
    }



}
