/*
 * Fixes the application id for HR-related remote calls. Three methods route through
 * HSTCServiceHelper.invokeHRService under the hr cloud, and the soefam method goes through
 * invokeSIHCService under the sihc cloud instead. Service name, method name and arguments pass
 * through unchanged, and the result is cast to whatever type the caller assigns it to.
 */
package kd.ssc.hstc.business.servicehelper;

/**
 * @Description 人力云调用封装
 */
public class HRServiceHelper {

    private static final String APPID_HOM = "hom";

    private static final String APPID_HLCM = "hlcm";

    private static final String APPID_HTM = "htm";
    private static final String APPID_SOEFAM = "soefam";

    public static <T> T invokeHRHomService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeHRService(APPID_HOM, serviceName, methodName, paras);
    }

    public static <T> T invokeHRHlcmService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeHRService(APPID_HLCM, serviceName, methodName, paras);
    }

    public static <T> T invokeHRHtmService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeHRService(APPID_HTM, serviceName, methodName, paras);
    }


    /**
     * 以下为非人力云应用的服务调用
     **/
    public static <T> T invokeSIHCSoefamService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeSIHCService(APPID_SOEFAM, serviceName, methodName, paras);
    }


}
