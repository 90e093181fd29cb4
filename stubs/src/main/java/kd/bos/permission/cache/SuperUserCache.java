// Stand-in for the host platform's super-user cache: the stored user's flag.
package kd.bos.permission.cache;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SuperUserCache {

    public static boolean isSuperUser(long userId) {
        return PermissionServiceHelper.isSuperUser(userId);
    }
}
