// Stand-in for the host platform's system-integration helper (external user mapping).
package kd.bos.sysint.servicehelper;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SysIntegrationServiceHelper {

    /** The external number of the user in that system, from a {@code bos_sysint_usermap} row; null when none. */
    public static Map<String, String> getExternalData(long systemId, String entityNumber, String userId, String p4,
            String p5) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_sysint_usermap", "number",
                new QFilter[] {new QFilter("system", "=", systemId), new QFilter("user", "=", userId)});
        return row == null ? null : Collections.singletonMap("number", row.getString("number"));
    }
}
