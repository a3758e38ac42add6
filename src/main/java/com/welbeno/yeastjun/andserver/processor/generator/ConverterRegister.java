/*
 * Chooses one MessageConverter for a module and installs it on the register; only a "default"
 * AppMessageConverter is stored, so every module name resolves to it.
 */
package com.welbeno.yeastjun.andserver.processor.generator;

import android.content.Context;

import com.example.yeastjun.utils.localserver.component.AppMessageConverter;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.Map;

public final class ConverterRegister implements OnRegister {

    private Map<String, MessageConverter> mMap = new HashMap<String, MessageConverter>();

    public ConverterRegister() {
        mMap.put("default", new AppMessageConverter());
    }

    @Override
    public void onRegister(Context context, String module, Register register) {
        MessageConverter converter = mMap.get(module);
        // Unknown module names fall back to the converter stored under "default".
        if(converter == null) converter = mMap.get("default");
        if(converter != null) register.setConverter(converter);
    }
}
