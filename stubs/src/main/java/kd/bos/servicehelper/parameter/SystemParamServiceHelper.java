// Stand-in for the host platform's app-parameter helper: reads the stored bos_appparameter rows (app, org, key, value).
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamServiceHelper {

    /** The stored value of the app's key for the org ("true"/"false" as a Boolean); null when not set. */
    public static Object loadAppParameterFromCache(AppParam param, String paramKey) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_appparameter", "value", new QFilter[]{
                new QFilter("app", "=", param.getAppId()), new QFilter("org", "=", param.getOrgId()),
                new QFilter("key", "=", paramKey)});
        if (row == null) {
            return null;
        }
        String value = row.getString("value");
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? Boolean.valueOf(value) : value;
    }
}
