package com.example.yeastjun.utils.localserver.component;

import com.example.yeastjun.utils.localserver.util.JsonUtils;
import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

/**
 * Turns an exception raised while handling a request into JsonUtils' failure JSON, with the HTTP
 * status of an HttpException (404, 405 ...) or 500 for anything else.
 */
public class AppExceptionResolver implements ExceptionResolver {

    @Override
    public void onResolve(HttpRequest request, HttpResponse response, Throwable e) {
        e.printStackTrace();
        int status = e instanceof HttpException ? ((HttpException) e).getStatusCode() : 500;
        response.setStatus(status);
        response.setBody(new JsonBody(JsonUtils.failedJson(status, e.getMessage())));
    }
}
