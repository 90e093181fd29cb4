/*
 * Fixes the hcss or hpdi application id and forwards the call to
 * HSTCServiceHelper.invokeSWCService, so both methods run under the swc cloud with the service,
 * method and arguments passed through unchanged.
 */
package kd.ssc.hstc.business.servicehelper;

/* *
 * @description SWC相关
 */
public class SWCServiceHelper {

    private static final String APPID_HCSS = "hcss";

    private static final String APPID_HPDI = "hpdi";


    public static <T> T invokeHCSSService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeSWCService(APPID_HCSS, serviceName, methodName, paras);
    }

    public static <T> T invokeHPDIService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeSWCService(APPID_HPDI, serviceName, methodName, paras);
    }
}
