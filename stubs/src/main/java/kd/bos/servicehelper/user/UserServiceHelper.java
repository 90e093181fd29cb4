// Stand-in for the host platform's user helper: avatars from bos_user rows.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    /** User id to the user's picture path, for the users found. */
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean flag) {
        Map<Long, String> paths = new HashMap<>();
        for (DynamicObject u : QueryServiceHelper.query("bos_user", "id,picturefield",
                new QFilter[] {new QFilter("id", "in", userIds)})) {
            paths.put(u.getLong("id"), u.getString("picturefield"));
        }
        return paths;
    }
}
