/*
 * Keeps an ebook reader's position as three integers (a chapter plus two further positions) and
 * persists it as JSON in the file that fetchFile returns. saveToLocal serializes the whole object
 * and overwrites that file. readFromLocal parses the file back and copies only the three positions
 * into this instance, leaving the path state inherited from TGFileModel untouched. moveFileTo
 * moves the file into a folder, rewrites the relative path and announces the change with a
 * broadcast.
 */
package com.example.yeastjun.utils.file;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.TGApplication;
import com.example.yeastjun.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TGProfileOfEbook extends TGFileModel {

    private static final String TAG = "TGProfileOfEbook- ";

    public static final String ProfilePrefix = ".TGProfileOfEbook_";

    /**
     * All three positions keep their default of 0 when no profile file exists, because
     * readFromLocal returns before setting anything.
     */
    private int chapterPosition = 0;//章节

    private int firstPosition = 0;

    private int secondPosition = 0;

    public TGProfileOfEbook(String filePath, int fileType) {
        super(filePath, fileType);
    }

    public void saveToLocal(){

        File saveFile = this.fetchFile();
        // The object is serialized with Utils.objectToJson. Passing false to FileOutputStream
        // truncates the file, so each save replaces the previous profile instead of appending to
        // it.
        String json = Utils.objectToJson(this, TGProfileOfEbook.class);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFile, false)));
            writer.newLine();//换行
            writer.write(json);
            writer.flush();
            writer.close();

        } catch (FileNotFoundException e) {

            // Failures are only printed: the method returns normally and the caller cannot tell
            // that the save failed.
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream when write or flush throws before the close
            // inside try runs. Closing a writer that is already closed has no effect.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void readFromLocal(){

        File file = this.fetchFile();
        // If the file is missing or its content is empty, the method logs and returns, leaving the
        // current positions as they are.
        if(file == null){
            Log.i(TAG, "requestLoadProfileToCache: Not find.!!");
            return;
        }

        if(!file.exists()){
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return;
        }

        String udpateJson = TGFileUtil.readStringOfFile(file);
        if(TextUtils.isEmpty(udpateJson)){

            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return;
        }

        TGProfileOfEbook taskFileObject = Utils.jsonToObject(udpateJson, TGProfileOfEbook.class);

        // Only the three positions are taken from the parsed instance; its other fields are
        // discarded.
        this.setChapterPosition(taskFileObject.getChapterPosition());
        this.setFirstPosition(taskFileObject.getFirstPosition());
        this.setSecondPosition(taskFileObject.getSecondPosition());
    }

    @Override
    public Boolean moveFileTo(TGFolderModel folder) {
        File file = this.fetchFile();
        if(file == null){
            Log.i(TAG, "moveFileTo: file is null.!!");
            return false;
        }

        if (folder == null) {
            Log.i(TAG, "moveFileTo: dest folder is null.!!");
            return false;
        }
        File destFolderFile = folder.fetchFile();

        // renameTo keeps the file name and returns false on failure. In that case the relative
        // path stays unchanged and no broadcast is sent.
        Boolean ret = file.renameTo(new File(destFolderFile, file.getName()));
        if (!ret) {
            Log.i(TAG, "moveFileTo: rename failed.!!");
            return false;
        }
        // For a folder whose relative path is "books" and a file named "a.txt", this yields
        // "books/a.txt", using the platform separator.
        this.setRelativePath(folder.getRelativePath() + File.separator + this.fetchNameAndSuffix());

        //boradcst.
        Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
        // Receivers registered for this action get the new relative path and the type value 20.
        intent.putExtra("relativePath", this.getRelativePath());
        intent.putExtra("type", 20);
        TGApplication.getContext().sendBroadcast(intent);

        return ret;
    }

    public int getChapterPosition() {
        return chapterPosition;
    }

    public void setChapterPosition(int chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getSecondPosition() {
        return secondPosition;
    }

    public void setSecondPosition(int secondPosition) {
        this.secondPosition = secondPosition;
    }
}
