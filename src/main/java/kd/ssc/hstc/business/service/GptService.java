/*
 * Wraps a synchronous call to the ai/gai GaiPromptService and reduces its map reply to the text
 * answer. syncCall puts a default prompt in place of empty input, dispatches the call and logs its
 * duration in milliseconds. getSyncGPTResult calls it and returns "" for an empty reply or a false
 * or absent status, the delete-tips code itself when the reply carries it, and otherwise the
 * llmValue entry of the reply's data.
 */
package kd.ssc.hstc.business.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * <p>描述>gpt服务
 */
public class GptService {

    private static final Log LOGGER = LogFactory.getLog(GptService.class);
    //状态
    private static final String STATUS = "status";
    //返回数据
    private static final String GPT_DATA_KEY = "data";
    private static final String GPT_RESULT_KEY = "llmValue";

    private static final String ERROR_CODE = "errCode";
    /**
     * Public so callers can recognise it: getSyncGPTResult returns this code in place of an answer
     * when the reply's errCode equals it.
     */
    public static final String TIPS_DELETE_CODE = "ai.gai.10009";


    private static class InstanceHolder{
        private static final GptService INSTANCE = new GptService();
    }

    public static GptService getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * 指定gpt 同步调用，返回结果
     */
    public Map<String, Object> syncCall(long gptId, String input, Map<String, String> param) {
        // Input that ObjectUtils.isEmpty reports as empty is replaced by the localized "请给出答案。"
        // prompt before dispatch.
        if (ObjectUtils.isEmpty(input)) {
            input = ResManager.loadKDString("请给出答案。", "GptService_0", "ssc-hstc-business",new Object[0]);
        }
        long start = System.currentTimeMillis();
        Map<String, Object> map = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai","gai", "GaiPromptService", "syncCall", new Object[]{gptId, input, param});
        LOGGER.info("GptService invoke GPT cost  "+(System.currentTimeMillis()-start));
        return map;
    }
    /**
     * 根据指定的GPT 同步获取GPT数据
     */
    public String getSyncGPTResult(long gptId, String input, Map<String, String> param) {
        LOGGER.info(String.format("GptService getSyncGPTResult gpt  %d  input %s ,param %s,",gptId,input, JSONObject.toJSONString(param) ));
        Map<String, Object> map = this.syncCall(gptId, input, param);
        if (null == map || map.isEmpty()) {
            LOGGER.error(String.format("GPT result is empty by gpt ID %s and input %s", gptId, input));
            return "";
        }
        LOGGER.info(String.format("GptService getSyncGPTResult gpt result %s",JSONObject.toJSONString(map)));
        Object errorCodeObj = map.get(ERROR_CODE);
        // Checked before status, so this code is returned even when status is true.
        if(TIPS_DELETE_CODE.equals(errorCodeObj)) {
            return TIPS_DELETE_CODE;
        }
        Object statusObject = map.get(STATUS);
        if (null!=statusObject && (Boolean)statusObject) {
            Object dataObject = map.get(GPT_DATA_KEY);
            if (null == dataObject) {
                LOGGER.error(String.format("GPT result data is error by gpt ID %s and input %s and result is %s" , gptId, input,SerializationUtils.toJsonString(map)));
                return "";
            }
            // The data object is serialized and reparsed as a JSONObject whatever its type; data
            // without an llmValue entry yields null, not "".
            JSONObject dataJson = JSONObject.parseObject(JSONObject.toJSONString(dataObject));
            return dataJson.getString(GPT_RESULT_KEY);
        }
        else {
            LOGGER.error(String.format("GPT result status is  empty by gpt ID %s and input %s and result is %s" , gptId, input,SerializationUtils.toJsonString(map)));
        }
        return "";
    }


}
