/*
 * Shows the signed-in user's profile as rows in a RecyclerView and routes each row tap, by its
 * item type, to another screen, a dialog, a network request or an image pick, crop and upload
 * flow. setUserModel rebuilds the shared datas list from a TGUserModel; it is called from
 * onCreate, onResume, pull-to-refresh and several network callbacks. Requests go through
 * Http.post2 or TGUserManager with an HttpCallBack, and most results are applied inside
 * runOnUiThread. The picture flow runs showPhotoPickerUI, then cropPicture, then startUploadItems,
 * then requestUpdateUserHeader, and the field currentPictureSelectedModel (0 or 6) carries through
 * these steps to pick the crop ratio, the upload subtype and the request field.
 */
package com.example.yeastjun.user.my;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.pay.TGMemberGoodsListActivity;
import com.example.yeastjun.pay.TGWalletActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.user.TGEmailLoginActivity;
import com.example.yeastjun.user.my.utils.TGMyBaseInfoAdapter;
import com.example.yeastjun.user.my.utils.model.TGInviteCodeModel;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.activityblockmanager.TGActivityBlockManager;
import com.example.yeastjun.utils.gesturelock.TGGestureLockActivity;
import com.example.yeastjun.utils.gesturelock.TGGestureLockModifyActivity;
import com.example.yeastjun.utils.gesturelock.cache.ACache;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.upload.TGUploadItem;
import com.example.yeastjun.utils.upload.TGUploadManager;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGCircleProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The activity is its own click listener, and onClick handles only the toolbar back button
 * registered in onCreate.
 */
public class TGUserInfoActivity extends TGBaseActivity implements View.OnClickListener {
    private final static String TAG = "TGUserInfoActivity-";
    public RecyclerView recyclerView;
    public TGMyBaseInfoAdapter mAdapter;
    SmartRefreshLayout refreshLayout_my;
    private RelativeLayout progress_bg_view;
    private TGCircleProgressView progress_view;
    /**
     * Key made of TAG plus the creation time in milliseconds; it names the completion listener
     * registered with TGActivityBlockManager and is passed to the gesture lock screen as the
     * "lastActivityKey" extra, so that screen can report back to this instance.
     */
    private String mCompleteKey = TAG + new Date().getTime();
    private TGUserModel userModel;
    /**
     * The adapter is built over this same list object in setupUI, so clearing and refilling it in
     * place, then calling notifyDataSetChanged, updates the rows without making a new adapter.
     */
    public List<TGBaseItem<TGUserModel>> datas = new ArrayList<>();
    /**
     * Set to 0 or 6 by the tap handler before the picker opens and read again by cropPicture,
     * startUploadItems and requestUpdateUserHeader; 6 means the header background picture, any
     * other value the head thumbnail.
     */
    private Integer currentPictureSelectedModel = 0;
    private ACache aCache;
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    /**
     * Rebuilds every row in a fixed order, each a new TGBaseItem holding the same model; with the
     * optional type 10 row the list has 14 rows, without it 13. Old items, and any invite code
     * attached to the type 12 row through setExtraObj, are dropped, so after a rebuild that row
     * fetches the code again when tapped.
     */
    public void setUserModel(TGUserModel userModel) {
        this.userModel = userModel;
        this.datas.clear();
        datas.add(new TGBaseItem(0, userModel));

        datas.add(new TGBaseItem(1, userModel));

        datas.add(new TGBaseItem(2, userModel));

        datas.add(new TGBaseItem(3, userModel));

        datas.add(new TGBaseItem(4, userModel));

        datas.add(new TGBaseItem(5, userModel));
        datas.add(new TGBaseItem(12, userModel));

        datas.add(new TGBaseItem(60, userModel));

        datas.add(new TGBaseItem(6, userModel));

        datas.add(new TGBaseItem(9, userModel));



        datas.add(new TGBaseItem(20, userModel));

        datas.add(new TGBaseItem(25, userModel));

        // The type 10 row (account deletion) only exists for users logged in by email or phone,
        // which matches the check requestDeleteAccount makes.
        if (TGUserManager.share().isLoginByEmailOrPhone()) {
            datas.add(new TGBaseItem(10, userModel));
        }





        datas.add(new TGBaseItem(11, userModel));


        // On the first call from onCreate the adapter does not exist yet, since setupUI creates it
        // afterwards.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * setUserModel runs before setupUI so the adapter starts over a filled list, and aCache is set
     * here because the type 9 tap reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_userinfo);

