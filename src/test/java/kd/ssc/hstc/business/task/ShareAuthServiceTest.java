/*
 * Tests which service centres a user may reach through roles, permission items, duty types,
 * sub-org structure and the team-leader app parameter. It covers ShareAuthService, PermService,
 * the duty services and the leader home-page check. Small helpers save structure, duty, role and
 * parameter rows, centres() builds a shared fixture, and setting issuperuser widens several
 * results.
 */
package kd.ssc.hstc.business.task;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.DataStore;
import kd.ssc.hstc.business.HostTestCase;
import kd.ssc.hstc.business.duty.DutyManageService;
import kd.ssc.hstc.business.service.SscDutymanageService;

public class ShareAuthServiceTest extends HostTestCase {

    /**
     * Values used as the view permission item and the two admin role ids, kept exactly as the rows
     * expect them.
     */
    static final String VIEW = "47150e89000000ac", ADMIN = "4AU3GIWF6WFW", ADMIN2 = "4AU6VRNLI2LU";

    /**
     * Saves the structure row (org, parent, view), plus a duty row only when dutyType is non-null.
     * The duty row is what makes an org a centre of that business type in these tests.
     */
    static void org(long org, long parent, long view, String dutyType) {
        save("bos_org_structure", "org", org, "parent", parent, "view", view);
        if (dutyType != null) {
            save("ssc_dutymanage", "sscorg", org, "sscbusinesstype", dutyType);
        }
    }

    static void role(long user, String role, long org, boolean subOrgs) {
        save("perm_userrole", "user", user, "role", role, "org", org, "includesuborg", subOrgs);
    }

    static void teamLeaderOn(long org, String on) {
        // Stores the "usegrouptl" parameter for one org as the string "true" or "false".
        save("bos_appparameter", "app", "83bfebc8000020ac", "org", org, "key", "usegrouptl", "value", on);
    }

    /** Centres 10, 20 (duty "3") and 30 (duty "1") in view 12; user 1 may view 10 and 30 in hstc. */
    static void centres() {
        save("bos_devportal_bizapp", "id", "APP1", "number", "hstc");
        save("perm_roleperm", "role", "R1", "app", "APP1", "entity", "hstc_apphomeadmin", "permitem", VIEW);
        org(10, 0, 12, "3");
        org(20, 0, 12, "3");
        org(30, 0, 12, "1");
        role(1, "R1", 10, false);
        role(1, "R1", 30, false);
    }

    @Test
    public void sharedCentresOfTheUser() {
        centres();
        ShareAuthService s = ShareAuthService.getInstance();
        // User 1 holds R1 on 10 and 30, giving {10,30}. getHRShare keeps only 10 here, the
        // permitted centre with duty "3".
        assertEquals(new HashSet<>(asList(10L, 30L)), s.getUserHasPerShareOrg("hstc_apphomeadmin", "hstc"));
        assertEquals(new HashSet<>(asList(10L)), s.getHRShare("hstc_apphomeadmin", "hstc"));
        // Without a current org the result is 10. With current org 30 it returns 30, and a form
        // the user has no permission for gives 0.
        assertEquals(10L, s.getUserHasPerOrgId("hstc_apphomeadmin", "hstc"));
        RequestContext.get().setOrgId(30L);
        assertEquals(30L, s.getUserHasPerOrgId("hstc_apphomeadmin", "hstc"));
        assertEquals(0L, s.getUserHasPerOrgId("other_form", "hstc"));
        save("bos_user", "id", 1L, "issuperuser", true);
        // As a superuser, user 1 gets every centre with a duty row, including 20 where he has no
        // role.
        assertEquals(new HashSet<>(asList(10L, 20L, 30L)), s.getUserHasPerShareOrg("other_form", "hstc"));

        // getOrgSet("3") gives 10 and 20; an empty duty type gives an empty set.
        assertEquals(new HashSet<>(asList(10L, 20L)), DutyManageService.getInstance().getOrgSet("3"));
        assertTrue(DutyManageService.getInstance().getOrgSet("").isEmpty());
        assertTrue(SscDutymanageService.getInstance().matchSscCenter(30L, asList("2", "1")));
        assertFalse(SscDutymanageService.getInstance().matchSscCenter(30L, asList("3")));
        assertTrue(AppHomeService.getInstance().getHRShareOrgsLeader(1L).isEmpty());
    }

