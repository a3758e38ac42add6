/*
 * Handles the home route for UploadController. It reads the request's context, path, method,
 * converter, multipart form and path variables the same way as the other generated handlers. It
 * then calls index on the shared controller and hands its forward string to the view resolver, so
 * the client receives /index.html.
 */
package com.example.yeastjun.utils.localserver.controller;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

public final class UploadControllerIndexHandler extends MappingHandler {

    private Object mHost;

    public UploadControllerIndexHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        // The framework puts the Android context and the message converter on the request as
        // attributes under these keys.
        Context context  = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object attr = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        // The instanceof test keeps converter null when the attribute is missing or holds
        // something else.
        if (attr != null && attr instanceof MessageConverter) {
            converter = (MessageConverter) attr;
        }
        MultipartRequest multipartRequest = null;
        // Only a multipart request gives a MultipartRequest; a GET normally leaves this null.
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        // getBody runs only for methods that may carry a body, and this route is registered for
        // GET.
        if (method.allowBody()) {
            request.getBody();
        }
        Map<String, String> pathVariable = getPathVariable(path);
        // mHost is the UploadController built by UploadControllerAdapter, so this cast holds.
        UploadController controller = (UploadController) mHost;
        String temp0 = controller.index();
        // false lets the view resolver treat the returned string as a view, so a forward instruction
        // is followed.
        return new ObjectView(false, temp0);
    }
}
