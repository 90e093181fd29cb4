// Stand-in for the host platform's app metadata cache: reads the stored bos_devportal_bizapp rows.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {

    /** The app whose id or number is the argument; null when there is none. */
    public static AppInfo getAppInfo(String appIdOrNumber) {
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp",
                "id,number,bizcloud.number as cloudnum", null)) {
            if (appIdOrNumber != null && (appIdOrNumber.equals(app.getString("id"))
                    || appIdOrNumber.equals(app.getString("number")))) {
                return new AppInfo(app.getString("id"), app.getString("number"), app.getString("cloudnum"));
            }
        }
        return null;
    }
}
