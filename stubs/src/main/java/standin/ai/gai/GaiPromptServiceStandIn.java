// Stand-in for the prompt service of the AI app (route ai.gai.GaiPromptService): prompts are gai_prompt rows.
package standin.ai.gai;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class GaiPromptServiceStandIn {

    /** Placeholders: {input} takes the input, {name} the parameter of that name. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

    /**
     * Fills the prompt's template: status true with data.llmValue; an unknown prompt answers errCode
     * "ai.gai.10009", a placeholder with no value answers status false.
     */
    public Map<String, Object> syncCall(Long promptId, String input, Map<String, String> params) {
        Map<String, Object> answer = new HashMap<>();
        DynamicObject prompt = BusinessDataServiceHelper.loadSingle(promptId, "gai_prompt");
        if (prompt == null) {
            answer.put("status", false);
            answer.put("errCode", "ai.gai.10009");
            answer.put("message", "prompt not found: " + promptId);
            return answer;
        }
        Matcher m = PLACEHOLDER.matcher(prompt.getString("template"));
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String value = "input".equals(m.group(1)) ? input : params == null ? null : params.get(m.group(1));
            if (value == null) {
                answer.put("status", false);
                answer.put("message", "no value for " + m.group());
                return answer;
            }
            m.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        m.appendTail(text);
        answer.put("status", true);
        answer.put("data", Collections.singletonMap("llmValue", text.toString()));
        return answer;
    }
}
