/*
 * Serializes responses with fastjson. Success and failure payloads are wrapped in a ReturnData
 * envelope, while the plain helpers convert in either direction without an envelope.
 */
package com.example.yeastjun.utils.localserver.util;

import com.alibaba.fastjson.JSON;
import com.example.yeastjun.utils.localserver.model.ReturnData;

import java.lang.reflect.Type;

public class JsonUtils {

    public static String successfulJson(Object object) {
        ReturnData data = new ReturnData();
        data.setSuccess(true);
        // Every success reports code 200 and carries the payload; failures carry the caller's code
        // and message but no data.
        data.setErrorCode(200);
        data.setData(object);
        return JSON.toJSONString(data);
    }

    public static String failedJson(int errorCode, String errorMsg) {
        ReturnData data = new ReturnData();
        data.setSuccess(false);
        data.setErrorCode(errorCode);
        data.setErrorMsg(errorMsg);
        return JSON.toJSONString(data);
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * Taking a reflective Type lets callers parse into generic targets whose type arguments a
     * Class cannot express.
     */
    public static <T> T parseJson(String json, Type type) {
        return JSON.parseObject(json, type);
    }
}
