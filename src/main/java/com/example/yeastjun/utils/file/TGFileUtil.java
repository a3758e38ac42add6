/*
 * Static helpers with no mutable state, covering storage statistics from StatFs, runtime
 * permission requests, string-based path slicing, text file reading and writing, copying and
 * moving files or whole trees, and probing image and video dimensions. Most methods catch their
 * exceptions, print them and report failure through the return value (false, an empty string,
 * null, -1 or a shorter result list) instead of throwing. The path helpers split on '/' only, and
 * fetchFileSuffix builds on fetchNameAndSuffix. moveData and copyData walk directory trees
 * recursively and hand each single file to a private wrapper around Files.move or Files.copy,
 * which turns an IOException into a null path.
 */
package com.example.yeastjun.utils.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.eltetec.txtreaderlib.utils.FileCharsetDetector;
import com.example.yeastjun.TGApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TGFileUtil {
    private static final String TAG = "FileUtil- ";

    public static final String DOCUMENTS_DIR = "documents";

    /**
     * 获取手机内部空间大小
     *
     * @return {long}   单位为B
     */
    public static long fetchTotalInternalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Both int getters were widened to long before this product, so 1,000,000 blocks of 4096 B
        // give 4,096,000,000 bytes without int overflow.
        return totalBlocks * blockSize;
    }

    public static long fetchAvailableInternalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        // StatFs already reports the bytes available to the app on the data partition, so no block
        // arithmetic is needed.
        long capacity = stat.getAvailableBytes();
        Log.i(TAG, "fetchAvailableInternalSize: " + capacity);
        return capacity;
    }

    /**
     * 获取机身内可用大小
     */
    public static String fetchAvailableInternalSizeStr() {
        long capacity = fetchAvailableInternalSize();
        // Formatter.formatFileSize picks the unit and localises the number using the application
        // context from TGApplication. The fixed label is then prepended.
        return "磁盘可用大小: " + Formatter.formatFileSize(TGApplication.getContext(), capacity);
    }

    /**
     * 申请读写文件权限
     */
    public static void requestFileExternalStoragePermission(Activity mainActivity) {
        // READ and WRITE are checked and requested separately, with request codes 1 and 2, so one
        // call can start two permission requests. The answers arrive in the activity's
        // onRequestPermissionsResult under those codes.
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mainActivity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Log.i(TAG, "文件管理器: 写权限已获取");
        }
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mainActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            Log.i(TAG, "文件管理器: 读权限已获取");
        }
    }

    /**
     * 申请语音权限
     */
    public static void requestAudioRecoderPermission(Activity activity) {
        // Uses request code 3. Nothing is requested or logged when the permission is already
        // granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},3);
        }
    }

    /**
     * 打开某些手机的声音权限.
     */
    public static void requestAudioPermission(Activity mainActivity) {
        // Each permission is checked on its own and requested with its own code, 4 and 5.
        if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            mainActivity.requestPermissions(new String[]{android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, 4);
        }
        if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_NOTIFICATION_POLICY) != PackageManager.PERMISSION_GRANTED) {
            mainActivity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_NOTIFICATION_POLICY}, 5);
        }
    }

    /**
     * 检测是否存在SDcard
     */
    public static boolean isSDCardEnable() {
        // Only the MEDIA_MOUNTED state counts. Read-only or removed storage returns false, which
        // sends the two size methods below to their fallback values.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * 获取本地SDcard文件存储大小
     *
     * @return {long}   单位为B
     */
    public static long getTotalExternalMemorySize() {
        // -1 stands for unmounted storage. Otherwise the result is in bytes, computed as blocks
        // times block size.
        if (isSDCardEnable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 获得剩余空间
     *
     * @return 单位为KB
     */
    public static String getFreeSpace() {
        if (isSDCardEnable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long availableBlocks = stat.getAvailableBlocksLong();
            long blockSize = stat.getBlockSizeLong();
            // The division by 1024 comes after the multiplication and truncates: 3 free blocks of
            // 4096 B give 12288 / 1024 = 12. Callers receive the literal "sdcard unable!" instead
            // of a number when storage is not mounted.
            long freeSpace = availableBlocks * blockSize / 1024;
            return String.valueOf(freeSpace);
        } else {
            return "sdcard unable!";
        }

    }

    /**
     * getFileSizes: 利用递归 获得文件信息
     */
    public static long getDirSize(File f) {
        // Recurses depth-first. A path that is neither a file nor a directory adds 0, and so does
        // a directory whose listFiles returns null.
        long dirSize = 0;
        if (f.isFile()) {// 文件则累加其长度
            dirSize = dirSize + f.length();
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) {
                return dirSize;
            }
            for (int i = 0; i < files.length; i++) {
                dirSize = dirSize + getDirSize(files[i]);
            }
        }
        return dirSize;
    }

    /**
     * 对文件内存大小进行格式化
     */
    public static String convetByteToFormatString(long fileS) {
        String fileSizeString;
        // The thresholds are strict and the division truncates. Exactly 1024 gives "1024B", 1536
        // gives "1KB" and 1,610,612,736 gives "1GB". Negative input such as -1 falls through to
        // "-1B".
        if (fileS > 1024 * 1024 * 1024) {
            fileSizeString = String.valueOf(fileS / 1024 / 1024 / 1024) + "GB";

        } else if (fileS > 1024 * 1024) {
            fileSizeString = String.valueOf(fileS / 1024 / 1024) + "MB";
        } else if (fileS > 1024) {
            fileSizeString = String.valueOf(fileS / 1024) + "KB";
        } else {
            fileSizeString = String.valueOf(fileS) + "B";
        }

        return fileSizeString;

    }

    /**
     * 判断文件是否存在
     */
    public static Boolean fileIsExist(String strFile) {
        // Any exception, such as the NullPointerException that new File throws for a null path, is
        // reported as false.
        try {
            File f = new File(strFile);
            if (f.exists()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 获取MIMEType
     */
    public static String getMimeTypeFromUrl(String resource) {
        // A URL with no usable extension leaves type null. The extension is lowercased before the
        // lookup, so "IMG.JPG" resolves like "img.jpg".
        String suffix = MimeTypeMap.getFileExtensionFromUrl(resource);
        String type = null;
        if (!TextUtils.isEmpty(suffix)) {
            MimeTypeMap singleton = MimeTypeMap.getSingleton();
            type = singleton.getMimeTypeFromExtension(suffix.toLowerCase());
        }
        Log.i(TAG, "系统定义的MIME类型为：" + type);
        return type;
    }

    public static String getMimeType(File file) {
        // Looks up only the file name in the JDK's filename map. The result is null when the
        // extension is not in that map.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(file.getName());
        return contentTypeFor;
    }

    /**
     * 获取文件后缀名
     */
    public static String fetchFileSuffix(String localPath) {
        // The suffix keeps its dot, and only the last dot counts: "/a/log.txt" gives ".txt" and
        // "b.tar.gz" gives ".gz". Only the name part is tested, so "/a.b/readme" gives "".
        String nameSuffix = fetchNameAndSuffix(localPath);
        if (!nameSuffix.contains(".")) {
            return "";
        }
        String suffix = nameSuffix.substring(nameSuffix.lastIndexOf("."));

        return suffix;
    }

    /**
     * 获取文件名和后缀名
     *
     * @param localPath 文件名路径
     * @return "log.txt"
     */
    public static String fetchNameAndSuffix(String localPath) {
        // Everything after the last '/' is returned. A trailing slash therefore yields ""
        // ("/DCIM/" gives ""), and a path without '/' comes back unchanged.
        if (localPath.contains("/")) {
            return localPath.substring(localPath.lastIndexOf("/") + 1);
        }
        return localPath;
    }

    /**
     * 删除componet路径的最后一层
     *
     * @param componet "/DCIM/Screenshots/cc.jpg"
     * @return "/DCIM/Screenshots"
     */
    public static String removeLastComponent(String componet) {
        // A path with no '/' gives "", and so does a single top-level entry: "/cc.jpg" gives "".
        if (!componet.contains("/")) {
            return "";
        }
        return componet.substring(0, componet.lastIndexOf("/"));
    }

    /**
     * A null or empty path returns just the component. Only a non-empty path gets File.separator
     * in between, so ("/sdcard", "a.txt") gives "/sdcard/a.txt".
     */
    public static String appendComponent(String pathString, String componentString) {
        if (pathString == null) {
            return "" + componentString;
        } else if (pathString.isEmpty()) {
            return componentString;
        } else {
            return pathString + File.separator + componentString;
        }
    }

    /**
     * 删除文件夹
     */
    public static void deleteFolderFile(String filePath) {
        // Deletes bottom-up: children are handled first so that the directory can be removed once
        // it is empty. A null listFiles result throws inside the try, is printed, and leaves that
        // directory in place.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {// 处理目录
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath());
                }
            }
            // The directory is listed again after the recursion and deleted only if it is now
            // empty. A child that could not be deleted keeps its parent.
            if (!file.isDirectory()) {// 如果是文件，删除
                file.delete();
            } else {// 目录
                if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * 移动文件
     */
    public static boolean moveFile(String oldFile, String newFile) {

        // Moves by copying and then deleting the source. The returned value is the copy result,
        // and the boolean from oldF.delete() does not affect it.
        File oldF = new File(oldFile);
        boolean ret = TGFileUtil.copyFile(oldFile, newFile);
        if (ret) {
            oldF.delete();
        } else {
            Log.i(TAG, "moveFile: 移动失败!!!");
        }
        return ret;
    }

    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int byteread;
            File oldfile = new File(oldPath);
            // The source must exist, be a regular file and be readable. Each failed check logs and
            // returns false before any output file is opened.
            if (!oldfile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldfile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldfile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            // Opening a FileOutputStream on newPath truncates an existing file or creates a new
            // one. Data is streamed in 1024-byte chunks until read returns -1.
            try (FileInputStream inStream = new FileInputStream(oldPath);
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];

                while ((byteread = inStream.read(buffer)) != -1)
                    fs.write(buffer, 0, byteread);
                inStream.close();
                fs.flush();
                fs.close();
            }
            Log.i(TAG, "copyFile: 替换文件成功.!");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "copyFile: error=" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 读取文件内容
     */
    public static String readStringOfFile(File fileName) {
        // Returns "" on any failure, including a missing file, so callers such as
        // TGFileUserProfile.readFromLocal cannot tell an error from an empty file.
        String res = "";
        try (FileInputStream in = new FileInputStream(fileName)) {
            byte[] buffer = new byte[1024];
            int length = 0;
            length = in.read(buffer);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (length > 0) {
                bytes.write(buffer, 0, length);
                length = in.read(buffer);
            }
            // Decodes the collected bytes with the platform default charset. readStringOfFile2 is
            // the variant that detects the encoding first.
            res = bytes.toString();

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getJavaEncode(File filePath) {
        ExchangeUtil exChangeU = new ExchangeUtil();
        int encode = exChangeU.detectEncoding(filePath);
        // Uses the integer from ExchangeUtil.detectEncoding directly as an index into
        // ExchangeUtil.javaname.
        String name = ExchangeUtil.javaname[encode];
        return name;
    }

    /**
     * 带编码识别的方法
     */
    public static String readStringOfFile2(File fileName) {
        StringBuffer sb = new StringBuffer();
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            String name = getJavaEncode(fileName);
            // An empty encoding name falls back to UTF-8 before the reader is built.
            if (TextUtils.isEmpty(name)) {
                name = "UTF-8";
            }
            Log.i(TAG, "readStringOfFile2: name=" + name);
            inputStream = new FileInputStream(fileName);
            inputStreamReader = new InputStreamReader(inputStream, name);
            reader = new BufferedReader(inputStreamReader);
            String line;
            //分行读取
            while ((line = reader.readLine()) != null) {
                // readLine strips each line terminator and System.lineSeparator() is appended
                // instead. Windows "\r\n" endings become the platform separator, and a final
                // separator is added even when the file had none, so "a\nb" becomes "a\nb\n" on
                // Android.
                sb.append(line + System.lineSeparator());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static String readFixedCountCharect(int count, File file) {
        try (InputStream is = new FileInputStream(file)) {
            // The encoding comes from getJavaEncode, and FileCharsetDetector is asked only when
            // that name is empty.
            String codeName = getJavaEncode(file);
            if (TextUtils.isEmpty(codeName)) {
                FileCharsetDetector detector = new FileCharsetDetector();
                codeName = detector.getCharset(file);

            }
            InputStreamReader isr = new InputStreamReader(is, codeName);
            char[] chars = new char[count];
            // A single read call fills up to count chars and can return fewer even when the file
            // is longer. An empty file, where read returns -1, gives "".
            int len = isr.read(chars, 0, count);
            if (len > 0) {
                isr.close();
                is.close();
                return new String(chars, 0, len);
            } else {
                isr.close();
                is.close();
                return "";
            }

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * *保存Bitmap到指定路径
     */
    public static Boolean saveBitmap(Context context, String path, Bitmap bm) {
        // Any existing file at path is deleted first, then the bitmap is written as JPEG at
        // quality 100 whatever the path's extension. The method returns false only when opening,
        // writing or closing the stream throws.
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.d("Save Bitmap", "The picture is save to your phone!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 读取图片宽高
     */
    public static Pair<Integer, Integer> fetchImageWidthHeight(String imagePath) {
        int width = 0;
        int height = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
        // outHeight, without allocating pixels or returning a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        width = options.outWidth;
        height = options.outHeight;

        ExifInterface exif = null;
        // 1 equals ORIENTATION_NORMAL. It stays in effect when the EXIF data cannot be read, so
        // the decoded size is returned unchanged.
        int oritationType = 1;
        try {
            exif = new ExifInterface(imagePath);
            oritationType = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the 90° and 270° tags swap the sides: a 4000×3000 JPEG tagged ROTATE_90 returns
        // (3000, 4000). Every other orientation value keeps the stored order.
        if (oritationType == ExifInterface.ORIENTATION_ROTATE_90 ||
                oritationType == ExifInterface.ORIENTATION_ROTATE_270) {
            // 旋转了90°或者270°的角度，就交换。
            width = options.outHeight;
            height = options.outWidth;
        }

        return new Pair<>(width, height);
    }

    /**
     * 获取视频第一帧
     */
    public static Bitmap fetchVideoFirstFrame(String videoPath) {
        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        try {
            // Exceptions from setDataSource are not caught here and reach the caller, but the
            // finally block still releases the retriever. getFrameAtTime() without a time argument
            // leaves the choice of frame to the retriever.
            mr.setDataSource(videoPath);
            Bitmap bitmap = mr.getFrameAtTime();
            return bitmap;
        } finally {
            releaseRetriever(mr);
        }
    }

    /**
     * 获取视频的宽高
     */
    public static Pair<Integer, Integer> fetchVideoWidthHeight(String videoPath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // Missing metadata yields (0, 0). Otherwise the pair is (width, height) even though
            // height is read first, and no rotation is applied.
            if (TextUtils.isEmpty(height) || TextUtils.isEmpty(width)){
                return new Pair<>(0, 0);
            }else {
                return new Pair<>(Integer.valueOf(width), Integer.valueOf(height));
            }
        } finally {
            releaseRetriever(retr);
        }
    }

    /**
     * Exceptions from release are printed, so a release that fails inside the callers' finally
     * blocks does not replace their result or their original exception.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动源文件或文件夹到指定文件夹下
     *
     * @param from        源文件/文件夹
     * @param to          目标文件夹
     * @param autoRename  目标已存在同名文件时：false 则以自增序号重命名后移动，true 则跳过
     * @return 移动后的新路径
     */
    public static List<String> moveData(File from, File to, boolean autoRename){
        // Null arguments give null, not an empty list. The target is created when missing; an
        // existing target must be a directory, or IllegalArgumentException is thrown.
        if (from == null || to == null){ return null; }
        if (!to.exists()){
            to.mkdirs();
        }else if (!to.isDirectory()){
            throw new IllegalArgumentException("target must is directory!!!");
        }

        List<String> newPaths = null;
        String fromPath = from.getPath();
        String toPath = to.getPath();
        String[] names;
        // A single file is treated as a one-name listing of its parent folder, so the loop below
        // serves both files and directories.
        if (from.isDirectory()){
            names = from.list();
        }else {
            fromPath = from.getParent();
            names = new String[]{from.getName()};
        }
        newPaths = new ArrayList<>();
        // A directory whose list() returns null yields an empty result and is left in place.
        if (names == null){ return newPaths; }
        for (String name : names) {
            File srcFileName = new File(fromPath + File.separator + name);
            File targetFileName = new File(toPath + File.separator + name);
            // Subdirectories recurse into a target subdirectory of the same name. Only file paths
            // go into the result, never directory paths.
            if (srcFileName.isDirectory()){
                List<String> moveNames = moveData(srcFileName, targetFileName, autoRename);
                if (!moveNames.isEmpty()){
                    newPaths.addAll(moveNames);
                }
            }else {
                if (targetFileName.exists()){
                    // When the target name is taken, autoRename false picks a numbered name.
                    // autoRename true skips the file and leaves the source where it is.
                    if (!autoRename){
                        //存在则循环自增序号重命名
                        int index = 1;
                        File newTargetFileName = null;
                        do {
                            String[] splitNames = name.split("\\.");
                            // The number goes before the first dot and the rest of the name is
                            // kept. "report.v2.pdf" tries "report(1).v2.pdf" and then
                            // "report(2).v2.pdf"; "README" becomes "README(1)" and ".profile"
                            // becomes "(1).profile".
                            String newName = splitNames[0] + "(" + index + ")";
                            if (splitNames.length > 1){
                                newName += name.substring(splitNames[0].length());
                            }
                            newTargetFileName = new File(to, newName);
                            index ++;
                        } while (newTargetFileName.exists());

                        // A failed move returns null and is left out of newPaths, so the result
                        // can hold fewer entries than there were source files.
                        String newPath = moveFileCompat(srcFileName, newTargetFileName);
                        if (newPath != null && newPath.length() != 0) {
                            newPaths.add(newPath);
                        }
                    }
                }else {
                    String newPath = moveFileCompat(srcFileName, targetFileName);
                    if (newPath != null && newPath.length() != 0) {
                        newPaths.add(newPath);
                    }
                }
            }
        }

        // 源文件夹已空则删除
        if (from.isDirectory() && (from.list() == null || from.list().length == 0)){
            from.delete();
        }

        return newPaths;
    }
    private static String moveFileCompat(File from, File to){
        String path = null;
        try {
            // Files.move without options throws when the target exists; the callers avoid this by
            // choosing a free name first. Any IOException becomes a null return.
            Files.move(from.toPath(), to.toPath());
            path = to.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * Works like moveData, using copyFileCompat in place of moveFileCompat, with the same null,
     * target-directory, autoRename and numbering rules. The source tree is never deleted.
     */
    public static List<String> copyData(File from, File to, boolean autoRename){

        if (from == null || to == null){ return null; }
        if (!to.exists()){
            to.mkdirs();
        }else if (!to.isDirectory()){
            throw new IllegalArgumentException("target must is directory!!!");
        }

        List<String> newPaths = null;
        String fromPath = from.getPath();
        String toPath = to.getPath();
        String[] names;
        if (from.isDirectory()){
            names = from.list();
        }else {
            fromPath = from.getParent();
            names = new String[]{from.getName()};
        }
        newPaths = new ArrayList<>();
        if (names == null){ return newPaths; }
        for (String name : names) {
            File srcFileName = new File(fromPath + File.separator + name);
            File targetFileName = new File(toPath + File.separator + name);
            if (srcFileName.isDirectory()){
                List<String> moveNames = copyData(srcFileName, targetFileName, autoRename);
                if (!moveNames.isEmpty()){
                    newPaths.addAll(moveNames);
                }
            }else {
                if (targetFileName.exists()){
                    if (!autoRename){
                        //存在则循环自增序号重命名
                        int index = 1;
                        File newTargetFileName = null;
                        do {
                            String[] splitNames = name.split("\\.");
                            String newName = splitNames[0] + "(" + index + ")";
                            if (splitNames.length > 1){
                                newName += name.substring(splitNames[0].length());
                            }
                            newTargetFileName = new File(to, newName);
                            index ++;
                        } while (newTargetFileName.exists());

                        String newPath = copyFileCompat(srcFileName, newTargetFileName);
                        if (newPath != null && newPath.length() != 0) {
                            newPaths.add(newPath);
                        }
                    }
                }else {
                    String newPath = copyFileCompat(srcFileName, targetFileName);
                    if (newPath != null && newPath.length() != 0) {
                        newPaths.add(newPath);
                    }
                }
            }
        }

        return newPaths;
    }

    private static String copyFileCompat(File from, File to){
        String path = null;
        try {

            // Without CopyOption arguments, Files.copy refuses an existing target and copies only
            // the content, without requesting attributes such as timestamps. A failure returns
            // null.
            Files.copy(from.toPath(), to.toPath());
            path = to.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 保存数据到本地
     */
    public static void saveStingToLocal(File file, String content){

        // Truncates the file and writes a line break before the content, the same layout
        // TGFileUserProfile.saveToLocal produces. The text uses the platform default charset, and
        // errors are only printed.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false)))) {
            out.newLine();
            out.write(content);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
