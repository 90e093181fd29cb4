// Stand-in for the host platform's control deserializer (only the bill list control is known).
package kd.bos.form;

import com.alibaba.fastjson.JSON;

import kd.bos.list.BillList;

public class ControlTypes {

    public static Object fromJsonString(String json) {
        return JSON.parseObject(json, BillList.class);
    }
}
