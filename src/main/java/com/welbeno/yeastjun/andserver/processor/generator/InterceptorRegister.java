/*
 * Adds HandlerInterceptor instances to an AndServer Register per module: the constructor stores a
 * LoginInterceptor under "default", and onRegister combines a module's own interceptors with the
 * defaults and adds each one in list order.
 */
package com.welbeno.yeastjun.andserver.processor.generator;

import android.content.Context;

import com.example.yeastjun.utils.localserver.component.LoginInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InterceptorRegister implements OnRegister {

    private Map<String, List<HandlerInterceptor>> mMap = new HashMap<String, List<HandlerInterceptor>>();

    public InterceptorRegister() {
        List<HandlerInterceptor> basic_interceptors = new ArrayList<>();
        basic_interceptors.add(new LoginInterceptor());
        mMap.put("default", basic_interceptors);
    }

    @Override
    public void onRegister(Context context, String module, Register register) {
        List<HandlerInterceptor> interceptors = mMap.get(module);
        // Modules without an entry start from an empty list, which the defaults then fill.
        if(interceptors == null) interceptors = new ArrayList<>();
        List<HandlerInterceptor> defaultList = mMap.get("default");
        // The "default" module uses its stored list as is, so its LoginInterceptor is registered
        // once rather than twice.
        if(defaultList!=null&&!defaultList.isEmpty()&&!"default".equals(module)) interceptors.addAll(defaultList);
        if(interceptors != null && !interceptors.isEmpty()) {
            for (HandlerInterceptor handlerInterceptor : interceptors) {
                register.addInterceptor(handlerInterceptor);
            }
        }
    }
}
