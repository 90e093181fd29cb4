/*
 * Checks that the GPT service fills a stored prompt template with the input and parameters, and
 * that deleted prompts, empty input and failed calls give fixed results.
 */
package kd.ssc.hstc.business.service;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.hstc.business.HostTestCase;

public class GptServiceTest extends HostTestCase {

    private final GptService gpt = GptService.getInstance();

    private long prompt(String template) {
        return save("gai_prompt", "template", template).getLong("id");
    }

    @Test
    public void answersTheFilledPrompt() {
        long id = prompt("Sum up {input} in {lang}");
        assertEquals("Sum up the bill in en", gpt.getSyncGPTResult(id, "the bill", Collections.singletonMap("lang", "en")));
    }

    @Test
    public void deletedEmptyOrFailedAnswers() {
        assertEquals(GptService.TIPS_DELETE_CODE, gpt.getSyncGPTResult(404L, "x", null));
        // Empty input is replaced by 请给出答案。, and a template whose {lang} has no value yields an
        // empty string.
        assertEquals("Q: 请给出答案。", gpt.getSyncGPTResult(prompt("Q: {input}"), "", null));
        assertEquals("", gpt.getSyncGPTResult(prompt("{input} in {lang}"), "x", null));
        // Replaces the ai/gai GaiPromptService with a stub that returns an empty map, which the
        // service must turn into an empty answer.
        DispatchServiceHelper.register("ai", "gai", "GaiPromptService", new Object() {
            public Map<String, Object> syncCall(Long id, String in, Map<String, String> p) {
                return new HashMap<>();
            }
        });
        assertEquals("", gpt.getSyncGPTResult(1L, "x", null));
    }
}
