/*
 * Handles the upload route. It reads the request's context, method, converter and path variables
 * like the other handlers, then takes the multipart part named uploadnewfile. It passes that part
 * to UploadController.upload, which writes it to disk. A missing part becomes a
 * ParamMissingException before the controller is called. Any IOException from the write goes on to
 * the framework.
 */
package com.example.yeastjun.utils.localserver.controller;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamMissingException;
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
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

public final class UploadControllerUploadHandler extends MappingHandler {

    private Object mHost;

    public UploadControllerUploadHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        // The context and converter come from request attributes that the framework stores under
        // these keys.
        Context context  = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object attr = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        // The converter stays null unless the attribute is a MessageConverter.
        if (attr != null && attr instanceof MessageConverter) {
            converter = (MessageConverter) attr;
        }
        MultipartRequest multipartRequest = null;
        // Files only exist on a MultipartRequest; a POST with a plain body leaves multipartRequest
        // null and ends at the missing-parameter check.
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        // POST allows a body, so getBody runs here.
        if (method.allowBody()) {
            request.getBody();
        }
        Map<String, String> pathVariable = getPathVariable(path);
        MultipartFile file = null;
        if (multipartRequest != null) {
            // The part must be sent under the form field name uploadnewfile; parts with other
            // names are not looked at.
            file = multipartRequest.getFile("uploadnewfile");
        }
        // A missing form or missing part raises ParamMissingException naming uploadnewfile, so
        // upload never receives null.
        if (file == null) {
            throw new ParamMissingException("uploadnewfile");
        }
        // mHost is the UploadController the adapter passed in, so the cast holds.
        UploadController controller = (UploadController) mHost;
        controller.upload(file);
        // Body view with null output: a failed save has thrown above, to the exception resolver.
        return new ObjectView(true, null);
    }
}
