/*
 * Handles uploaded files and an index page forward. upload chooses a file name from the multipart
 * part, cuts it to its last segment and writes the part into the repository folder from
 * TGFileManager.
 */
package com.example.yeastjun.utils.localserver.controller;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.example.yeastjun.utils.file.TGFileManager;
import com.qiniu.android.utils.StringUtils;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.File;
import java.io.IOException;

public class UploadController {

    private static final String TAG = "UploadController- ";

    /**
     * The forward: prefix makes the server answer with /index.html.
     */
    public String index(){
        Log.i(TAG, "index: dddddd");
        return "forward:" + "/index.html";
    }

    void upload(MultipartFile file) throws IOException {
        String name = file.getName();
        String filename = file.getFilename();
        MediaType contentType = file.getContentType();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The extension is looked up from the part's type and subtype, e.g. image/png gives png.
        String extensionFromMimeType = mimeTypeMap.getExtensionFromMimeType(contentType.getType() + "/" + contentType.getSubtype());

        String rfileName;
        // With a blank client file name, the name is built from the form field name and extension:
        // field uploadnewfile with type image/png gives uploadnewfile.png.
        if(StringUtils.isBlank(filename)){
            rfileName = name + "." + extensionFromMimeType;
        }else{
            // Otherwise the client's file name is taken, then cut to its last segment below.
            rfileName = filename;
        }

        File folder = TGFileManager.share().fetchRepositoryFile();
        // Keep only the last path segment so the client cannot write outside the folder.
        File target = new File(folder, new File(rfileName).getName());

        // A failed write goes on to the handler, so the client gets the failure.
        try {
            file.transferTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }
}
