// Stand-in for the host platform's permission helper.
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId, boolean flag) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityName, String permItemId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