        recyclerView = findViewById(R.id.recyclerview_my);
        progress_bg_view = findViewById(R.id.progress_bg_view);
        progress_view = findViewById(R.id.progress_view);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);

        refreshLayout_my = (SmartRefreshLayout) findViewById(R.id.refreshLayout_my);

        // Enlarges the back button's tap area by 20 through UIHelper, making the small icon easier
        // to hit.
        UIHelper.expendTouchArea(toolbar_back,20);

        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setText("编辑信息");
        aCache = ACache.get(this);

        setUserModel(TGUserManager.share().getUserModel());
        setupUI();
        toolbar_back.setOnClickListener(this);



    }

    /**
     * Rebuilds the rows from whatever model TGUserManager holds on each return to this screen,
     * such as after one of the editor screens it starts has closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUserModel(TGUserManager.share().getUserModel());
    }

    /**
     * Sets up the list, its layout manager, the adapter with the row tap dispatcher, and
     * pull-to-refresh.
     */
    public void setupUI() {

        Log.d(TAG, "setupUI: ");


        // Only pull-to-refresh is used; the list has no further pages to load.
        refreshLayout_my.setEnableLoadMore(false);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        mAdapter = new TGMyBaseInfoAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGMyBaseInfoAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view,  int pos) {
                // pos indexes datas directly, so row positions follow the order built in
                // setUserModel.
                TGBaseItem data = datas.get(pos);
                // Types without a case here, such as 4, do nothing when tapped.
                Integer type = data.getType();

                switch (type) {
                    case 0: {
                        // Records that the head thumbnail is being changed: later steps use a 1:1
                        // crop, the thumbnail subtype and the jsonHeadResouce field.
                        currentPictureSelectedModel = 0;
                        showPhotoPickerUI();
                        break;
                    }

                    case 1: {
                        Intent intent = new Intent(TGUserInfoActivity.this, TGUserEditorUserNameActivity.class);

                        startActivity(intent);
                        break;
                    }

                    case 2: {
                        Intent intent = new Intent(TGUserInfoActivity.this, TGUserEditorSexActivity.class);

                        startActivity(intent);
                        break;
                    }

                    case 3: {
                        Intent intent = new Intent(TGUserInfoActivity.this, TGUserEditorProfileActivity.class);

                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        // Records that the header background is being changed: later steps use a
                        // 4:3 crop, the background subtype and the jsonHeadBgResouce field.
                        currentPictureSelectedModel = 6;
                        showPhotoPickerUI();
                        break;
                    }
                    case 9: {
                        // A non-empty binary cached under "GesturePassword" means a gesture is
                        // already set, so the modify screen opens; otherwise the set-up screen
                        // does.
                        byte[] gesture = aCache.getAsBinary("GesturePassword");
                        Intent intent = null;
                        if ((gesture != null && gesture.length > 0)) {
                            intent = new Intent(TGUserInfoActivity.this, TGGestureLockModifyActivity.class);
                        } else {
                            intent = new Intent(TGUserInfoActivity.this, TGGestureLockActivity.class);
                        }
                        intent.putExtra("lastActivityKey", mCompleteKey);
                        // The listener is registered before the screen starts; its result object
                        // is cast to Boolean and true refreshes the rows. It removes itself in
                        // either case, so it fires at most once per tap.
                        TGActivityBlockManager.share().addNoti(mCompleteKey, new TGActivityBlockManager.OnCompleteListener() {
                            @Override
                            public void onComplete(int result, Object obj) {
                                Boolean isResult = (Boolean) obj;
                                if (isResult) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                TGActivityBlockManager.share().removeNoti(mCompleteKey);
                            }
                        });
                        startActivity(intent);
                        break;
                    }

                    case 10: {
                        // Deletion only starts from the positive button; the negative button has
                        // no listener and just closes the dialog.
                        new AlertDialog.Builder(TGUserInfoActivity.this)
                                .setTitle(R.string.Are_you_sure_delete_your_account)
                                .setMessage(R.string.All_your_property_in_this_app_will_be_removed)
                                .setIcon(R.mipmap.yeast_jun_logo)
                                .setPositiveButton(getString(R.string.Sure), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di,
                                                        int i) {
                                        requestDeleteAccount();
                                    }
                                })
                                .setNegativeButton(getString(R.string.Cancel), null).create().show();
                        break;
                    }

                    case 11: {
                        // The same row works both ways: a user logged in by email or phone is
                        // switched to a visitor login, anyone else is sent to the email login
                        // screen.
                        if (TGUserManager.share().isLoginByEmailOrPhone()) {
                            requestVistoryLogin();
                        } else {
                            Intent intent = new Intent(TGUserInfoActivity.this, TGEmailLoginActivity.class);
                            startActivity(intent);
                        }

                        break;
                    }

                    case 12: {
                        // The first tap fetches the code and stores it on this row's item; once
                        // stored, a tap copies the code to the clipboard as plain text instead.
                        if (data.getExtraObj() == null) {
                            requestInviteCode();
                        } else {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Label", String.valueOf(((TGInviteCodeModel) data.getExtraObj()).getCode()));
                            clipboard.setPrimaryClip(clip);
                        }

                        break;
                    }

                    // MARK: 关于我们
                    case 20: {
                        Intent intent = new Intent(TGUserInfoActivity.this, TGUserAboutUsActivity.class);
                        startActivity(intent);
                        break;
                    }

                    // MARK: 去评分
                    case 25: {
                        // The store page URL depends on Constant.kReleasePlatformType, with two
                        // known platform types and a fallback for any other, and is opened through
                        // ACTION_VIEW.
                        String url = "";
                        if (Constant.kReleasePlatformType == Constant.ReleasePlatformTypeXiaoMi) {
                            url = "https://app.xiaomi.com/details?id=com.welbeno.yeastjun";
                        } else if (Constant.kReleasePlatformType == Constant.ReleasePlatformTypeGooglePlay) {
                            url = "https://play.google.com/store/apps/details?id=com.welbeno.yeastjun";
                        } else {
                            url = "https://pgyer.com/CCG9";
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        break;
                    }

                    // 我的收益
                    case 5: {
                        Intent intent = new Intent(TGUserInfoActivity.this, TGWalletActivity.class);
                        startActivity(intent);
                        break;
                    }

                    // VIP会员
                    case 60: {
                        Intent intent = new Intent(TGUserInfoActivity.this, TGMemberGoodsListActivity.class);
                        startActivity(intent);
                        break;
                    }


                }

            }
        });
        recyclerView.setAdapter(mAdapter);

        // Pull-to-refresh resets pageNumber, a field inherited from TGBaseActivity, to 1 before
        // reloading.
        refreshLayout_my.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 1;
                loadDatas();
            }
        });

    }







    /**
     * Shows the locally stored model at once and ends the refresh spinner through updateUI, then
     * asks the server for a newer copy, which rebuilds the rows again when it arrives.
     */
    public void loadDatas() {

        setUserModel(TGUserManager.share().getUserModel());
        updateUI(true, true);
        requestUserDetail();


    }

    public void requestUserDetail() {
        // Nothing is fetched without a login; the spinner has already been finished by loadDatas,
        // so returning here leaves no pending refresh.
        if (!TGUserManager.share().isLogin()) {
            return;
        }
        Map<String, Object> params = new HashMap();
        // The request always carries sex "0" next to the session key.
        params.put("sex", "0");
        String loginKey = TGUserManager.share().getSessionkey();
        params.put("sessionkey", loginKey);
        String urlPath = "user/getUserInfoDetail.do";


        Http.post2(
                urlPath, null, params, TGUserModel.class,
                true, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {

                // A failed fetch is only logged, and the rows keep showing the local model.
                Log.i(TAG, "onFailure: msg=" + msg);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {

                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    return;
                }

                TGUserModel userModel = (TGUserModel) obj;
                Log.d(TAG, "onResponse: memebership=" + userModel.getUserExt().getMemebership());
                // loginOut runs before saveUserToSql, so whatever reset loginOut performs on the
                // stored user comes before the fetched model is saved.
                TGUserManager.share().loginOut();
                TGUserManager.share().saveUserToSql(userModel);
                // Row changes must run on the UI thread, and this callback is not assumed to be on
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUserModel(userModel);
                    }
                });


                // updateUI posts its own runnable, so it can be called straight from this
                // callback.
                updateUI(true, true);
            }
        }


        );

    }

    /**
     * The refresh spinner is finished as a success whatever isSuccess says; only with isSuccess
     * the adapter is notified, and isNoMoreData then marks that there is nothing more to load.
     * Every caller in this class passes true for both.
     */
    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout_my.finishRefresh(true);
                if (!isSuccess) {
                    return;
                }
                mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    refreshLayout_my.finishLoadMoreWithNoMoreData();
                }
            }
        });

    }

    /**
     * Applies the same email or phone login rule as the type 10 row; other users get a toast and
     * no request. The loading dialog is closed in both callbacks, on the UI thread.
     */
    public void requestDeleteAccount() {
        if (!TGUserManager.share().isLoginByEmailOrPhone()) {
            Toast.makeText(this, "isn't email login.!", Toast.LENGTH_SHORT).show();
            return;
        }


        Log.i(TAG, "requestDeleteAccount: ");

        Map<String, Object> params = new HashMap<>();
        String sessionkey = TGUserManager.share().getSessionkey();
        params.put("sessionkey", sessionkey);
        UIHelper.share().showLoadingDialog(TGUserInfoActivity.this, getString(R.string.Loading));
        Http.post2(
                "user/delete.do", null, params, TGUserModel.class, true, new HttpCallBack() {

                    @Override
                    public void onFailure(Call call, IOException e, String msg, Integer code) {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {

                                              UIHelper.share().dismissLoadingDialog(TGUserInfoActivity.this);
                                              showFailtureUI("获取失败、请检查网络.");
                                          }
                                      }
                        );

                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGUserInfoActivity.this);
                                // Code 0 means success: the local user is logged out, the rows are
                                // refreshed, and a visitor login follows, which rebuilds the rows
                                // from its returned model. Any other code only shows a toast and
                                // leaves the account state as it was.
                                if (code == 0) {
                                    TGUserManager.share().loginOut();
                                    mAdapter.notifyDataSetChanged();
                                    requestVistoryLogin();
                                } else {
                                    Toast.makeText(TGUserInfoActivity.this, "Delete failture!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Used by the logout row and after account deletion; it swaps the session for a visitor login
     * through TGUserManager and rebuilds the rows from the returned model.
     */
    public void requestVistoryLogin() {
        UIHelper.share().showLoadingDialog(this, getString(R.string.Loading));
        TGUserManager.share().requestVistoryLogin(new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String res, Integer code) {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {

                                              UIHelper.share().dismissLoadingDialog(TGUserInfoActivity.this);
                                              showFailtureUI("获取失败、请检查网络.");
                                          }
                                      }
                        );
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String res, Integer code) throws IOException {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGUserInfoActivity.this);
                                // A null model closes the dialog only, leaving the rows as they
                                // were.
                                if (obj == null) {
                                    Log.d(TAG, "obj is null!! ");
                                    return;
                                }
                                // TGUserManager has stored the user and sent the broadcast already.
                                TGUserModel userModel = (TGUserModel) obj;
                                setUserModel(userModel);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Fetches an invite code for a user logged in by email or phone and attaches it to the type 12
     * row, whose next tap then copies it.
     */
    public void requestInviteCode() {

        if (!TGUserManager.share().isLoginByEmailOrPhone()) {
            Toast.makeText(this, "please email login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The session key is the only parameter sent.
        Map<String, Object> params = new HashMap();
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        String urlPath = "inviteCode/fetch.do";


        UIHelper.share().showLoadingDialog(TGUserInfoActivity.this, getString(R.string.Loading));
        Http.post2(
                urlPath, null, params, TGInviteCodeModel.class,
                false, new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String msg, Integer code) {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {

                                              UIHelper.share().dismissLoadingDialog(TGUserInfoActivity.this);
                                              showFailtureUI("获取失败、请检查网络.");
                                          }
                                      }
                        );
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                UIHelper.share().dismissLoadingDialog(TGUserInfoActivity.this);
                                if (obj == null) {
                                    Log.d(TAG, "obj is null!! ");
                                    Toast.makeText(TGUserInfoActivity.this, "obj is null!!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                TGInviteCodeModel tmpModel = (TGInviteCodeModel) obj;
                                // setUserModel always adds a type 12 row, so the search finds one
                                // once the list has been built.
                                TGBaseItem<TGUserModel> item = fetchInviteCodeModel();
                                item.setExtraObj(tmpModel);
                                // updateUI notifies the adapter so the row can show the attached
                                // code.
                                updateUI(true, true);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Linear scan returning the first item of type 12, or null when the list holds none.
     */
    public TGBaseItem<TGUserModel> fetchInviteCodeModel() {

        for (TGBaseItem<TGUserModel> item : this.datas) {
            if (item.type == 12) {
                return item;
            }
        }
        return null;
    }

    /**
     * Opens the image picker for a single picture, with a camera tile, four columns and images
     * only, GIFs excluded; the chosen picture goes on to cropPicture.
     */
    public void showPhotoPickerUI() {
        ImagePicker.withCrop(new RedBookPresenter())
                .setMaxCount(1)
                .showCamera(true)
                .setColumnCount(4)
                .mimeTypes(MimeType.ofImage())    // 显示类型
                .filterMimeTypes(MimeType.GIF)
                .assignGapState(false)
                .setFirstImageItem(null)
                .setFirstImageItemSize(1, 1)
                .setVideoSinglePick(true)
                .setMaxVideoDuration(1200000L)
                .setMinVideoDuration(60000L)
                .pick(this, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {

                        // Logs the path of every returned item before the empty check.
                        for (ImageItem item : items) {
                            Log.d(TAG, "onImagePickComplete: path=" + item.getCropUrl());
                        }
                        // An empty result shows a toast and stops before any crop.
                        if (items.size() ==0) {
                            Toast.makeText(TGUserInfoActivity.this, "至少选择一个", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only the first item is used, in line with the maximum count of 1.
                        ImageItem item = items.get(0);
                        cropPicture(item);


                    }
                });
    }

    /**
     * Crops the picked picture again with a ratio taken from currentPictureSelectedModel: 4:3 for
     * the background (6), 1:1 otherwise. The crop is rectangular, uses a margin of 100, has a
     * transparent gap color and is not saved in DCIM; the first cropped item goes to
     * startUploadItems.
     */
    public void cropPicture(ImageItem item) {



        CropConfig cropConfig = new CropConfig();
        // Passes the item's crop restore info on to the crop screen.
        cropConfig.setCropRestoreInfo(item.getCropRestoreInfo());
        if (currentPictureSelectedModel == 6) {
            cropConfig.setCropRatio(4, 3);
        } else {
            cropConfig.setCropRatio(1, 1);
        }
        cropConfig.setCropRectMargin(100);
        cropConfig.saveInDCIM(false);
        cropConfig.setCircle(false);
        cropConfig.setCropGapBackgroundColor(Color.TRANSPARENT);

        String srcPath = item.getCropUrl();
        ImagePicker.crop(this, new RedBookPresenter(), cropConfig, srcPath, new OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(ArrayList<ImageItem> items) {
                Log.d(TAG, "onImagePickComplete: 裁剪完成");
                // An empty crop result shows a toast and nothing is uploaded.
                if (items.size() ==0) {
                    Toast.makeText(TGUserInfoActivity.this, "至少选择一个", Toast.LENGTH_LONG).show();
                    return;
                }
                ImageItem item = items.get(0);
                startUploadItems(item);
            }
        });
    }

    /**
     * Shows the progress overlay, empties the shared upload manager, installs a status listener,
     * queues one item built from the cropped picture and starts the upload.
     */
    public void startUploadItems(ImageItem item) {

        progress_bg_view.setVisibility(View.VISIBLE);
        TGUploadManager manager = TGUploadManager.getInstance();
        // The listener later reads datas.get(0), which relies on this new item being the only one
        // queued on the shared manager.
        manager.cleanAndCancelAllUpload();
        manager.setmStatusListener(new TGUploadManager.OnStatusChangeListener() {
            @Override
            public void onStatus(int status, float progress, int index) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // status 3: upload finished
                        if (status == 3) {
                            progress_bg_view.setVisibility(View.GONE);
                            // The finished item at index 0 is the one this method queued, and it
                            // is sent to the server as the new picture.
                            TGUploadItem item = TGUploadManager.getInstance().datas.get(0);
                            requestUpdateUserHeader(item);

                        } else {
                            // Scales progress by 100 and truncates, so a progress of 0.425 shows
                            // as 42.
                            int progressNum = (int) (progress * 100);
                            progress_view.SetCurrent(progressNum);
                        }
                    }
                });


            }
        });
        TGUploadItem uploadItem = new TGUploadItem();
        // Marks the file as local, not a network resource.
        uploadItem.setNetworkResouce(false);
        uploadItem.setHeight(item.height);
        uploadItem.setWidth(item.width);
        uploadItem.setSortIndex(0);
        uploadItem.setFileType(TGResource.FileTypePicture);
        // The subtype tells apart a background picture (6) from a head thumbnail (anything else).
        if (currentPictureSelectedModel == 6) {
            uploadItem.setSubType(TGResource.SubTypeUserHeadBackground);
        } else {
            uploadItem.setSubType(TGResource.SubTypeUserHeadThumbnail);
        }

        uploadItem.setMimeType(item.getMimeType());
        // The cropped file's path is the upload source.
        uploadItem.setUrlPath(item.getCropUrl());

        manager.addItem(uploadItem);
        manager.start();
    }

    /**
     * Serializes the uploaded item to JSON and sends it under jsonHeadBgResouce for the background
     * (6) or jsonHeadResouce otherwise. The returned model is saved locally, together with its ext
     * and any background resource, and the rows are rebuilt from it.
     */
    public void requestUpdateUserHeader(TGUploadItem uploadItem) {
        String jsonString = Utils.objectToJson(uploadItem, TGUploadItem.class);

        Map<String,Object> params = new HashMap<>();
        String loginKey = TGUserManager.share().getSessionkey();
        params.put("sessionkey", loginKey);
        if (currentPictureSelectedModel == 6) {
            params.put("jsonHeadBgResouce", jsonString);
        } else {
            params.put("jsonHeadResouce", jsonString);
        }
        String urlString = "user/eidtorUserInfo.do";

        Http.post2(
                urlString, null, params, TGUserModel.class,
                false, new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String msg, Integer code) {
                        // The failure message from the callback is shown as it is.
                        showFailtureUI(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {
                        // A null model is only logged; the rows keep the old picture.
                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            return;
                        }
                        TGUserModel models = (TGUserModel) obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A background resource is present only in some responses; it is
                                // stamped with the current user's service id before it is saved.
                                if (models.getHeadBgResource() != null) {
                                    models.getHeadBgResource().setUserId(TGUserManager.share().getUserModel().getServiceId());
                                    models.getHeadBgResource().saveOrUpdate();
                                }

                                models.getUserExt().saveOrUpdate();
                                models.saveOrUpdate();
                                setUserModel(models);
                            }
                        });
                    }
                }
        );
    }


    @Override
    public void onClick(View view) {
        // Only the toolbar back button is registered with this listener, and it closes the screen.
        if (view.getId() == R.id.toolbar_back) {
            TGUserInfoActivity.this.finish();
        }
    }
}
