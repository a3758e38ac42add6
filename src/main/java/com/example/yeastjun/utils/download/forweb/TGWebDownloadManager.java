/*
 * Keeps one registry, shared through share(), of download profiles keyed by relative path. Adding
 * a profile first cancels and drops any profile already stored under the same path, then stores
 * and starts the new one. Callers can look up a profile by path, ask whether any stored profile
 * has status 2, or get the number of such profiles as text. The map and the error counter are
 * public fields that every caller of share() sees.
 */
package com.example.yeastjun.utils.download.forweb;

import com.example.yeastjun.utils.file.TGFileDownloadProfile;

import java.util.HashMap;
import java.util.Map;

/**
 *  网页下载管理器
 */
public class TGWebDownloadManager {


    private static TGWebDownloadManager instance = new TGWebDownloadManager();
    private TGWebDownloadManager() {

    }
    //静态工厂方法
    public static TGWebDownloadManager share() {
        return instance;
    }

    //[键-值]: 相对路径,资料模型
    public Map<String,TGFileDownloadProfile> datasDict = new HashMap();
    public Integer errorCount = 0;

    /**
     * 新增一个下载任务
     */
    public void addDownloadItem(TGFileDownloadProfile profile){
        // The key is read before removeItem so the same path is replaced. If the very same profile
        // object is added twice, it is cancelled, stored again and restarted.
        String key = profile.getRelativePath();
        //首先停掉当前项目下载，然后清空！
        this.removeItem(profile);
        //重新添加到队列！
        this.datasDict.put(key,profile);
        profile.startDownload();
    }


    /**
     * 移除一个下载任务
     */
    public void removeItem(TGFileDownloadProfile profile){
        String key = profile.getRelativePath();
        // Only a stored key triggers work. It cancels the profile already stored under that key.
        if(this.datasDict.containsKey(key)){
            this.datasDict.get(key).cancelDownload();
            this.datasDict.remove(key);
        }
    }


    /**
     * 获取下载资料
     */
    public TGFileDownloadProfile fetchDownloadFile(String relativePath){
        // A path that is not stored gives null.
        if(this.datasDict.containsKey(relativePath) == false)
            return null;
        return this.datasDict.get(relativePath);
    }


    /**
     * 获取是否有在下载的项目！
     */
    public Boolean hasDownloadIng(){
        // The loop stops at the first profile whose status is 2.
        boolean hasDowning = false;
        for (TGFileDownloadProfile profile : this.datasDict.values()) {
            if(profile.getCurrentStatus() == 2 ){
                hasDowning = true;
                break;
            }
        }
        return hasDowning;
    }


    /**
     * 获取文件下载状态描述文字！
     */
    public String fetchDesStr(){
        // Counts the profiles with status 2 and returns the count as text, for example "3" for
        // three of them. With none it returns the empty string, not "0".
        String result = "";
        int countNum = 0;
        for (TGFileDownloadProfile profile : this.datasDict.values()) {
            if(profile.getCurrentStatus() == 2 ){
                countNum++;
            }
        }
        if(countNum > 0){
            result = "" + countNum;
        }
        return result;
    }



}
