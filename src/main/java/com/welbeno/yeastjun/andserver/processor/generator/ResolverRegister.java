/*
 * Picks the ExceptionResolver for a module and sets it on the register; the map holds only an
 * AppExceptionResolver under "default", so any module name ends up with that resolver.
 */
package com.welbeno.yeastjun.andserver.processor.generator;

import android.content.Context;

import com.example.yeastjun.utils.localserver.component.AppExceptionResolver;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.Map;

public final class ResolverRegister implements OnRegister {

    private Map<String, ExceptionResolver> mMap = new HashMap<String, ExceptionResolver>();

    public ResolverRegister() {
        mMap.put("default", new AppExceptionResolver());
    }

    @Override
    public void onRegister(Context context, String module, Register register) {
        ExceptionResolver resolver = mMap.get(module);
        // A null result means there is no entry for this module, so the default is used.
        if(resolver == null) resolver = mMap.get("default");
        if(resolver != null) register.setResolver(resolver);
    }
}
