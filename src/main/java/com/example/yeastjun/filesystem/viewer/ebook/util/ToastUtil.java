/*
 * Shows a message as a short toast, building a fresh Toast on each call to showToast.
 */
package com.example.yeastjun.filesystem.viewer.ebook.util;

import android.content.Context;
import android.widget.Toast;

/**
 * @描述: toast显示
 */

public class ToastUtil {
    private static final String TAG="fzh";

    private static Toast toast;

    public static void showToast(Context context, String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

}
