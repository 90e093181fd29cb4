/*
 * Exercises the permission helper against saved role rows. It covers plain checks on a form, role
 * checks from operation to item, super-user shortcuts, and the checks that react when a page's
 * function or data right is cancelled. Failed checks leave errors or confirms on the
 * PlainFormView, which the tests read back in order.
 */
package kd.ssc.hstc.business.service;

import static java.util.Arrays.asList;
import static kd.ssc.hstc.business.service.SSCPermissionServiceHelper.*;
import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.ssc.hstc.business.HostTestCase;

public class SSCPermissionServiceHelperTest extends HostTestCase {

    /**
     * VIEW is the permission item id that grant hands out. NO_VIEW is the error text expected
     * whenever that item is denied on task_task.
     */
    static final String VIEW = "47150e89000000ac", NO_VIEW = "无“任务”的“查看”权限，请联系管理员。";

    static PlainFormView view(FormShowParameter p) {
        PlainFormView v = new PlainFormView();
        v.setFormShowParameter(p);
        return v;
    }

    /**
     * Gives role R the VIEW item on task_task in the given app, and gives user 1 that role in org
     * 10.
     */
    static void grant(String app) {
        save("perm_roleperm", "role", "R", "app", app, "entity", "task_task", "permitem", VIEW);
        save("perm_userrole", "user", 1L, "role", "R", "org", 10L);
    }

    @Test
    public void permissionChecksOnForm() {
        save("perm_permitem", "id", VIEW, "number", "view", "name", "查看");
        FormShowParameter p = new FormShowParameter();
        PlainFormView v = view(p);
        assertFalse(checkPer(v, "task_task", VIEW));
        assertEquals(asList(NO_VIEW), v.getErrors());
        grant("hstc");
        assertTrue(checkPer(v, "task_task", VIEW));
        // The grant is for hstc, so naming task as the app fails the check until
        // setCheckRightAppId points it back at hstc.
        p.setAppId("task");
        assertFalse(checkPer(v, "task_task", VIEW));
        p.setCheckRightAppId("hstc");
        assertTrue(checkPer(v, "task_task", VIEW));
        assertTrue(hasPermByPermItemNum(1L, "hstc", "task_task", "view"));
        try {
            hasPermByPermItemNum(1L, "hstc", "task_task", "edit");
            fail();
        } catch (KDBizException e) {
            assertEquals("edit权限项不存在！", e.getMessage());
        }

        Map<String, String> roles = Collections.singletonMap("query", VIEW);
        // roles maps operation keys to permission items. An operation missing from the map, such
        // as other, passes for user 2. query fails and adds the third error, after the two earlier
        // failed checks.
        assertTrue(checkRole(roles, "query", v, "hstc", "task_task"));
        RequestContext.get().setCurrUserId(2L);
        assertTrue(checkRole(roles, "other", v, "hstc", "task_task"));
        assertFalse(checkRole(roles, "query", v, "hstc", "task_task"));
        assertEquals(NO_VIEW, v.getErrors().get(2));
        assertEquals("无操作权限，请联系管理员。", getNoPermTips("任务", ""));
        save("bos_user", "id", 2L, "issuperuser", true);
        assertTrue(isSuperUser());
        assertTrue(checkRole(roles, "query", v, "hstc", "task_task"));
        assertTrue(checkPer(v, "task_task", VIEW));
        // Once user 2 is a super user the current-user checks pass, but the overload given user 2
        // explicitly still returns false.
        assertFalse(checkPer(v, 2L, "task_task", VIEW));
    }

    @Test
    public void cancelledFunctionRight() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("task_task");
        PlainFormView v = view(p);
        assertFalse(checkCancelFunctionRight(v, true, false));
        assertFalse(checkCancelFunctionRight(null, true, false));
        p.setCancelRight(1);
        // With the right cancelled, true puts the form name into the confirm text and false uses
        // the generic text. A third argument of true throws instead of asking.
        assertTrue(checkCancelFunctionRight(v, true, false));
        assertTrue(checkCancelFunctionRight(v, false, false));
        assertEquals(asList("\"任务\"功能权限已变更，请重新打开页面。", "功能权限已变更，请重新打开页面。"), v.getConfirms());
        assertTrue(checkCancelDataAndFunctionRight(v, true));
        assertEquals(3, v.getConfirms().size());
        try {
            checkCancelFunctionRight(v, false, true);
            fail();
        } catch (KDBizException e) {
            assertEquals("功能权限已变更，请重新打开页面。", e.getMessage());
        }
    }

    @Test
    public void cancelledDataRight() {
        save("bos_devportal_bizapp", "id", "TASK", "number", "task");
        save("bos_devportal_bizapp", "id", "HSTC", "number", "hstc");
        long pk = save("task_task", "billnumber", "B-1").getLong("id");
        BillShowParameter p = new BillShowParameter();
        p.setFormId("task_task");
        p.setPermissionItemId(VIEW);
        p.setParentPageId("list");
        p.setPkId(String.valueOf(pk));
        PlainFormView v = view(p);
        // User 1 holds no grant yet, so the combined check flags the parameter as data-right
        // cancelled and asks with the data message.
        assertTrue(checkCancelDataAndFunctionRight(v, false));
        assertTrue(p.isCancelDataRight());
        assertEquals(asList("数据权限已变更，请重新打开页面。"), v.getConfirms());
        p.setCancelDataRight(false);
        p.setPkId(pk + 1);
        assertFalse(checkCancelDataRight(v, false));
        // Granted in task, the record stays visible unless the right is checked against hstc. The
        // pk without a record was not reported as cancelled either.
        grant("task");
        p.setPkId(pk);
        assertFalse(checkCancelDataRight(v, false));
        p.setCheckRightAppId("hstc");
        assertTrue(checkCancelDataRight(v, false));
        p.setCheckRightAppId("task");
        assertFalse(checkCancelDataRight(v, false));
        assertTrue(checkPer(v, 1L, "task_task", VIEW));

        // The parent list page is found in the session under the id set as p's parent and is
        // already flagged. The call with true therefore throws and still marks p.
        FormShowParameter list = new ListShowParameter();
        list.setCancelDataRight(true);
        SessionManager.getCurrent().putFormShowParameter("list", list);
        try {
            checkCancelDataRight(v, true);
            fail();
        } catch (KDBizException e) {
            assertTrue(p.isCancelDataRight());
        }
    }
}
