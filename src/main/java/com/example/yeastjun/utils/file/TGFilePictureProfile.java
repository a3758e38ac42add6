/*
 * Stores per-picture display settings, a tile mode and a duration, as JSON in a hidden profile
 * file named after the picture. The constructor loads existing settings or, when asked, writes the
 * defaults. saveToLocal overwrites the file with this object's JSON, and readFromLocal copies back
 * only the tile mode and duration.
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

public class TGFilePictureProfile extends TGFileModel {
    private static final String TAG = "TGFilePictureProfile- ";
    public static final String pictureProfilePrefix = ".pictureProfilePrefix_";

    public static final int TileModeScaleAspectFit = 0;
    public static final int TileModeScaleAspectFill = 1;
    public static final int TileModeScaleToFill = 2;
    /**
     * These defaults, aspect-fill tiling and a duration of 3, stay in force until readFromLocal
     * finds a stored profile.
     */
    private int tileMode = TileModeScaleAspectFill;
    private float duration = 3; //持续时间


    public TGFilePictureProfile(String name, int baseAddressType, Boolean autoCreat){
        super(name, baseAddressType);
        // Overrides whatever type the superclass derived from the profile's file name.
        this.fileType = 0;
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

    public void saveToLocal(){

        File file = fetchFile();
        if (file.isDirectory()){
            //是目录
            Log.i(TAG, "saveToLocal: 是一个目录....!!");
        }

        String json = Utils.objectToJson(this, TGFilePictureProfile.class);

        // FileOutputStream with append false truncates the file, so each save replaces the
        // previous content: a newline followed by the JSON.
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

        // A null or empty string leaves the current values untouched.
        if (TextUtils.isEmpty(json)){
            //json 为空
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return;
        }

        // Only tileMode and duration are copied from the parsed object; the other fields of this
        // model keep their own values.
        TGFilePictureProfile profile = Utils.jsonToObject(json, TGFilePictureProfile.class);
        this.setTileMode(profile.getTileMode());
        this.setDuration(profile.getDuration());
    }

    public int getTileMode() {
        return tileMode;
    }

    public void setTileMode(int tileMode) {
        this.tileMode = tileMode;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
