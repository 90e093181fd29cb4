/*
 * Checks that each licence query of the service returns false, even with the task app registered,
 * the user a super user, and null or zero arguments.
 */
package kd.ssc.hstc.business.service;

import static org.junit.Assert.*;

import org.junit.Test;

import kd.ssc.hstc.business.HostTestCase;

public class HstcLicenseServiceTest extends HostTestCase {

    @Test
    public void licenceIsAlwaysRefused() {
        save("bos_devportal_bizapp", "number", "task");
        save("bos_user", "id", 1L, "issuperuser", true);
        HstcLicenseService s = HstcLicenseService.getInstance();
        assertFalse(s.checkLicenseByBizObj("task_task"));
        assertFalse(s.checkLicenseByAppAndBizObj("task", "task_usergroup"));
        assertFalse(s.checkLicenseByAppAndBizObj(null, null, 0L));
    }
}
