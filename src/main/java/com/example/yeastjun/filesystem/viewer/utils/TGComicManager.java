/*
 * Holds comic playback settings in a single, eagerly created instance. The play speed is saved as
 * a string in the private "USERINFO_Comic" preferences. The auto-play flag lives only in memory
 * and is announced to one registered listener.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.TGApplication;

public class TGComicManager {

    public Boolean isAutoPlaying = false;
    public static final String USERINFO = "USERINFO_Comic";
    private static final String TAG = "TGComicManager- ";
    private static TGComicManager instance = new TGComicManager();
    private TGComicManager(){}
    private OnOpreationListener mOnOpreationListener;

    public static TGComicManager share() {
        return instance;
    }

    /**
     * Only one listener is kept. A new call replaces the old one, and null removes it.
     */
    public void setmOnOpreationListener(OnOpreationListener mOnOpreationListener) {
        this.mOnOpreationListener = mOnOpreationListener;
    }

    public void saveToLocalByKey(String key,String value) {
        Context appContext = TGApplication.getContext();
        SharedPreferences.Editor editor = appContext.getSharedPreferences(TGComicManager.USERINFO, Context.MODE_PRIVATE).edit();
        // An empty or null key writes nothing, and the editor obtained above is simply dropped.
        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "saveUserInfo: "+key);
            return;
        }
        editor.putString(key, value);
        // commit writes to storage before returning.
        editor.commit();
    }

    String fetchValueByKey(String key) {
        Context appContext = TGApplication.getContext();
        SharedPreferences prefs = appContext.getSharedPreferences(TGComicManager.USERINFO, Context.MODE_PRIVATE);
        // A missing key yields an empty string, which getPlaySpeed treats as unset.
        String temp = prefs.getString(key, "");
        return temp;
    }


    public void setPlaySpeed(int speed) {
        saveToLocalByKey("PlaySpeed",String.valueOf(speed));
    }

    public int getPlaySpeed() {
        int temp = 50;
        String v = fetchValueByKey("PlaySpeed");
        // An unset value falls back to 50. A stored value comes from setPlaySpeed as a decimal
        // string, so "75" parses to 75.
        if (TextUtils.isEmpty(v)) {
            temp = 50;
        }else {
            temp = Integer.parseInt(v);
        }
        return temp;
    }

    public Boolean getAutoPlaying() {
        return isAutoPlaying;
    }

    //没有保存到本地，只记录在内存中
    public void setAutoPlaying(Boolean autoPlaying) {
        isAutoPlaying = autoPlaying;
        // Type 0 carries the new flag together with the current speed, read fresh from
        // preferences.
        if (mOnOpreationListener != null) mOnOpreationListener.onOperation(0,autoPlaying,getPlaySpeed());
    }

    public interface OnOpreationListener {
        public void onOperation(int type,Boolean isPlaying,int speed);
    }
}
