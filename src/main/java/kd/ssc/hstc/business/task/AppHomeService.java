/*
 * Decides whether a user sees the team-leader view of the task workbench. ifShowLeaderHomePage
 * checks, in order, super-user status, an admin role on one of the user's permitted shared
 * organisations, any such organisation with usegrouptl off or missing, and finally team-leader
 * membership in a task_usergroup. It relies on ShareAuthService for the shared organisations and
 * on PermService for roles and parameters. The instance is a lazily created singleton held in a
 * nested class.
 */
package kd.ssc.hstc.business.task;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 任务工作台
 */
public class AppHomeService {

    private static class InstanceHolder {
        private static final AppHomeService INSTANCE = new AppHomeService();
    }

    public static AppHomeService getInstance(){
        return InstanceHolder.INSTANCE;
    }


    /**
     * 团队长的ssc共享组织，当前返回空集合
     * @param userId 用户id
     */
    public Set<Long> getHRShareOrgsLeader(long userId){
        return new HashSet<>();

    }

    /**
     * 根据组织id获取是否启用组长
     * @param orgId 组织id
     */
    public static boolean isOpenTeamleader(String orgId) {
        // orgId must be numeric text or Long.parseLong throws NumberFormatException; a missing
        // parameter counts as off.
        return PermService.getBooleanParam("usegrouptl",Long.parseLong(orgId),false);
    }


    /**
     * 判断是否显示团队长维度的tab
     * @param userId 用户id
     */
    public boolean ifShowLeaderHomePage(long userId) {
        // 判断超管
        boolean isSuperUser = PermissionServiceHelper.isSuperUser(userId);
        if (isSuperUser) {
            return true;
        }

        // 获取用户共享组织id
        Set<Long> shareOrgIds = ShareAuthService.getInstance().getHRShare("hstc_apphomeadmin", "hstc");
        // A user with no permitted shared organisation gets false here without any role or
        // parameter lookup.
        if (shareOrgIds.size() > 0) {
            // 查询用户管理员角色的组织和组织下级
            String hstc_apphomeadmin = "4AU3GIWF6WFW";
            String otherAdminRole = "4AU6VRNLI2LU";
            Set<Long> orgs = PermService.getOrgByUserAndRole(userId,hstc_apphomeadmin,otherAdminRole);
            // 如果用户在共享组织下有管理员角色，展示
            boolean adminRole = !Collections.disjoint(shareOrgIds, orgs);
            if(adminRole){
                return true;
            }
            // 存在一个未启用团队长的共享组织即展示
            Iterator<Long> ite = shareOrgIds.iterator();
            while(ite.hasNext()){
                long sid = ite.next();
                // One shared organisation with team leaders disabled is enough; for example, orgs
                // {1,2} where only 2 has usegrouptl off return true once 2 is reached.
                if(!isOpenTeamleader(String.valueOf(sid))){
                    return true;
                }
            }
            // 判断用户是否有团队组
            return isTeamleader(shareOrgIds,userId);
        }
        return false;
    }


    /**
     * 根据组织和用户判断该用户是否是该组织团队组的组长
     * @param orgIds 组织id
     * @param userId 用户id
     */
    public static boolean isTeamleader(Collection<Long> orgIds, Long userId) {
        // Matches a group created by any of the given organisations whose entry row names this
        // user with teamleader set, and one match is enough.
        QFilter qFilter = new QFilter("createorg", "in", orgIds);
        qFilter.and("entryentity.userfield", "=", userId);
        qFilter.and("entryentity.teamleader", "=", true);
        DynamicObject[] groups = BusinessDataServiceHelper.load("task_usergroup", "id,name", new QFilter[]{qFilter});
        if (groups == null || groups.length == 0) {
            return false;
        }
        return true;
    }



}
