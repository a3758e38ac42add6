/*
 * Interceptor that the framework runs before each handler. It logs for method handlers and always
 * returns false, so no request is stopped here.
 */
package com.example.yeastjun.utils.localserver.component;

import android.util.Log;

import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.MethodHandler;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

public class LoginInterceptor implements HandlerInterceptor {

    private static final String TAG = "LoginInterceptor- ";

    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) {
        // Only MethodHandler exposes getAddition, so other handlers skip the lookup and the log
        // line.
        if(handler instanceof MethodHandler){
            MethodHandler methodHandler = (MethodHandler) handler;
            Addition addition = methodHandler.getAddition();
            Log.i(TAG, "onIntercept: 可能未登录");
        }
        return false;
    }

    public static final String LOGIN_ATTRIBUTE = "USER.LOGIN.SIGN";
}
