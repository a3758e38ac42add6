/*
 * Keeps a first-install flag (true by default) and a first-start date (the creation time by
 * default) as JSON in a file, which it gets from the inherited fetchFile. The constructor loads
 * the file into the fields when the file exists. When the file is missing and saveIfNotExist is
 * true, it writes the current values instead. saveToLocal serialises the whole object through
 * Utils.objectToJson. readFromLocal reads the text with TGFileUtil.readStringOfFile and copies two
 * fields from a parsed temporary instance.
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
import java.util.Date;

public class TGFileUserProfile extends TGFileModel {

    private static final String TAG = "TGFileUserProfile";

    public Boolean isFistInstall = true;
    public Date appFirstStartDate = new Date();

    public static final String userProfileName = ".TGFileUserProfile";

    public TGFileUserProfile(String dirPath, int fileType, Boolean saveIfNotExist) {
        super(dirPath,fileType);
        // Replaces the fileType argument with 0 once super has run, so the passed value reaches
        // only the parent constructor.
        this.fileType = 0;

        File file = fetchFile();

        // An existing file takes precedence over saveIfNotExist. If the file is missing and
        // saveIfNotExist is false, nothing is written and the defaults live only in memory.
        if (file.exists()){
            readFromLocal();
        }else if (saveIfNotExist) {
            this.saveToLocal();
        }
    }

    public void saveToLocal() {
        File file = fetchFile();

        if (file.isDirectory()){
            Log.i(TAG, "saveToLocal: 是一个目录....!!");
        }

        String jsonString = Utils.objectToJson(this, TGFileUserProfile.class);

        BufferedWriter out = null;
        try {
            // false truncates any earlier profile. A line break is written before the JSON, and
            // readFromLocal passes the whole text, that break included, to Utils.jsonToObject.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false)));
            out.newLine();
            out.write(jsonString);
            out.flush();
            out.close();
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
        if (!file.exists()){
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return;
        }

        String jsonString = TGFileUtil.readStringOfFile(file);
        if (TextUtils.isEmpty(jsonString)){
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return;
        }

        // Only the first-start date and the install flag are copied from the parsed instance into
        // this one.
        TGFileUserProfile tmpProfile = Utils.jsonToObject(jsonString, TGFileUserProfile.class);
        setAppFirstStartDate(tmpProfile.getAppFirstStartDate());
        setFistInstall(tmpProfile.getFistInstall());
    }

    public Date getAppFirstStartDate() {
        return appFirstStartDate;
    }

    public void setAppFirstStartDate(Date appFirstStartDate) {
        this.appFirstStartDate = appFirstStartDate;
    }

    public Boolean getFistInstall() {
        return isFistInstall;
    }

    public void setFistInstall(Boolean fistInstall) {
        isFistInstall = fistInstall;
    }
}
