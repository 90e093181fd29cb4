/*
 * Dispatches service calls across clouds. The six invokeXxxService methods each pin a cloud id and
 * forward to invokeBizService, which hands everything to DispatchServiceHelper and casts the
 * result to the caller's type. The two form-based methods instead derive the cloud and app from a
 * form's metadata. They go from form number to form id, from runtime metadata to business app id,
 * and then to the app's number and cloud number, both lowercased, before calling that app's
 * IShareService.
 */
package kd.ssc.hstc.business.servicehelper;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @Description 云服务调用
 */
public class HSTCServiceHelper {

    private static final String CLOUD_HR = "hr";

    private static final String CLOUD_ODC = "odc";

    private static final String CLOUD_HRMP = "hrmp";
    private static final String CLOUD_SWC = "swc";
    private static final String CLOUD_SSC = "ssc";
    private static final String CLOUD_SIHC = "sihc";

    private static final String ISHARESERVICE = "IShareService";
    private static final String GET_BUTTON_VIEW_BY_ACTIVITY_ID = "getButtonViewByActivityId";

    public static <T> T invokeHRService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_HR, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeSIHCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_SIHC, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeODCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_ODC, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeHRMPService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_HRMP, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeSWCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_SWC, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeSSCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_SSC, appId, serviceName, methodName, paras);
    }

    /**
     * 调用业务云服务
     * @param cloudId 业务云ID
     * @param appId 应用ID
     * @param serviceName 服务名
     * @param methodName 方法名
     * @param paras 方法参数
     * @return 方法返回值
     */
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName,
                                         String methodName, Object... paras) {
        // The cast is unchecked, so a mismatch between T and the real return type only surfaces as
        // a ClassCastException where the caller uses the value.
        return (T) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, paras);
    }

    /**
     * 通过表单所属应用的IShareService获取活动的按钮视图
     * @param activityId 活动id
     * @param activityNumber 活动表单编码
     */
    public static <T> T invokeBizShareService(Long activityId, String activityNumber) {
        // The cloud and app are not passed in but looked up from the form number, so the call
        // reaches whichever app owns the activity form.
        String formId = MetadataDao.getIdByNumber(activityNumber, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String appId = formMeta.getBizappId();
        AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        // Lowercased to match the form of the cloud and app ids passed elsewhere in this class,
        // such as hr, ssc or hstc.
        String appNumber = appInfo.getNumber().toLowerCase();
        String cloudNumber = appInfo.getCloudNum().toLowerCase();

        // Both values travel in one map, passed as the single argument of
        // getButtonViewByActivityId.
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
        paramMap.put("activityId", activityId);
        paramMap.put("activityNumber", activityNumber);

        return (T) DispatchServiceHelper.invokeBizService(cloudNumber, appNumber,
                ISHARESERVICE, GET_BUTTON_VIEW_BY_ACTIVITY_ID, new Object[]{paramMap});
    }

    /**
     * Runs operation opkey on page pageId through the owning app's IShareService.invokeOperation,
     * resolving cloud and app from pageNumber the same way as invokeBizShareService; the three
     * arguments are passed positionally, not in a map.
     */
    public static <T> T invokeBizOperation(String pageNumber, String pageId, String opkey, OperateOption operateOption) {
        String formId = MetadataDao.getIdByNumber(pageNumber, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String appId = formMeta.getBizappId();
        AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        String appNumber = appInfo.getNumber().toLowerCase();
        String cloudNumber = appInfo.getCloudNum().toLowerCase();

        return (T) DispatchServiceHelper.invokeBizService(cloudNumber, appNumber,
                ISHARESERVICE, "invokeOperation", new Object[]{pageId, opkey, operateOption});
    }

}
