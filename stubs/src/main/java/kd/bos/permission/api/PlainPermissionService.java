// Stand-in for the host platform's permission service (served through ServiceFactory): answers from the
// stored role rows through PermissionServiceHelper and from the entity's rows.
package kd.bos.permission.api;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PlainPermissionService implements PermissionService {

    /** The user holds the item on the entity and some row of the entity matches the filters. */
    @Override
    public boolean matchDataRule(long userId, String bizAppId, String entityTypeId, String permItemId, QFilter[] filters) {
        return checkPermission(userId, bizAppId, entityTypeId, permItemId)
                && QueryServiceHelper.exists(entityTypeId, filters);
    }

    /**
     * No rule (null) when the current user holds the permission item numbered as the operation on the entity;
     * else a filter no row passes, with the reason added to the tips.
     */
    @Override
    public QFilter getOperationRuleFilter(String bizAppId, String entityTypeId, String operationKey, StringBuilder notMatchTips) {
        DynamicObject item = QueryServiceHelper.queryOne("perm_permitem", "id",
                new QFilter[]{new QFilter("number", "=", operationKey)});
        if (item != null && checkPermission(RequestContext.get().getCurrUserId(), bizAppId, entityTypeId, item.getString("id"))) {
            return null;
        }
        notMatchTips.append(entityTypeId).append(' ').append(operationKey);
        return new QFilter("id", "in", Collections.emptyList());
    }

    @Override
    public boolean checkPermission(long userId, String bizAppId, String entityName, String permItemId) {
        return PermissionServiceHelper.hasSpecificPerm(userId, bizAppId, entityName, permItemId);
    }
}
