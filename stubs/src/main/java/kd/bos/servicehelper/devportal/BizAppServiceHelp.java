// Stand-in for the host platform's app lookups: from the schemas' "app" and the stored bos_devportal_bizapp rows.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {

    /** Id of the app that owns the form; null for an unknown form or app. */
    public static String getAppIdByFormNum(String formNumber) {
        if (!EntityMetadataCache.exists(formNumber)) {
            return null;
        }
        return getAppIdByAppNumber(EntityMetadataCache.getDataEntityType(formNumber).getSchemaValue("app"));
    }

    /** Id of the app with that number; null when there is none. */
    public static String getAppIdByAppNumber(String appNumber) {
        if (appNumber == null) {
            return null;
        }
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null ? null : app.getString("id");
    }
}
