/*
 * Shows a post's cover image with a QR code that links to a share page for that post, and lets the
 * user save the whole card as a JPEG. onCreate takes the post passed in the intent, binds the
 * views and calls loadDatas, which shows a progress overlay and fetches the post's details from
 * the server. When that succeeds, the fetched model replaces detailModel and updateUIByModel draws
 * the cover and the QR code built by generalQRCode. The QR payload is a JSON map holding the post
 * id; it is AES-encrypted by AesUtil and URL-encoded into a share link on the base domain. The
 * toolbar's right button renders content_center_bg into a bitmap and passes it to
 * saveImageToGallery, which writes it to the app's external cache directory and registers it with
 * MediaStore.
 */
package com.example.yeastjun.post.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.AesUtil;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.yxing.ScanCodeConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGPostQRCreateActivity extends TGBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "TGFileTransferActivity-";
    private String mCompleteKey = TAG + new Date().getTime();
    String lastActivityKey = null;
    /**
     * Request code passed to requestPermissions in onStart; onRequestPermissionsResult only hands
     * the result to the superclass, so nothing here reacts to it.
     */
    private final int REQUEST_GPS = 101;
    LinearLayout content_center_bg;
    ImageView toolbar_back;
    ImageView toolbar_right;
    TextView toolbar_title_textview;
    TextView title_text;
    ImageView content_img;
    ImageView qrcode_img;
    /**
     * Starts as the model from the intent and is replaced by the server's copy in
     * requestPostDetailData; its id must be readable before loadDatas runs.
     */
    public TGPostModel detailModel;
    private RelativeLayout progress_bg_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_qrcreate);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        title_text = findViewById(R.id.title_text);
        toolbar_right = findViewById(R.id.toolbar_right);
        toolbar_right.setImageResource(R.drawable.default_pic_download);
        content_center_bg = findViewById(R.id.content_center_bg);
        content_img = findViewById(R.id.content_img);
        qrcode_img = findViewById(R.id.qrcode_img);
        progress_bg_view = findViewById(R.id.progress_bg_view);
        UIHelper.expendTouchArea(toolbar_back, 20);
        // The caller must put a TGPostModel under "model", because requestPostDetailData reads its
        // id straight away.
        detailModel = (TGPostModel) getIntent().getSerializableExtra("model");
        setupUI();
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
        loadDatas();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requested on every start; the result is not awaited here, and saveImageToGallery checks
        // the write permission again when the user saves.
        String[] PERMISSIONS_STORAGE = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"};
        //请求权限方法
        ActivityCompat.requestPermissions(this,
                PERMISSIONS_STORAGE,
                REQUEST_GPS);
    }

    private void setupUI() {
        toolbar_title_textview.setText(getString(R.string.Generate_QR_code));

        ViewGroup.LayoutParams params = content_img.getLayoutParams();
        // Height is the screen width minus twice the converted 30 value; with a 1080 px screen and
        // dpTopx returning 90, the image is 900 px tall.
        params.height = UIHelper.getScreenWidth(this) - UIHelper.dpTopx(this,30)* 2;
        content_img.setLayoutParams(params);
    }

    public void updateUIByModel(){
        // Returns early, leaving the views as they are, when there are no resources, when no
        // resource has the cover subtype (a toast appears) or when the cover has no file path.
        List<TGResource> downlaodResources = detailModel.getDownlaodResources();
        if (downlaodResources == null){
            return;
        }
        TGResource coverResource = null;
        for (TGResource item : downlaodResources) {
            if (item.getSubType() == TGResource.SubTypecoverOfAttachementZip){
                coverResource = item;
                break;
            }
        }
        if (coverResource == null) {
            Toast.makeText(this,"Not find coverResource",Toast.LENGTH_SHORT).show();
            return;
        }
        String path = coverResource.getFilepath();
        if (path == null) {
            Log.i(TAG, "updateUIByModel: path is null.!!");
            return;
        }
        String title = detailModel.getTitle();
        // An empty title keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)){
            title_text.setText(title);
        }
        ViewGroup.LayoutParams params = content_img.getLayoutParams();
        params.height = UIHelper.getScreenWidth(this) - UIHelper.dpTopx(this,30)* 2;
        content_img.setLayoutParams(params);

        // Memory and disk caching are both turned off, so each call reads the image from the path
        // again.
        Glide.with(this)
                .load(path)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(content_img);
        // The QR code is built only after a cover was found; if generation fails, qrcode_img keeps
        // its previous content.
        Bitmap bitmap = generalQRCode();
        if (bitmap == null){
            return;
        }
        qrcode_img.setImageBitmap(bitmap);
    }

    /**
     * Each failing step shows a toast or prints a stack trace and returns null, and
     * updateUIByModel treats null as "leave the QR view alone".
     */
    public Bitmap generalQRCode(){
        //Type: model+id
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("type", 120);
        jsonMap.put("postId", detailModel.getId());
        String jsonStr = Utils.objectToJson(jsonMap, Map.class);
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e(TAG, "onItemClick: json is nil!!");
            Toast.makeText(this, "json is nil!!", Toast.LENGTH_SHORT).show();
            return null;
        }
        String encryStr = AesUtil.encrypt(jsonStr);
        if (TextUtils.isEmpty(encryStr)) {
            Log.e(TAG, "onItemClick: encryStr is nil!!");
            Toast.makeText(this, "encryStr is nil!!", Toast.LENGTH_SHORT).show();
            return null;
        }
        String encryStr2 = null;
        try {
            // URL-encoding keeps any characters in the encrypted text that are reserved in a query
            // string, such as '+' or '/', from being changed when the link is parsed.
            encryStr2 = URLEncoder.encode(encryStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        String shareUrl = Http.getBaseDomainUrl();
        shareUrl += "#/share/post?encryt=";
        shareUrl += encryStr2;

        // The logo is decoded from resources on every call and passed with the share URL to
        // ScanCodeConfig, whose bitmap is returned unchanged.
        Bitmap mLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yeast_logo_200);
        Bitmap bitmap = ScanCodeConfig.createQRCodeWithLogo(shareUrl, mLogoBitmap);
        return bitmap;
    }


    /**
     * The overlay shown here is hidden on each callback path of requestPostDetailData: failure,
     * null model and success.
     */
    private void loadDatas() {
        progress_bg_view.setVisibility(View.VISIBLE);
        requestPostDetailData();
    }

    /**
     * Callbacks may arrive off the UI thread, so all view work goes through runOnUiThread. A null
     * model only hides the progress overlay.
     */
    private void requestPostDetailData() {
        Map<String, Object> params = new HashMap<>();
        params.put("sharePostId", detailModel.getId());
        params.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("sharePost/detail.do", null, params, TGPostModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String errorInfo, Integer errorCode) {
                showFailtureUI(errorInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_bg_view.setVisibility(View.GONE);
                        Toast.makeText(TGPostQRCreateActivity.this,"request info failture!",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response, Object model, TGPaginationVo pagination, String errorInfo, Integer errorCode) throws IOException {
                if (model == null) {
                    Log.d(TAG, "obj is null!! ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_bg_view.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                // The field is assigned on the callback's thread before the posted runnable reads
                // it in updateUIByModel.
                detailModel = (TGPostModel) model;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_bg_view.setVisibility(View.GONE);
                        updateUIByModel();
                    }
                });
            }
        });
    }

    //保存图片到相册
    public void saveImageToGallery(Context context, Bitmap bitmap) {
        // Checked at save time, because the request made in onStart may have been denied; without
        // the permission a message is shown and nothing is written.
        boolean has_permission = ContextCompat.checkSelfPermission(TGPostQRCreateActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;;
        if (!has_permission){
            showFailtureUI("未获取到相册权限!");
            return;
        }
        //得到外部存储
        File file =  getExternalCacheDir();
        if (file == null) {
            Log.d(TAG, "saveImageToGallery: not find External storage");
            return;
        }

        //得到图片目录 luoluoImges
        File appDir = new File(file, "luoluoImges");
        //如果当前的目录不存在，先创建目录
        if (!appDir.exists() && !appDir.mkdirs()) {
            Log.d(TAG, "saveImageToGallery: 创建目录失败");
            showFailtureUI("创建目录失败");
            return;
        }

        //每张图片都会以时间来命名
        String fileName = System.currentTimeMillis() + ".jpg";
        File file1 = new File(appDir, fileName);
        // try-with-resources closes the stream even when compress or flush throws; quality 100 is
        // the highest JPEG setting.
        try (FileOutputStream outputStream = new FileOutputStream(file1)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch ( IOException e) {
            Log.d(TAG, "saveImageToGallery: error:" + e);
            e.printStackTrace();
            showFailtureUI("保存失败!");
            return;
        }
        String savePath = file1.toString();
        Log.d(TAG, "saveImageToGallery: savePath=" + savePath);

        try {
            // Copies the saved file into the system image store under fileName; if this throws
            // FileNotFoundException, only a stack trace is printed and the broadcast and success
            // toast still run.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file1.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Asks the media scanner to index the file in the cache directory as well.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile
                (new File(file1.getPath()))));

        Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results){
        super.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_right:
                Log.i(TAG, "onClick: toolbar_right");
                Toast.makeText(this, "Saving...", Toast.LENGTH_SHORT).show();
                // The bitmap matches the card's current on-screen size, and draw paints the title,
                // cover and QR code into it just as they are displayed.
                Bitmap bitmap = Bitmap.createBitmap(content_center_bg.getWidth(), content_center_bg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                content_center_bg.draw(canvas);
                if (bitmap == null){
                    Log.e(TAG, "onClick: not find bitmap");
                    showFailtureUI("fetch picture failed!!");
                    return;
                }
                saveImageToGallery(this,bitmap);
                break;
            default:break;
        }
    }
}
