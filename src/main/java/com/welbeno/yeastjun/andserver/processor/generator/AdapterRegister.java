/*
 * Hands HandlerAdapter instances to an AndServer Register per module: the constructor stores the
 * upload and page controller adapters under "default", and onRegister merges a module's own
 * adapters with those defaults before adding each one in order.
 */
package com.welbeno.yeastjun.andserver.processor.generator;

import android.content.Context;

import com.example.yeastjun.utils.localserver.controller.PageControllerAdapter;
import com.example.yeastjun.utils.localserver.controller.UploadControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap<String, List<HandlerAdapter>>();

    public AdapterRegister() {
        List<HandlerAdapter> basic_adapters = new ArrayList<>();
        basic_adapters.add(new UploadControllerAdapter());
        basic_adapters.add(new PageControllerAdapter());
        mMap.put("default", basic_adapters);
    }

    @Override
    public void onRegister(Context context, String module, Register register) {
        List<HandlerAdapter> adapter = mMap.get(module);
        // Works on a copy so appending the defaults never alters the list stored in the map.
        adapter = adapter == null ? new ArrayList<HandlerAdapter>() : new ArrayList<HandlerAdapter>(adapter);
        List<HandlerAdapter> defaultList = mMap.get("default");
        // Defaults are skipped for the "default" module itself, so they are added once; for
        // example, a module "x" with no entry gets an empty list plus the two default adapters.
        if(defaultList!=null&&!defaultList.isEmpty()&&!"default".equals(module)) adapter.addAll(defaultList);
        if(adapter != null && !adapter.isEmpty()) {
            for (HandlerAdapter handlerAdapter : adapter) {
                register.addAdapter(handlerAdapter);
            }
        }
    }
}
