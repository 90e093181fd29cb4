/*
 * Checks the team lookups of the user-group services against four groups saved at the start, so
 * every expected value follows from who leads which group in which org.
 */
package kd.ssc.hstc.business.task;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.HostTestCase;

public class UserGroupServiceTest extends HostTestCase {

    /** A team of the centre; members as (user, leader) pairs. */
    static long group(long org, Object... members) {
        // members alternates user id and leader flag, so an odd count throws at members[i + 1].
        DynamicObject g = BusinessDataServiceHelper.newDynamicObject("task_usergroup");
        g.set("createorg", org);
        DynamicObjectCollection rows = g.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < members.length; i += 2) {
            DynamicObject r = (DynamicObject) rows.getDynamicObjectType().createInstance();
            r.set("userfield", members[i]);
            r.set("teamleader", members[i + 1]);
            rows.add(r);
        }
        SaveServiceHelper.save(new DynamicObject[]{g});
        return g.getLong("id");
    }

    @Test
    public void teamsAndLeaders() {
        // a and b in org 100 both hold users 5 and 6, with opposite leaders; c in org 200 is led
        // by 5; in org 300, user 5 is only a member.
        long a = group(100, 5L, true, 6L, false);
        long b = group(100, 6L, true, 5L, false);
        long c = group(200, 5L, true);
        group(300, 7L, true, 5L, false);

        // Only groups the user leads count, so b and org 300 are left out; orgs come back as
        // strings.
        assertEquals(new HashSet<>(asList(a)), UserGroupService.getManageGroup("100", "5"));
        assertEquals(new HashSet<>(asList("100", "200")), UserGroupService.getManageSsc(5L));
        assertTrue(UserGroupService.isGroupLeader("6", "100"));
        assertFalse(UserGroupService.isGroupLeader("5", "300"));
        // Membership alone counts here, in save order; an org with no group gives null, not an
        // empty list.
        assertEquals(asList(a, b), UserGroupService.getUsergroupIds(100L, 5L));
        assertNull(UserGroupService.getUsergroupIds(400L, 5L));
        UserGroupService ug = UserGroupService.getInstance();
        // Members are listed group by group in the set's order with duplicates kept, so a then b
        // gives 5, 6, 6, 5.
        assertEquals(asList(5L, 6L, 6L, 5L), ug.getGroupBosUsers(new LinkedHashSet<>(asList(a, b))));
        assertEquals(asList(5L), ug.getGroupBosUsers(200L));
        assertTrue(ug.getGroupBosUsers(new HashSet<Long>()).isEmpty());

        // Same simple name, other package; rows follow the order of the ids passed, so c comes
        // first.
        DynamicObject[] loaded = kd.ssc.hstc.business.service.UserGroupService.getInstance()
                .queryUserGroupById(new LinkedHashSet<>(asList(c, a)));
        assertEquals(c, loaded[0].getLong("id"));
        assertEquals(2, loaded[1].getDynamicObjectCollection("entryentity").size());

        assertTrue(AppHomeService.isTeamleader(asList(100L, 300L), 5L));
        assertFalse(AppHomeService.isTeamleader(asList(300L), 5L));
        assertFalse(AppHomeService.isTeamleader(asList(200L), 6L));
    }
}
