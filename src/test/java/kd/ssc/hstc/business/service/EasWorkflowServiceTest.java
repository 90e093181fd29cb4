/*
 * Checks how the EAS workflow service builds a single sign-on link to a bill's process diagram and
 * opens it on a view. Each test saves a user mapping and a task_easurl row whose ltpatoken text
 * holds a validity and a signing key. The service is then called either with views or with page
 * ids registered in the session. assertUrl rebuilds the expected signature, so any change to the
 * token format must be mirrored there.
 */
package kd.ssc.hstc.business.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.File;
import java.net.URLEncoder;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.PlainFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.HostTestCase;

public class EasWorkflowServiceTest extends HostTestCase {

    private final EasWorkflowService svc = EasWorkflowService.getInstance();
    private final PlainFormView view = new PlainFormView();
    private final PlainFormView parent = new PlainFormView();

    /**
     * Deletes LtpaToken.properties from the working directory after each test, so a file left by
     * one test cannot carry over into the next.
     */
    @After
    public void dropFile() {
        new File("LtpaToken.properties").delete();
    }

    /**
     * Maps user 1 of system 1 to the name 张 三, whose space is why the URL carries it as +, and
     * saves the address row signed with the given key.
     */
    private DynamicObject setUp(String key) {
        save("bos_sysint_usermap", "system", 1L, "user", 1L, "number", "张 三");
        return save("task_easurl", "eassystermip", "workflow.test:8080", "ltpatoken", "ltpa.validtime=60,ltpa.key=" + key);
    }

    private static void assertUrl(String url, String key, String bill) throws Exception {
        String head = "http://workflow.test:8080/portal/index2sso.jsp?username=%E5%BC%A0+%E4%B8%89&password=";
        String tail = "&redirectTo=/easweb/webviews/workflow/viewProcessDiagram.jsp?billId=" + bill;
        assertTrue(url, url.startsWith(head) && url.endsWith(tail));
        // The token is the text between the fixed head and tail. Its part before the first dot is
        // the time the service signed. The whole token must equal that time, a dot and the Base64
        // HMAC-SHA256 of the name, a newline and the time under the key, all URL-encoded.
        String token = url.substring(head.length(), url.length() - tail.length());
        String time = token.substring(0, token.indexOf('.'));
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
        String sig = Base64.getEncoder().encodeToString(m.doFinal(("张 三\n" + time).getBytes(UTF_8)));
        assertEquals(URLEncoder.encode(time + "." + sig, "UTF-8"), token);
    }

    @Test
    public void opensSignOnUrlOnParentView() throws Exception {
        setUp("k1");
        SessionManager.getCurrent().register("sub", view);
        SessionManager.getCurrent().register("main", parent);
        svc.viewFlowchart("sub", "B001", "main");
        assertEquals(1, parent.getUrls().size());
        assertUrl(parent.getUrls().get(0), "k1", "B001");
        assertTrue(view.getUrls().isEmpty());
    }

    @Test
    public void opensOnOwnViewWithCurrentKey() throws Exception {
        DynamicObject cfg = setUp("k1");
        // The key is changed and saved between the two calls, and the second link must be signed
        // with k2, so the configuration is read again on each call.
        svc.viewFlowchart(view, "B1", null);
        cfg.set("ltpatoken", "ltpa.key=k2");
        SaveServiceHelper.save(new DynamicObject[] {cfg});
        svc.viewFlowchart(view, "B2", null);
        assertEquals(2, view.getUrls().size());
        assertUrl(view.getUrls().get(0), "k1", "B1");
        assertUrl(view.getUrls().get(1), "k2", "B2");
    }

    @Test
    public void missingConfigurationFails() {
        try {
            svc.viewFlowchart(view, "B1", null);
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("task_easurl"));
        }
        try {
            // Without configuration the two entry points fail differently: viewFlowchart throws a
            // business exception naming the entity, while casEasUrl throws a plain KDException
            // with the EasCasConfigError code.
            svc.casEasUrl(null, "/x");
            fail();
        } catch (KDException e) {
            assertFalse(e instanceof KDBizException);
            assertEquals("fi.ssc.EasCasConfigError", e.getErrorCode());
        }
        assertTrue(view.getUrls().isEmpty());
    }

    @Test
    public void unknownPageIdFails() {
        SessionManager.getCurrent().register("sub", view);
        for (String[] ids : new String[][] {{"none", "sub"}, {"sub", "none"}}) {
            try {
                svc.viewFlowchart(ids[0], "B1", ids[1]);
                fail();
            } catch (KDBizException e) {
                assertEquals("pageId错误", e.getMessage());
            }
        }
    }

    @Test
    public void unmappedUserGetsMessageAndNoUrl() {
        setUp("k1");
        // User 2 has no mapping, so the view only gets a message, neither view gets a link and
        // casEasUrl returns null.
        RequestContext.get().setCurrUserId(2L);
        svc.viewFlowchart(view, "B1", parent);
        assertEquals("[获取上下文用户id对应eas的用户名为空]", view.getMessages().toString());
        assertTrue(view.getUrls().isEmpty() && parent.getUrls().isEmpty());
        assertNull(svc.casEasUrl(null, "/x"));
    }
}
