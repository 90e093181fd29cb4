/*
 * Reads task_usergroup records to answer leadership and membership questions: which groups in a
 * shared center a user leads, which centers a user leads any group in, which groups a user belongs
 * to, and the user ids of groups. Leadership is decided per entry row, from the teamleader flag on
 * the row whose user matches, so plain membership does not make a user a leader.
 * TaskIndexDataService calls getManageGroup to restrict home-page queries for group leaders.
 */
package kd.ssc.hstc.business.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 非前端获取分组信息的集合对象
 *
 */
public class UserGroupService {

	private static class InstanceHolder {
		private static final UserGroupService INSTANCE = new UserGroupService();
	}

	/**
	 * An instance is needed only for the two getGroupBosUsers overloads; the other methods are
	 * static.
	 */
	public static UserGroupService getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 获取当前所管理的分组
	 * @param sscid
	 * @param userId
	 * @return
	 */
	public static Set<Long> getManageGroup(String sscid,String userId) {

		// sscid must be a numeric string, or Long.valueOf throws NumberFormatException.
		QFilter sscFilter = new QFilter("createorg", QCP.equals, Long.valueOf(sscid));
		Set<Long> manageSet = new HashSet<>(16);

		DynamicObject[] userGroups=BusinessDataServiceHelper
				.load("task_usergroup", "id,entryentity.teamleader,entryentity.userfield", new QFilter[]{sscFilter});
		for(DynamicObject usergroup:userGroups) {
			DynamicObjectCollection usergroupColl = usergroup.getDynamicObjectCollection("entryentity");
			Long userGroupID = usergroup.getLong("id");
			for (DynamicObject user:usergroupColl) {
				String userID = user.getString("userfield.id");
				boolean isLeader = user.getBoolean("teamleader");
				// Ids are compared as strings. The set drops repeats, so a group with two matching
				// leader rows is added once, and a user who leads nothing gets an empty set.
				if(isLeader&&userId.equals(userID)) {
					manageSet.add(userGroupID);
				}
			}
		}
		return manageSet;
	}

	/**
	 * 是否客服组长
	 * @param userId
	 * @param sscId
	 * @return
	 */
	public static boolean isGroupLeader(String userId,String sscId) {
		// Takes userId first but passes the arguments to getManageGroup in the order sscId,
		// userId.
		Set<Long> manageGroup = getManageGroup(sscId, userId);
		return !manageGroup.isEmpty();
	}


	/**
	 * 获取组长所管理的共享中心集合
	 * 当userId=当前登录人ID时，获取当前多选组长所管理的共享中心集合
	 * @param userId
	 * @return
	 */
	public static Set<String> getManageSsc(Long userId) {

		Set<String> manageSscSet = new HashSet<>(16);

		// The filters pick candidate groups; the loop keeps a group only when this user's own entry is
		// a leader, as getManageGroup does.
		QFilter filter1 = new QFilter("entryentity.teamleader", QCP.equals, "1");
		QFilter filter2 = new QFilter("entryentity.userfield.id", QCP.equals, userId);

		DynamicObject[] userGroups = BusinessDataServiceHelper.load("task_usergroup", "id,entryentity.teamleader,entryentity.userfield,createorg.id", new QFilter[]{filter1,filter2});
		for (DynamicObject usergroup : userGroups) {
			for (DynamicObject user : usergroup.getDynamicObjectCollection("entryentity")) {
				// Compares boxed Longs with equals, so the check matches by value rather than by
				// reference.
				if (user.getBoolean("teamleader") && userId.equals(user.getLong("userfield.id"))) {
					// Center ids are returned as strings, and the set keeps one entry per center
					// even if the user leads several of its groups.
					manageSscSet.add(usergroup.getString("createorg.id"));
				}
			}
		}
		return manageSscSet;
	}

	/**
	 * 获取用户所在小组
	 * @param sscId 共享中心ID
	 * @param userId 用户ID
	 * @return
	 */
	public static List<Long> getUsergroupIds(Long sscId, Long userId){
		QFilter filter1 = new QFilter("createorg", QCP.equals, sscId);
		QFilter filter2 = new QFilter("entryentity.userfield.id", QCP.equals, userId);
		DynamicObject[] userGroups = BusinessDataServiceHelper.load("task_usergroup", "id", new QFilter[]{filter1, filter2});
		if (userGroups != null && userGroups.length != 0) {
			// Lists every group in the center that has an entry row for the user, whether or not
			// that user is its leader.
			return Stream.of(userGroups).map(userGroup -> userGroup.getLong("id")).collect(Collectors.toList());
		}
		// Returns null rather than an empty list when the user is in no group, so callers must
		// check for null.
		return null;
	}

	/**
	 * 通过小组ID集合取其所有人力
	 * @param groupIdSet
	 * @return 只有一个人时也会返回列表
	 */
	public List<Long> getGroupBosUsers(Set<Long> groupIdSet){
		QFilter qFilter = new QFilter("id", QCP.in, groupIdSet);
		// The query returns one row per entry row, so a user in two of the groups appears twice in
		// the list.
		DynamicObjectCollection userGroups = QueryServiceHelper.query("task_usergroup", "id,entryentity.userfield.id", new QFilter[]{qFilter});
		if (userGroups != null && userGroups.size() != 0) {
			return userGroups.stream().map(userGroup	-> userGroup.getLong("entryentity.userfield.id"))
					.collect(Collectors.toList());
		}
		// An empty list, not null, is returned when no rows match.
		return new ArrayList<>();
	}

	/**
	 * 取共享中心下所有小组的所有人力
	 * @param sscid
	 * @return 只有一个人时也会返回列表
	 */
	public List<Long> getGroupBosUsers(Long sscid){
		// Same flattening as the set overload, over every group created under the center.
		QFilter qFilter = new QFilter("createorg", QCP.equals, sscid);
		DynamicObjectCollection userGroups = QueryServiceHelper.query("task_usergroup", "id,entryentity.userfield.id", new QFilter[]{qFilter});
		if (userGroups != null && userGroups.size() != 0) {
			return userGroups.stream().map(userGroup	-> userGroup.getLong("entryentity.userfield.id"))
					.collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

}
