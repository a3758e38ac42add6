package com.example.yeastjun.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.TGApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Utils {
    private static final String TAG = "Utils- ";

    private static final String UUIDINFO = "USERINFO_UUID";
    private static final String UUIDKEY = "uuid";

    /**
     * Gson with Java field names; transient and static fields are skipped. Dates use the same
     * pattern as the server ("yyyy-MM-dd HH:mm:ss:SSS").
     */
    private static Gson gson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
                .create();
    }

    public static String objectToJson(Object object, Class clazz) {
        return gson().toJson(object, clazz);
    }

    /**
     * Returns null for null input or JSON that does not parse.
     */
    public static <T> T jsonToObject(String jsonStr, Class<T> targetClass) {
        if (jsonStr == null) {
            Log.d(TAG, "jsonToObject: jsonStr is null.!");
            return null;
        }
        try {
            return gson().fromJson(jsonStr, targetClass);
        } catch (JsonParseException e) {
            Log.d(TAG, "jsonToObject: failture.! " + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> jsonToObjectList(String jsonStr, Class<T> targetClass) {
        if (jsonStr == null) {
            Log.d(TAG, "jsonToObjectList: jsonStr is null.!");
            return null;
        }
        try {
            Type listType = TypeToken.getParameterized(List.class, targetClass).getType();
            return gson().fromJson(jsonStr, listType);
        } catch (JsonParseException e) {
            Log.d(TAG, "jsonToObjectList: failture.! " + e.getMessage());
            return null;
        }
    }

    /**
     * Numbers come back as Double, nested objects as maps and arrays as lists.
     */
    public static Map<String, Object> jsonToMap(String jsonStr) {
        if (jsonStr == null) {
            Log.d(TAG, "jsonToMap: jsonStr is null.!");
            return null;
        }
        try {
            Type mapType = new TypeToken<Map<String, Object>>() {
            }.getType();
            return gson().fromJson(jsonStr, mapType);
        } catch (JsonParseException e) {
            Log.d(TAG, "jsonToMap: failture.! " + e.getMessage());
            return null;
        }
    }

    public static String listToJson(List list, Type type) {
        return gson().toJson(list, type);
    }

    /**
     * The first line that is not blank, trimmed. "" when there is none.
     */
    public static String fetchFirstLineStr(String content) {
        if (content == null) {
            return "";
        }
        String[] lines = content.split("\\r?\\n");
        for (String line : lines) {
            if (line.trim().length() > 0) {
                return line.trim();
            }
        }
        return "";
    }

    /**
     * The trimmed text inside the first "{{{ ... }}}", or "" when there is none.
     */
    public static String fetchContentOfThreeBrace(String content) {
        if (content == null) {
            return "";
        }
        int start = content.indexOf("{{{");
        if (start < 0) {
            return "";
        }
        int end = content.indexOf("}}}", start + 3);
        if (end < 0) {
            return "";
        }
        return content.substring(start + 3, end).trim();
    }

    /**
     * The text with every "{{{ ... }}}" part removed, trimmed.
     */
    public static String fetchContentExcludingThreeBrace(String content) {
        if (content == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        while (true) {
            int start = content.indexOf("{{{", from);
            if (start < 0) {
                break;
            }
            int end = content.indexOf("}}}", start + 3);
            if (end < 0) {
                break;
            }
            sb.append(content, from, start);
            from = end + 3;
        }
        sb.append(content.substring(from));
        return sb.toString().trim();
    }

    /**
     * "https://www.a.com:8080/x/y?z" gives "https://www.a.com:8080". "" when the url has no scheme
     * or host.
     */
    public static String extractDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        String domain = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1) {
            domain += ":" + uri.getPort();
        }
        return domain;
    }

    public static String toUtf8(String str) {
        if (str == null) {
            return null;
        }
        return new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /**
     * @param serviceSuffix the end of the service's class name, e.g. "utils.musical.TGMusicService"
     */
    public static boolean isServiceRunning(Context context, String serviceSuffix) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && info.service.getClassName().endsWith(serviceSuffix)) {
                return true;
            }
        }
        return false;
    }

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("content", content));
    }

    public static String getAppPackageName() {
        return TGApplication.getContext().getPackageName();
    }

    /**
     * Black with the given alpha (0-255), e.g. 0x1E for the comic reader's night overlay.
     */
    public static int getColor(int alpha) {
        return Color.argb(alpha, 0, 0, 0);
    }

    /**
     * A random UUID made on the first call and kept in SharedPreferences, so it stays the same
     * for this install.
     */
    public static String getMyUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(UUIDINFO, Context.MODE_PRIVATE);
        String uuid = prefs.getString(UUIDKEY, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(UUIDKEY, uuid).apply();
        }
        return uuid;
    }

    /**
     * The versionName of the installed app (null if the manifest has none).
     */
    public static String getVersion() throws PackageManager.NameNotFoundException {
        Context context = TGApplication.getContext();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.versionName;
    }
}
