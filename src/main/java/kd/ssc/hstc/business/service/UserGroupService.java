/*
 * Singleton pass-through that loads user group objects for a set of group ids. It does no
 * filtering or validation of its own and hands the set to UserGroupRepository.
 */
package kd.ssc.hstc.business.service;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.hstc.business.repository.UserGroupRepository;

public class UserGroupService {

    private static class InstanceHolder {
        private static final UserGroupService INSTANCE = new UserGroupService();
    }

    public static UserGroupService getInstance() {
        return UserGroupService.InstanceHolder.INSTANCE;
    }


    public DynamicObject[] queryUserGroupById(Set<Long> groupIdSet) {
        return UserGroupRepository.getInstance().queryUserGroupById(groupIdSet);
    }
}
