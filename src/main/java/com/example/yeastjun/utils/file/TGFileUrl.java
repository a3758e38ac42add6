/*
 * Represents a saved web link as a .yurl file whose content is this object's JSON, holding the URL
 * and the page title. createBy derives a file name from the URL. The constructor sets the given
 * URL, then loads the stored values when the file exists or saves a new file when autoCreat is
 * true.
 */
package com.example.yeastjun.utils.file;

import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TGFileUrl extends  TGFileModel {
    private static final String TAG = "TGFileUrl- ";
    private static final String suffixOfUrl = ".yurl";
    private String netUrl = "";
    private String webTitle = "";

    public TGFileUrl(String name, int baseAddressType, Boolean autoCreat, String fetchUrl){
        super(name, baseAddressType);
        // 201 matches what the superclass assigns to the .yurl suffix, and it is set here even
        // when the file does not exist yet.
        this.fileType = 201;
        // The passed URL is set first, so when the file already exists, readFromLocal replaces it
        // with the stored URL.
        if (fetchUrl.isEmpty() == false){

            //如果链接不为空，则设置链接
            setNetUrl(fetchUrl);
        }

        if (fetchFile().exists()){
            //如果存在就直接拿出来
            readFromLocal();
            return;
        }
        if (autoCreat){
            //自动创建
            this.saveToLocal();
        }
    }

    public static TGFileUrl createBy(String path, int baseAddressType, Boolean autoSave, String fetchUrl){
        //根据链接生成文件名创建一个文件.
        //https://www.bilibili.com/ => bilibili_com-.yurl
        String name = fetchUrl;
        name = name.replace("http://", "");
        name = name.replace("https://", "");
        name = name.replace("www.", "");
        name = name.replace(".", "_");
        name = name.replace("/", "-");
        if (path.isEmpty()){
            //路径为空
            name = name + suffixOfUrl;
        }else {
            name = path + File.separator + name + suffixOfUrl;
        }

        TGFileUrl fileUrl = new TGFileUrl(name, baseAddressType,autoSave,fetchUrl);
        return fileUrl;
    }


    public void saveToLocal(){

        File file = fetchFile();

        String json = Utils.objectToJson(this, TGFileUrl.class);

        // The file is truncated and rewritten with a newline followed by the JSON.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file,false));
             BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
            bufferedWriter.newLine();
            bufferedWriter.write(json);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void readFromLocal(){
        File file = fetchFile();
        if (file == null){
            Log.i(TAG, "requestLoadProfileToCache: Not find.!!");
            return;
        }
        if (file.exists() == false){
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return;
        }

        String json = TGFileUtil.readStringOfFile(file);

        if (TextUtils.isEmpty(json)){
            //json 为空
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return;
        }

        // Only the URL and the title are taken from the parsed copy.
        TGFileUrl fileUrl = Utils.jsonToObject(json, TGFileUrl.class);
        this.setNetUrl(fileUrl.getNetUrl());
        this.setWebTitle(fileUrl.getWebTitle());
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }
}
