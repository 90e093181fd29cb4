// Stand-in for the host platform's session: views and show parameters by page id.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class SessionManager {

    private static SessionManager current = new SessionManager();

    private final Map<String, IFormView> views = new HashMap<>();
    private final Map<String, FormShowParameter> showParameters = new HashMap<>();

    public static SessionManager getCurrent() {
        return current;
    }

    /** Host side: a fresh, empty session. */
    public static void reset() {
        current = new SessionManager();
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** The parameter put for the page, else that of the page's view; null when neither is known. */
    public Object getFormShowParameter(String pageId) {
        FormShowParameter p = showParameters.get(pageId);
        if (p == null && views.containsKey(pageId)) {
            p = views.get(pageId).getFormShowParameter();
        }
        return p;
    }

    public void register(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    public void putFormShowParameter(String pageId, FormShowParameter p) {
        showParameters.put(pageId, p);
    }
}
