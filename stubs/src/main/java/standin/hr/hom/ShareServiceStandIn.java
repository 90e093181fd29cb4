// Stand-in for an app's share service (route hr.hom.IShareService): activity button views and operations on pages.
package standin.hr.hom;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.PlainFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ShareServiceStandIn {

    /** The buttons of the activity row (entity activityNumber, id activityId): its comma-separated "buttons". */
    public Map<String, Object> getButtonViewByActivityId(Map<String, Object> param) {
        DynamicObject activity = BusinessDataServiceHelper.loadSingle(param.get("activityId"), (String) param.get("activityNumber"));
        Map<String, Object> view = new HashMap<>();
        view.put("activityId", param.get("activityId"));
        view.put("buttons", activity == null || activity.getString("buttons").isEmpty()
                ? Collections.emptyList() : Arrays.asList(activity.getString("buttons").split(",")));
        return view;
    }

    /** Runs the operation on the session's view of the page; fails when the page has no view. */
    public Map<String, Object> invokeOperation(String pageId, String opkey, OperateOption option) {
        IFormView view = SessionManager.getCurrent().getView(pageId);
        Map<String, Object> result = new HashMap<>();
        result.put("success", view instanceof PlainFormView);
        result.put("message", view instanceof PlainFormView ? "" : "no view for page " + pageId);
        if (view instanceof PlainFormView) {
            ((PlainFormView) view).getOperations().add(opkey);
        }
        return result;
    }
}
