/*
 * Builds PageController's route table: GET / runs index, and GET /home or /home/ runs home. One
 * controller instance is shared by both handlers. The framework reads the table through
 * getMappingMap to pick the handler for each request.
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

public final class PageControllerAdapter extends MappingAdapter {

    private PageController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public PageControllerAdapter() {
        mHost = new PageController();
        // LinkedHashMap keeps insertion order, so the root mapping is seen before the home
        // mapping.
        mMappingMap = new LinkedHashMap<>();

        {
            // Each block builds its own Mapping from a path rule and a method rule, then pairs it
            // with a handler bound to the shared controller.
            Mapping mapping = new Mapping();
            Path path = new Path();
            path.addRule("/");
            mapping.setPath(path);
            Method method = new Method();
            method.addRule("GET");
            mapping.setMethod(method);
            // An empty Addition and a null CrossOrigin give this route no extra tags and no
            // cross-origin settings.
            Addition addition = new Addition();
            mMappingMap.put(mapping, new PageControllerIndexHandler(mHost, mapping, addition, null));
        }
        {
            Mapping mapping = new Mapping();
            Path path = new Path();
            // Both forms are listed so /home/ and /home reach the same handler.
            path.addRule("/home/");
            path.addRule("/home");
            mapping.setPath(path);
            Method method = new Method();
            method.addRule("GET");
            mapping.setMethod(method);
            Addition addition = new Addition();
            mMappingMap.put(mapping, new PageControllerHomeHandler(mHost, mapping, addition, null));
        }
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected PageController getHost() {
        return mHost;
    }
}