    @Test
    public void adminRolesAndTeamLeaderParameter() {
        // 11 and 12 hang below 10 in view 15. 13 is also a child of 10 but its row is in view 12,
        // and 51 sits below 50.
        org(11, 10, 15, null);
        org(12, 11, 15, null);
        org(13, 10, 12, null);
        org(51, 50, 15, null);
        role(1, ADMIN, 10, true);
        role(1, ADMIN2, 50, false);
        role(1, "R1", 70, false);
        role(2, ADMIN, 60, false);
        teamLeaderOn(10, "true");
        teamLeaderOn(60, "true");
        teamLeaderOn(20, "false");
        teamLeaderOn(12, "true");

        // ADMIN on 10 with sub-orgs gives 10, 11 and 12, but not 13, whose structure row is in
        // view 12. ADMIN2 on 50 without sub-orgs gives 50 alone, and the R1 role on 70 is not
        // asked for.
        assertEquals(new HashSet<>(asList(10L, 11L, 12L, 50L)), PermService.getOrgByUserAndRole(1L, ADMIN, ADMIN2));
        assertTrue(PermService.getOrgByUserAndRole(3L, ADMIN).isEmpty());
        // A stored value wins over the default: 10 "true" gives true, and 20 "false" gives false
        // despite default true. 30 has no row, so the default true is returned.
        assertTrue(PermService.getBooleanParam("usegrouptl", 10, false));
        assertFalse(PermService.getBooleanParam("usegrouptl", 20, true));
        assertTrue(PermService.getBooleanParam("usegrouptl", 30, true));
        PermService p = PermService.getInstance();
        // The expected results fit this rule: true when the org's usegrouptl is "false" (20),
        // otherwise only when the user holds a passed role there. That gives true for 12 via ADMIN
        // on 10 with sub-orgs, and false for user 2 on 10 and user 1 on 60. With no roles passed,
        // 10 is false.
        assertTrue(p.isAdminRole("12", 1L, ADMIN));
        assertFalse(p.isAdminRole("10", 2L, ADMIN));
        assertFalse(p.isAdminRole("60", 1L, ADMIN));
        assertTrue(p.isAdminRole("20", 2L, ADMIN));
        assertFalse(p.isAdminRole("10", 1L));
        // The list form is true if any org in the list passes: 60 with 10 for user 1, or 20 for
        // user 2.
        assertFalse(PermService.isAdminRole(asList(10L, 60L), 2L, ADMIN2));
        assertTrue(PermService.isAdminRole(asList(60L, 10L), 1L, ADMIN));
        assertTrue(PermService.isAdminRole(asList(60L, 20L), 2L, ADMIN2));
        save("bos_user", "id", 2L, "issuperuser", true);
        assertTrue(p.isAdminRole("10", 2L, ADMIN));
    }

    @Test
    public void permittedSharedServiceCentres() {
        // R1 grants the view item on task_task, on 10 with sub-orgs. 11 is a sub-org but has
        // fisscc "0", and 12 is outside the role, so only 10 is expected. As a superuser, every
        // org with fisscc "1" is returned, giving 10 and 12.
        save("perm_roleperm", "role", "R1", "app", "hstc", "entity", "task_task", "permitem", VIEW);
        role(1, "R1", 10, true);
        org(11, 10, 12, null);
        for (long id : new long[]{10, 11, 12}) {
            save("bos_org", "id", id, "fisscc", id == 11 ? "0" : "1");
        }
        assertEquals(asList(10L), PermService.getAllPermSSC(1L, "hstc", "task_task"));
        save("bos_user", "id", 1L, "issuperuser", true);
        assertEquals(asList(10L, 12L), PermService.getAllPermSSC(1L, "hstc", "task_task"));
    }

    /**
     * Four scenarios are separated by DataStore.clear(). With the parameter on, the tab needs a
     * group led in 10 or an ADMIN role. With the parameter unset it shows. The last setup alone
     * shows nothing until the user becomes a superuser.
     */
    @Test
    public void leaderTab() {
        AppHomeService home = AppHomeService.getInstance();
        centres();
        teamLeaderOn(10, "true");
        assertFalse(home.ifShowLeaderHomePage(1L));
        UserGroupServiceTest.group(10, 2L, false, 1L, true);
        assertTrue(home.ifShowLeaderHomePage(1L));

        DataStore.clear();
        centres();
        teamLeaderOn(10, "true");
        role(1, ADMIN, 10, false);
        assertTrue(home.ifShowLeaderHomePage(1L));

        DataStore.clear();
        centres();
        assertTrue(home.ifShowLeaderHomePage(1L));

        DataStore.clear();
        UserGroupServiceTest.group(10, 1L, true);
        assertFalse(home.ifShowLeaderHomePage(1L));
        save("bos_user", "id", 1L, "issuperuser", true);
        assertTrue(home.ifShowLeaderHomePage(1L));
    }
}
