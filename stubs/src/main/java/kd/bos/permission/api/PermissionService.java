// Stand-in for the host platform's permission service.
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

public interface PermissionService {

    boolean matchDataRule(long userId, String bizAppId, String entityTypeId, String permItemId, QFilter[] filters);

    QFilter getOperationRuleFilter(String bizAppId, String entityTypeId, String operationKey, StringBuilder notMatchTips);

    boolean checkPermission(long userId, String bizAppId, String entityName, String permItemId);
}
