/*
 * Looks up the module's WebConfig, falling back to the "default" AppConfig, and runs it against a
 * fresh Delegate. It then registers each website the config declared as a handler adapter and
 * passes the delegate's multipart setting to the register.
 */
package com.welbeno.yeastjun.andserver.processor.generator;

import android.content.Context;

import com.example.yeastjun.utils.localserver.component.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<String, WebConfig>();

    public ConfigRegister() {
        mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String module, Register register) {
        WebConfig config = mMap.get(module);
        if(config == null) config = mMap.get("default");
        if(config != null) {
            // A new Delegate per call keeps the websites and multipart settings of one
            // registration out of another.
            Delegate delegate = Delegate.newInstance();
            config.onConfig(context, delegate);
            List<Website> websites = delegate.getWebsites();
            if(websites != null && !websites.isEmpty()) {
                for(Website websitem : websites) {
                    register.addAdapter(websitem);
                }
            }
            // Set even when no websites were declared, using whatever value the config left in the
            // delegate.
            register.setMultipart(delegate.getMultipart());
        }

    }
}
