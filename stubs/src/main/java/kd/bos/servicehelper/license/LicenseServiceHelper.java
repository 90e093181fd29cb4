// Stand-in for the host platform's licence service: it grants no licence, ever.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    public static LicenseCheckResult checkByAppAndBizObj(String bizAppId, String bizObjNumber, Long userId) {
        return new LicenseCheckResult(false);
    }
}
