// Stand-in for the host platform's permission helper: answers from the stored bos_user, perm_userrole,
// perm_roleperm (role grants: app, entity, permission item) and bos_org_structure rows.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceHelper {

    /** Whether the stored user is flagged as super user. */
    public static boolean isSuperUser(long userId) {
        return QueryServiceHelper.exists("bos_user",
                new QFilter[]{new QFilter("id", "=", userId), new QFilter("issuperuser", "=", true)});
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId, boolean flag) {
        return getAllPermOrgs(userId, viewType, appId, entityNum, permItemId);
    }

    /**
     * A super user has all orgs (those of the view); anyone else the orgs of their role rows whose role grants
     * the item, with the sub-orgs in the view where the row includes them.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId) {
        long view = Long.parseLong(viewType);
        if (isSuperUser(userId)) {
            return new HasPermOrgResult(true, OrgUnitServiceHelper.getAllOrgByViewId(view, false));
        }
        Set<Long> orgs = new LinkedHashSet<>();
        List<Long> withSubOrgs = new ArrayList<>();
        for (DynamicObject row : userRoles(userId, appId, entityNum, permItemId)) {
            orgs.add(row.getLong("org"));
            if (row.getBoolean("includesuborg")) {
                withSubOrgs.add(row.getLong("org"));
            }
        }
        orgs.addAll(OrgUnitServiceHelper.getAllSubordinateOrgs(view, withSubOrgs, false));
        return new HasPermOrgResult(false, new ArrayList<>(orgs));
    }

    /** Whether some role of the user grants the item on the entity in the app (in any org). */
    public static boolean hasSpecificPerm(long userId, String appId, String entityName, String permItemId) {
        return !userRoles(userId, appId, entityName, permItemId).isEmpty();
    }

    /**
     * The user's perm_userrole rows (org, includesuborg) whose role grants the item on the entity in the app;
     * a grant names the app by id or by number, either way.
     */
    private static DynamicObjectCollection userRoles(long userId, String appId, String entityName, String permItemId) {
        AppInfo app = AppMetadataCache.getAppInfo(appId);
        List<String> apps = app == null ? Collections.singletonList(appId) : Arrays.asList(app.getId(), app.getNumber());
        Set<Object> roles = new HashSet<>();
        for (DynamicObject grant : QueryServiceHelper.query("perm_roleperm", "role", new QFilter[]{
                new QFilter("app", "in", apps), new QFilter("entity", "=", entityName),
                new QFilter("permitem", "=", permItemId)})) {
            roles.add(grant.get("role"));
        }
        return QueryServiceHelper.query("perm_userrole", "org,includesuborg",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("role", "in", roles)});
    }
}
