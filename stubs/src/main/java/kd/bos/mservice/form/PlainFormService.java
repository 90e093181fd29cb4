// Stand-in for the host platform's form service: runs an operation on the session's view of a page.
package kd.bos.mservice.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.PlainFormView;
import kd.bos.mvc.SessionManager;

public class PlainFormService implements FormService {

    /** Runs the operation on the page's view and answers {"operationResult": serialized OperationResult}. */
    public Map<String, Object> invokeOperationFromService(String pageId, String operationKey, Map<String, String> variables) {
        IFormView view = SessionManager.getCurrent().getView(pageId);
        if (!(view instanceof PlainFormView)) {
            throw new KDException("page " + pageId + " is not open");
        }
        ((PlainFormView) view).getOperations().add(operationKey);
        OperationResult result = new OperationResult();
        result.setOperateKey(operationKey);
        Map<String, Object> answer = new HashMap<>();
        answer.put("operationResult", SerializationUtils.toJsonString(result));
        return answer;
    }
}
