/*
 * Page endpoints whose forward: results make the server serve /index.html for their routes.
 */
package com.example.yeastjun.utils.localserver.controller;

import android.util.Log;

public class PageController {
    private static final String TAG = "PageController-";

    public String index(){
        return "forward:" + "/index.html";
    }

    public String home(){
        Log.i(TAG, "home: 调用home接口");
        return "forward:" + "/index.html";
    }

}
