// Stand-in for the host platform's permission-item helper: reads the stored perm_permitem rows.
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermItemHelper {

    /** The name of the stored permission item; null when there is none. */
    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = QueryServiceHelper.queryOne("perm_permitem", "name",
                new QFilter[]{new QFilter("id", "=", permItemId)});
        return item == null ? null : item.getString("name");
    }
}
