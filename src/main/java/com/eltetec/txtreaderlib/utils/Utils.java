/*
 * Parses JSON text into an instance of a given class using Gson, with a fixed date pattern that
 * includes milliseconds.
 */
package com.eltetec.txtreaderlib.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * 使用Gson将json字符串解析为对象
     *
     * @param jsonStr 传入的Json字符串
     */
    public static <T> T jsonToObject(String jsonStr, Class<T> targetClass) {

        // A null input logs and returns null without building Gson.
        if (jsonStr == null) {
            Log.d(TAG, "jsonToObject: jsonStr is null.!");
            return null;
        }

        //配置Gson
        GsonBuilder gsonBuilder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        // A new Gson is built on every call.
        Gson gson = gsonBuilder.create();

        //进行解析
        T targetModel = gson.fromJson(jsonStr, targetClass);
        // Gson returns null for empty input and throws on malformed JSON, which is not caught
        // here.
        if (targetModel == null) {
            Log.d(TAG, "jsonToObject: failture.!");
        }
        return targetModel;
    }
}
