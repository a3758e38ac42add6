/*
 * Builds UploadController's route table: GET /home or /home/ runs index, and POST
 * /uploadSingalFile.do or /uploadSingalFile.do/ runs upload. Both handlers share one controller
 * instance. The framework reads the table in insertion order through getMappingMap to pick a
 * handler.
 */
package com.example.yeastjun.utils.localserver.controller;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UploadControllerAdapter extends MappingAdapter {

    private UploadController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public UploadControllerAdapter() {
        mHost = new UploadController();
        // LinkedHashMap keeps the order the mappings are added in, so the home mapping comes
        // before the upload mapping.
        mMappingMap = new LinkedHashMap<>();

        {
            {
                Mapping mapping = new Mapping();
                Path path = new Path();
                // Both the trailing-slash and the bare form are rules of one Path, so either
                // reaches the index handler.
                path.addRule("/home/");
                path.addRule("/home");
                mapping.setPath(path);
                Method method = new Method();
                method.addRule("GET");
                mapping.setMethod(method);
                // An empty Addition and a null CrossOrigin mean this route has no extra tags and
                // no cross-origin settings.
                Addition addition = new Addition();
                mMappingMap.put(mapping, new UploadControllerIndexHandler(mHost, mapping, addition, null));
            }
            {
                Mapping mapping = new Mapping();
                Path path = new Path();
                // The trailing-slash form is listed too, so a client that appends a slash still
                // reaches the upload handler.
                path.addRule("/uploadSingalFile.do/");
                path.addRule("/uploadSingalFile.do");
                mapping.setPath(path);
                Method method = new Method();
                // Only POST is accepted here, so a GET to the upload path does not match this
                // mapping.
                method.addRule("POST");
                mapping.setMethod(method);
                // As with the home route, there are no extra tags and no cross-origin settings.
                Addition addition = new Addition();
                mMappingMap.put(mapping, new UploadControllerUploadHandler(mHost, mapping, addition, null));
            }
        }
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected UploadController getHost() {
        return mHost;
    }
}
