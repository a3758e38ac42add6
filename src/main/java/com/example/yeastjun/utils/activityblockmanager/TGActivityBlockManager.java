/*
 * Process-wide registry that maps string keys to callbacks, so one screen can register a listener
 * and another can later fire it with a type code and a payload. Callers add a listener under a
 * key, send to that key any number of times, and remove it when done; adding again under the same
 * key replaces the earlier listener.
 */
package com.example.yeastjun.utils.activityblockmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

// 用于跨页面拦截事件
public class TGActivityBlockManager {

    private static final String TAG = "TGActivityBlockManager- ";
    private static TGActivityBlockManager instance = new TGActivityBlockManager();

    private TGActivityBlockManager(){
        super();
    }

    // 实现单例.
    public static TGActivityBlockManager share() {
        return instance;
    }

    public static final int TypeActivityComplete = 0;// 页面完成.

    /**
     * HashMap with no locking, so adds, sends and removes are expected to come from one thread.
     */
    private transient Map<String, OnCompleteListener> blockMap = new HashMap<>();

    public Map<String, OnCompleteListener> getBlockMap() {
        return blockMap;
    }

    public void setBlockMap(Map<String, OnCompleteListener> blockMap) {
        this.blockMap = blockMap;
    }

    public interface OnCompleteListener {
        // 事件回调
        void onComplete(int type, Object data);
    }

    /**
     * @description: 往阻塞管理器中添加页面完成通知.
     */
    public void addNoti(String key, OnCompleteListener noti ) {
        getBlockMap().put(key, noti);
    }

    /**
     * @description: 发送完成事件.
     */
    public Boolean sendNoti(String key ,int type, Object data) {
        // Returns false when no listener is registered for the key, and true after the listener
        // has run synchronously on the caller's thread.
        Boolean isPass = false;
        OnCompleteListener noti = getBlockMap().get(key);
        if ( noti == null ) {
            Log.i(TAG, "sendNoti: not find block.!");
            return isPass;
        }
        noti.onComplete(type, data);
        isPass = true;
        return isPass;
    }

    /**
     * @description: 移除页面完成.
     */
    public void removeNoti(String key) {
        if ( getBlockMap().containsKey(key) ) getBlockMap().remove(key);
    }

}
