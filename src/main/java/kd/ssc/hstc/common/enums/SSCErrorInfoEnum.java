/*
 * Pairs each shared-service error code with a default message and a resource id. getErrInfo loads
 * the message through ResManager under the ssc-hstc-business project, and args fill placeholders
 * such as the {0} in COMMON_FUNCTION_RIGHT_CHANGED.
 */
package kd.ssc.hstc.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 共享服务通用错误信息
 */
public enum SSCErrorInfoEnum {

    COMMON_FUNCTION_RIGHT_CHANGED("ssc.common.functionRightChanged", "{0}功能权限已变更，请重新打开页面。", "SSCErrorInfoEnum_0"),
    COMMON_DATA_RIGHT_CHANGED("ssc.common.dataRightChanged", "数据权限已变更，请重新打开页面。", "SSCErrorInfoEnum_1");

    private final String errCode;
    private final String errInfo;
    private final String resId;

    SSCErrorInfoEnum(String errCode, String errInfo, String resId) {
        this.errCode = errCode;
        this.errInfo = errInfo;
        this.resId = resId;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrInfo(Object... args) {
        return ResManager.loadKDString(errInfo, resId, "ssc-hstc-business", args);
    }
}
