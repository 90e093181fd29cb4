/*
 * Works out which shared organisations the current request user may use for a form and app.
 * getUserHasPerShareOrg intersects all organisations of view 12 with those the permission service
 * grants. getHRShare narrows that further to the organisations DutyManageService returns for "3".
 * getUserHasPerOrgId picks one id from the permitted set.
 */
package kd.ssc.hstc.business.task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.business.duty.DutyManageService;

/**
 * @Description (共享组织相关)
 */
public class ShareAuthService {
    private static final Log LOGGER = LogFactory.getLog(ShareAuthService.class);


    private static final long SHARE_ORG = 12L;

    public static ShareAuthService getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ShareAuthService INSTANCE = new ShareAuthService();
    }

    public Set<Long> getHRShare(String entityName, String appId) {
        // 根据用户获取有权限的共享组织ID集合
        Set<Long> userHasPerShareOrg = getUserHasPerShareOrg(entityName, appId);
        // 配置的共享组织
        Set<Long> orgSet = DutyManageService.getInstance().getOrgSet("3");
        Set<Long> resultSet = new HashSet<>(orgSet);
        // The result keeps only ids present in both sets; for example, configured {1,2,3} and
        // permitted {2,3,4} give {2,3}.
        resultSet.retainAll(userHasPerShareOrg);
        return resultSet;
    }

    /**
     * 根据用户获取有权限的共享组织ID集合
     *
     * @param entityName 表单id
     * @param appId 应用id，为空时使用ssc
     */
    public Set<Long> getUserHasPerShareOrg(String entityName, String appId) {
        if(StringUtils.isEmpty(appId)){
            // A null or empty appId falls back to ssc before the app lookup below.
            appId = "ssc";
        }
        //获取所有共享组织
        List<Long> allShareOrgList = OrgUnitServiceHelper.getAllOrgByViewId(SHARE_ORG, false);
        LOGGER.info("ShareAuthService_getUserHasPerOrgId_{}_{}", entityName, allShareOrgList.size());
        Set<Long> allShareOrgSet = new HashSet<>(allShareOrgList);
        // With no organisations in the view, no permission lookup is made and the result is empty.
        if (allShareOrgList.isEmpty()) {
            return new HashSet<>();
        }
        HasPermOrgResult hasOrg = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                String.valueOf(SHARE_ORG),
                AppMetadataCache.getAppInfo(appId).getId(),
                entityName, "47150e89000000ac");
        // 有权限的组织
        if(hasOrg != null){
            if (hasOrg.hasAllOrgPerm()) {
                // 共享组织都有权限，使用所有共享组织ID
                LOGGER.info("ShareAuthService_hasAllOrgPerm");
                // All-organisation permission returns every organisation in the view rather than a
                // permission list.
                return allShareOrgSet;
            } else {
                List<Long> hasPermOrgList = hasOrg.getHasPermOrgs();
                if (hasPermOrgList == null || hasPermOrgList.isEmpty()) {
                    return new HashSet<>();
                }
                Set<Long> hasPermOrgSet = new HashSet<>(hasPermOrgList);
                Set<Long> resultSet = new HashSet<>(allShareOrgSet);
                // Permitted organisations outside the view are dropped.
                resultSet.retainAll(hasPermOrgSet);
                return resultSet;
            }
        }
        return new HashSet<>();
    }

    /**
     * 获取有权限共享组织id
     * @param entityName 表单id
     * @param appId 应用id
     */
    public long getUserHasPerOrgId(String entityName, String appId) {
        Set<Long> userHasPerShareOrg = getUserHasPerShareOrg(entityName, appId);
        if (userHasPerShareOrg.isEmpty()) {
            // 0 stands for no permitted organisation; callers get a plain long, not an empty
            // value.
            return 0L;
        }
        long userOrgID = RequestContext.get().getOrgId();
        if(userHasPerShareOrg.contains(userOrgID)){
            return userOrgID;
        }
        // 当前组织无权限时返回最小的组织ID
        return  userHasPerShareOrg.stream().min(Long::compareTo).orElse(0L);
    }


}
