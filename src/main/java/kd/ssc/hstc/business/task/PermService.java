/*
 * Answers permission questions for shared-service organisations. getOrgByUserAndRole gathers the
 * organisations where a user holds the given roles, widened by subordinates where the assignment
 * says so. The isAdminRole methods combine that with the usegrouptl parameter, read through
 * getBooleanParam, and a super-user check. getAllPermSSC lists the organisations flagged fisscc
 * that the user may access for an app and entity. All methods are static apart from the String
 * isAdminRole, which is called on the singleton.
 */
package kd.ssc.hstc.business.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description (权限相关)
 */
public class PermService {

    private static class InstanceHolder {
        private static final PermService INSTANCE = new PermService();
    }

    public static PermService getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 判断用户是否有管理员角色
     */
    public static boolean isAdminRole(Collection<Long> sscIds, Long userId, String... roleId) {
        // Null or empty sscIds, or no role ids, give false before any query.
        if (sscIds == null || sscIds.isEmpty() || roleId.length == 0) {
            return false;
        }
        // 查询用户和管理角色的组织
        Set<Long> orgs = getOrgByUserAndRole(userId, roleId);
        // An id counts when team leaders are off for it, when the user is a super user (both fall
        // to the else branch), or when it is among the role organisations. The loop returns true
        // at the first id that counts and false only if none does.
        for (Long sscId : sscIds) {
            // 是否启用组长
            if (AppHomeService.isOpenTeamleader(String.valueOf(sscId)) && !PermissionServiceHelper.isSuperUser(userId)) {
                if (orgs.contains(sscId)) {
                    // 是管理角色
                    return true;
                }
            } else {
                // 没启用组长判断共享
                return true;
            }
        }
        return false;
    }

    /**
     * 判断用户是否有管理员角色
     */
    public boolean isAdminRole(String  sscId, Long userId, String... roleId) {
        if (sscId == null || roleId.length == 0) {
            return false;
        }
        // 是否启用组长
        if (AppHomeService.isOpenTeamleader(sscId) && !PermissionServiceHelper.isSuperUser(userId)) {
            // 查询用户和管理角色的组织
            Set<Long> orgs = getOrgByUserAndRole(userId, roleId);
            // Reached only when team leaders are on and the user is not a super user; sscId must
            // parse as a long or Long.valueOf throws NumberFormatException.
            return orgs.contains(Long.valueOf(sscId));
        }
        // 没启用组长判断共享
        return true;
    }

    /**
     * 查询BOOLEAN参数
     * @param paramKey 参数key
     * @param orgId 组织id
     * @param defVal 参数不存在时的默认值
     */
    public static boolean getBooleanParam(String paramKey, long orgId, boolean defVal) {
        // 共享组织
        AppParam param = new AppParam("83bfebc8000020ac", "12", orgId, 0L);
        // 加载组件的系统参数缓存
        Object params = SystemParamServiceHelper.loadAppParameterFromCache(param, paramKey);
        // The cache value is cast to Boolean, so a non-Boolean value throws ClassCastException;
        // only null falls back to defVal.
        boolean result = defVal;
        if (null != params) {
            result = (Boolean) params;
        }
        return result;
    }

    /**
     * 查询当前用户和角色相关的组织
     *
     * @param userId 用户id
     * @param roleId 角色id
     */
    public static Set<Long> getOrgByUserAndRole(Long userId, String... roleId) {
        // 查询当前用户和角色相关的组织
        DynamicObjectCollection collection = QueryServiceHelper.query("perm_userrole",
                "role,org,includesuborg",
                new QFilter("user", "=", userId).and(new QFilter("role", "in", roleId)).toArray());
        // 考虑下级组织
        if(collection == null || collection.isEmpty()){
            return new HashSet<>();
        }
        Set<Long> resultSet = new HashSet<>(collection.size());
        List<Long> orgIncludeSubOrg = new ArrayList<>();
        for (DynamicObject obj : collection) {
            Long orgId = obj.getLong("org");
            resultSet.add(orgId);
            // Organisations whose assignment has includesuborg set are collected to be expanded
            // below, and every assigned organisation is kept either way.
            if(obj.getBoolean("includesuborg")){
                orgIncludeSubOrg.add(orgId);
            }
        }
        // Adds the subordinates of the flagged organisations; for example, a role on org 10 with
        // includesuborg and children 11 and 12 yields {10,11,12}.
        List<Long> allSubordinateOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf("15"), orgIncludeSubOrg, false);
        resultSet.addAll(allSubordinateOrgs);
        return resultSet;
    }
    /**
     * 获取用户所有权限的ssc
     * @param userId 用户id
     * @return 有权限的ssc组织id
     */
    public static List<Long> getAllPermSSC(Long userId, String appKey, String entityName) {
        List<Long> sscList = new ArrayList<>(16);
        HasPermOrgResult hasPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "12", appKey, entityName, "47150e89000000ac", true);
        QFilter qFilter = null;
        // 拥有全部组织权限或超管时不按组织过滤
        if (!hasPermOrgs.hasAllOrgPerm() && !PermissionServiceHelper.isSuperUser(userId)) {
            qFilter = new QFilter("id", "in", hasPermOrgs.getHasPermOrgs());
        }
        QFilter qFilter2 = new QFilter("fisscc", "=", '1');
        QFilter[] filters = {qFilter, qFilter2};
        // Rows are read by column index 0, which is id in the selected column list.
        DataSet orgDataSet = QueryServiceHelper.queryDataSet("getAllPermSSC", "bos_org", "id,name", filters, null);
        try {
            for (Row row : orgDataSet) {
                sscList.add(row.getLong(0));
            }
        } finally {
            // The DataSet is closed in finally so it is released even when reading a row throws.
            if (orgDataSet != null) {
                orgDataSet.close();
            }
        }
        return sscList;
    }







}
