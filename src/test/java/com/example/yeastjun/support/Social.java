package com.example.yeastjun.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.upload.TGUploadItem;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

/** Helpers of the account, profile and social tests: calls through Http.post2, accounts, screens. */
public final class Social {

    private static final AtomicInteger next = new AtomicInteger();

    private Social() {
    }

    /** What one Http.post2 call answered. */
    public static final class Answer {
        public Object obj;
        public String msg;
        public Integer code;
        public TGPaginationVo page;
        public boolean failed;
        volatile boolean done;
    }

    public static Map<String, Object> params(Object... kv) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /** Calls the app's Http.post2 and waits for its answer. */
    public static Answer call(String path, Map<String, Object> params, Class<?> clazz, boolean ency) {
        Answer a = new Answer();
        Http.post2(path, null, params, clazz, ency, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                a.failed = true;
                a.msg = msg;
                a.code = code;
                a.done = true;
            }

            @Override
            public void onResponse(Call call, Response response, Object data, TGPaginationVo pagination, String msg, Integer code) {
                a.obj = data;
                a.page = pagination;
                a.msg = msg;
                a.code = code;
                a.done = true;
            }
        });
        TestServer.waitFor(() -> a.done);
        return a;
    }

    public static String uniqueEmail() {
        return "user" + System.nanoTime() + "x" + next.incrementAndGet() + "@example.com";
    }

    /** A new account registered through the app's calls (code read from the server log). */
    public static TGUserModel register(String email, String password) {
        call("email/getVerificationCode.do", params("email", email), null, true);
        Answer a = call("user/emailRegister.do", params("email", email, "code", TestServer.codeFor(email),
                "password", password), TGUserModel.class, true);
        return (TGUserModel) a.obj;
    }

    /** A new account, stored as the app's logged-in user. */
    public static TGUserModel registerAndUse(String password) {
        return use(register(uniqueEmail(), password));
    }

    public static TGUserModel use(TGUserModel user) {
        TGUserManager.share().loginOut();
        TGUserManager.share().saveUserToSql(user);
        return user;
    }

    /** A real PNG file of the given size (drawn with the JDK's ImageIO). */
    public static File png(File file, int width, int height) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x < width / 2 ? 0xcc3300 : 0x0033cc);
            }
        }
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** The bytes at a URL (what Glide or the player would load). */
    public static byte[] fetch(String url) throws IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Uploads a file through TGUploadItem (token, upload SDK) and returns its key. */
    public static String upload(File file, int fileType, int subType) {
        TGUploadItem item = new TGUploadItem();
        item.setFileType(fileType);
        item.setSubType(subType);
        item.setUrlPath(file.getPath());
        item.startUpload();
        TestServer.waitFor(() -> item.getCurrentStatus() == TGUploadItem.ItemUploadUploadSuccess
                || item.getCurrentStatus() == TGUploadItem.ItemUploadUploadFailture);
        return item.getUrl();
    }

    /** A post of the logged-in user, published with sharePost/add.do; resources as [key, fileType, subType]. */
    public static TGPostModel publish(String title, String tags, Object[]... resources) {
        StringBuilder json = new StringBuilder("[");
        for (Object[] r : resources) {
            json.append(json.length() > 1 ? "," : "").append("{\"url\":\"").append(r[0]).append("\",\"fileType\":")
                    .append(r[1]).append(",\"subType\":").append(r[2]).append(",\"width\":40,\"height\":30}");
        }
        Answer a = call("sharePost/add.do", params("sessionkey", TGUserManager.share().getSessionkey(), "type", 6,
                "title", title, "body", title + " body", "tags", tags, "coinCount", 0,
                "jsonResourceUrls", json.append("]").toString()), TGPostModel.class, false);
        return (TGPostModel) a.obj;
    }

    /** Every text on the screen, lists laid out tall enough to bind their rows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (View v : views(view)) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    public static List<View> views(View view) {
        List<View> out = new ArrayList<>();
        if (view.getVisibility() == View.GONE) {
            return out;
        }
        out.add(view);
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 6000);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(views(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** The first shown view with the id. */
    public static View byId(View root, int id) {
        for (View v : views(root)) {
            if (v.getId() == id) {
                return v;
            }
        }
        throw new AssertionError("no view " + id + " in " + texts(root));
    }

    /** The first shown TextView whose text contains the given text. */
    public static TextView find(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + texts(root));
    }

    /** Taps the text as a user does: the nearest clickable view at or above it. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
