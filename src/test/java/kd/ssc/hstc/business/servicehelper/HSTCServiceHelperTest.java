/*
 * Checks that each service-helper wrapper dispatches to its own cloud and app route, and that the
 * share-service calls resolve the app that owns a form. An Echo object registered per route
 * returns its route plus the argument, so every result proves both where the call went and what it
 * carried.
 */
package kd.ssc.hstc.business.servicehelper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.exception.KDException;
import kd.bos.form.PlainFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.hstc.business.HostTestCase;

public class HSTCServiceHelperTest extends HostTestCase {

    /**
     * Echo returns its route and the argument joined by ":", for example "hr.hom:0", so positional
     * comparison reveals any wrapper that reaches the wrong route.
     */
    static class Echo {
        final String at;

        Echo(String at) {
            this.at = at;
        }

        public String echo(Object arg) {
            return at + ":" + arg;
        }
    }

    /**
     * Links a business app number to a business cloud record. The share-service call resolves
     * routes through this link, and the final error text shows the cloud number in lower case.
     */
    private static void app(String cloud, String app) {
        save("bos_devportal_bizapp", "number", app, "bizcloud", save("bos_devportal_bizcloud", "number", cloud));
    }

    @Test
    public void wrappersReachTheirCloudAndApp() {
        String[] routes = {"hr.hom", "hr.hlcm", "hr.htm", "sihc.soefam", "swc.hcss", "swc.hpdi", "hr.a", "sihc.a",
            "odc.a", "hrmp.a", "swc.a", "ssc.a", "ssc.task", "ssc.hstc"};
        String[] expected = new String[routes.length];
        // split takes a regex, so the dot is escaped. Part 0 is the cloud and part 1 the app, and
        // the expected value for index i is route ":" i because each wrapper below is called with
        // argument i.
        for (int i = 0; i < routes.length; i++) {
            String[] r = routes[i].split("\\.");
            DispatchServiceHelper.register(r[0], r[1], "S", new Echo(routes[i]));
            expected[i] = routes[i] + ":" + i;
        }
        // The call order must mirror routes exactly, since assertArrayEquals compares by position.
        // The generic wrappers take app "a" explicitly, while the named ones carry their app
        // internally.
        Object[] got = {HRServiceHelper.invokeHRHomService("S", "echo", 0), HRServiceHelper.invokeHRHlcmService("S", "echo", 1),
            HRServiceHelper.invokeHRHtmService("S", "echo", 2), HRServiceHelper.invokeSIHCSoefamService("S", "echo", 3),
            SWCServiceHelper.invokeHCSSService("S", "echo", 4), SWCServiceHelper.invokeHPDIService("S", "echo", 5),
            HSTCServiceHelper.invokeHRService("a", "S", "echo", 6), HSTCServiceHelper.invokeSIHCService("a", "S", "echo", 7),
            HSTCServiceHelper.invokeODCService("a", "S", "echo", 8), HSTCServiceHelper.invokeHRMPService("a", "S", "echo", 9),
            HSTCServiceHelper.invokeSWCService("a", "S", "echo", 10), HSTCServiceHelper.invokeSSCService("a", "S", "echo", 11),
            SSCServiceHelper.invokeSSCTaskService("S", "echo", 12), SSCServiceHelper.invokeHSTCService("S", "echo", 13)};
        assertArrayEquals(expected, got);
    }

    @Test
    public void shareServiceOfTheAppOwningTheForm() {
        app("HR", "hom");
        // Buttons are stored as one comma-separated string, and the share service is expected to
        // return them as a list.
        long act = save("hom_activity", "buttons", "agree,transfer").getLong("id");
        Map<String, Object> view = HSTCServiceHelper.invokeBizShareService(act, "hom_activity");
        assertEquals(asList("agree", "transfer"), view.get("buttons"));
        PlainFormView page = new PlainFormView();
        // The page must be registered under "p1" before invokeBizOperation runs, because the
        // operation is recorded on that view.
        SessionManager.getCurrent().register("p1", page);
        Map<String, Object> r = HSTCServiceHelper.invokeBizOperation("hom_activity", "p1", "agree", new OperateOption());
        assertEquals(true, r.get("success"));
        assertEquals(asList("agree"), page.getOperations());
        // task_task's app now belongs to cloud SSC, but nothing is registered as
        // ssc.task.IShareService, so a KDException is expected. fail() catches the case where the
        // call returns normally.
        app("SSC", "task");
        try {
            HSTCServiceHelper.invokeBizShareService(act, "task_task");
            fail();
        } catch (KDException e) {
            assertEquals("no service for route ssc.task.IShareService", e.getMessage());
        }
    }
}
