/*
 * Loads task_usergroup data objects through BusinessDataServiceHelper, one by id or several from a
 * set of ids, rather than the flat query rows the other repositories return. One lazily created
 * instance is shared.
 */
package kd.ssc.hstc.business.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserGroupRepository {

    private static class InstanceHolder {
        private static final UserGroupRepository INSTANCE = new UserGroupRepository();
    }

    public static UserGroupRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObject queryUserGroupById(Long groupId) {
        return BusinessDataServiceHelper.loadSingle(groupId, "task_usergroup");
    }

    /**
     * The batch form needs the entity type object, which it takes from EntityMetadataCache.
     */
    public DynamicObject[] queryUserGroupById(Set<Long> groupIdSet) {
        return BusinessDataServiceHelper.load(groupIdSet.toArray(),
                EntityMetadataCache.getDataEntityType("task_usergroup"));
    }
}
