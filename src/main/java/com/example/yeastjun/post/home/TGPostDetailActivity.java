/*
 * Shows one shared post in detail. The screen has a vertical list of rows built from a
 * TGPostModel, a toolbar with the author, like, collect and comment counters, a bottom sheet of
 * actions, and a button that downloads, unzips and opens the post's attached archive. The model
 * first arrives in the launching intent. Each onResume or post-update broadcast then triggers a
 * pull-to-refresh that fetches it again from sharePost/detail.do, replaces detailModel and redraws
 * the list, counters and download state. Like and collect taps flip their button first and then
 * call the server, and updateUIByModel re-reads the model to confirm or roll back. The download
 * button's label and action follow currentFileStatus, which moves to the Watch state once the
 * unzipped folder is found on disk.
 */
package com.example.yeastjun.post.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.yeastjun.R;
import com.example.yeastjun.TGApplication;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.base.OnOperateBlock;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.base.TGFileBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.util.TGPostDetailAdapter;
import com.example.yeastjun.post.home.util.broadcast.TGPostUpdateBroadcast;
import com.example.yeastjun.post.home.util.views.TGCommentListView;
import com.example.yeastjun.post.release.TGPostUpdateActivity;
import com.example.yeastjun.user.my.TGPostUserOtherActivity;
import com.example.yeastjun.user.my.utils.model.TGInviteCodeModel;
import com.example.yeastjun.utils.AesUtil;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.broadcast.CommentBroadcastReceiver;
import com.example.yeastjun.utils.download.TGDownloadModel;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.file.TGZipUtil;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGCircleProgressView;
import com.example.yeastjun.utils.view.sheet.TGSheetBottomCommon;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click listener for the back, menu, comment, collect, like and download views,
 * all routed through onClick by view id.
 */
public class TGPostDetailActivity extends TGFileBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGPostDetailActivity- ";

    private ImageView backBtn;
    private ImageView toolbar_right;
    
    private ImageView toolBar_headImgView;
    private TextView toolbar_title;
    private TextView download_text;

    private RelativeLayout progress_bg_view;
    private TGCircleProgressView progress_view;
    
    /**
     * Post shown on screen. setDetailModel replaces it after each successful fetch, and the like,
     * collect and comment-count callbacks change it in place before redrawing.
     */
    public TGPostModel detailModel;
    public RefreshLayout mRefreshLayout;
    
    public TGPostDetailAdapter mAdapter;
    /**
     * This same list instance is handed to the adapter in setupUI, so setDetailModel clears and
     * refills it rather than assigning a new list; otherwise the adapter would keep drawing the
     * old rows.
     */
    private List<TGBaseItem<TGPostModel>> datas = new ArrayList<>();
    
    private ImageButton commentImgBtn;
    private TextView commentValueTextView;
    private ImageButton collectedImgBtn;
    private TextView collectedValueTextView;
    private ImageButton likeImgBtn;
    private TextView likeValueTextView;
    private TGCommentListView commentListView;
    
    /**
     * Titles shown in the bottom sheet. updateRightMenuesDatas rebuilds it from scratch before
     * each push to bottom_sheet.
     */
    List<String> rightMenusDatas = new ArrayList<>();
    TGSheetBottomCommon bottom_sheet;
    
    /**
     * Holds one of the four FileStatus constants below. Only setCurrentFileStatus writes it, and
     * the download_text branch of onClick reads it to decide between downloading and opening.
     */
    private int currentFileStatus = FileStatusUnknow;
    public static final int FileStatusUnknow = 0;
    public static final int FileStatusUnPurchased = 1;
    public static final int FileStatusPurchasedUnDownload = 2;
    public static final int FileStatusPurchaseddownloaded = 3;

    /**
     * Filled by a successful requestInviteCode. While it is null, the share-link payload is built
     * without an invitationCode entry.
     */
    TGInviteCodeModel minviteCodeModel = null;
    
    RecyclerView recyclerView;
    
    
    /**
     * Stores the status and relabels the download button to match. A value outside the four
     * constants is stored but leaves the label unchanged. The unpurchased case reads detailModel,
     * so it needs a model set. For example, coinCount 15 passes the text "15" as the format
     * argument of number_of_coin.
     */
    public void setCurrentFileStatus(int fileStatus) {
        currentFileStatus = fileStatus;
        switch (currentFileStatus) {
            case FileStatusUnknow:
                download_text.setText(R.string.Buy_now);
                break;
            case FileStatusUnPurchased:
                download_text.setText(getString(R.string.number_of_coin, String.valueOf(this.detailModel.getCoinCount())));

                break;
            case FileStatusPurchasedUnDownload:
                download_text.setText(R.string.Download);
                break;
            case FileStatusPurchaseddownloaded:
                download_text.setText(R.string.Watch);
                break;
        }
    }
    
    /**
     * Rebuilds the list rows for a new post. It adds three TGBaseItem entries tagged 0, 1 and 3,
     * each wrapping the same model. Clearing first keeps repeated calls (once from onCreate, then
     * on every refresh) from stacking duplicate rows. The rows only appear once the adapter is
     * notified, which updateUI does.
     */
    public void setDetailModel(TGPostModel model) {
        this.detailModel = model;
        this.datas.clear();
        
        TGBaseItem topItem = new TGBaseItem(0, model);
        this.datas.add(topItem);
        
        TGBaseItem titleItem = new TGBaseItem(1, model);
        this.datas.add(titleItem);
        
        TGBaseItem mediaItem = new TGBaseItem(3, model);
        this.datas.add(mediaItem);
        
        // Lets the comment panel share the current post. The guard skips this while the panel view
        // has not been bound.
        if (this.commentListView != null) {
            this.commentListView.postModel = this.detailModel;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_tg_post_post_detail);
        this.backBtn = (ImageView) this.findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(this.backBtn, 20);
        
        this.toolbar_title = (TextView) this.findViewById(R.id.toolbar_title_textview);
        this.toolBar_headImgView = (ImageView) this.findViewById(R.id.toolbar_head_imgview1);
        this.toolbar_right = (ImageView) this.findViewById(R.id.toolbar_right);
        
        
        this.commentImgBtn = (ImageButton) this.findViewById(R.id.pd_comment_imgview);
        collectedImgBtn = (ImageButton) this.findViewById(R.id.pd_collect_imgview);
        likeImgBtn = (ImageButton) this.findViewById(R.id.pd_like_imgview);
        
        this.commentValueTextView = (TextView) this.findViewById(R.id.pd_commentValue_textview);
        collectedValueTextView = (TextView) this.findViewById(R.id.pd_collectValue_textview);
        likeValueTextView = (TextView) this.findViewById(R.id.pd_likeValue_textview);
        
        this.commentListView = (TGCommentListView) this.findViewById(R.id.comment_big_bg);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerview2);
        this.bottom_sheet = (TGSheetBottomCommon) findViewById(R.id.bottom_sheet);
        this.download_text = (TextView) findViewById(R.id.download_text);
        this.progress_bg_view = (RelativeLayout) findViewById(R.id.progress_bg_view);
        this.progress_view = (TGCircleProgressView) findViewById(R.id.progress_view);
        
        this.backBtn.setOnClickListener(this);
        this.toolbar_right.setOnClickListener(this);
        this.commentImgBtn.setOnClickListener(this);
        this.collectedImgBtn.setOnClickListener(this);
        this.likeImgBtn.setOnClickListener(this);
        this.download_text.setOnClickListener(this);
        
        // Tapping the author avatar opens that user's profile page with the post's user object.
        // Without a loaded model it shows a failure message instead.
        this.toolBar_headImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailModel == null) {
                    showFailtureUI("model is nil.!");
                    return;
                }
                
                Intent intent  = new Intent(TGPostDetailActivity.this, TGPostUserOtherActivity.class);
                intent.putExtra("model", detailModel.getUserVo());
                startActivity(intent);
                // Closes the detail page after opening the profile, so going back from the profile
                // does not return here.
                finish();
    
    
            }
        });
        
        // Tapping the comment panel hides it and clears the comment it had selected, so reopening
        // starts with no comment chosen.
        this.commentListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentListView.setVisibility(View.GONE);
                commentListView.currentClickModel = null;
                
            }
        });
        
        this.bottom_sheet.setmOnBgClickListener(new TGSheetBottomCommon.OnBgClickListener() {
            @Override
            public void onClick() {
                bottom_sheet.setVisibility(View.GONE);
            }
        });
        
        // Handles a tapped bottom-sheet title by comparing it against the menu titles that
        // updateRightMenuesDatas adds. Titles that match no branch do nothing.
        this.bottom_sheet.setmOnItemClickListener(new TGSheetBottomCommon.OnItemClickListener() {
            @Override
            public void onItemClick(String title, int position) {
                // The report entry opens the report list for this post and its author. It uses
                // request code 0, so onActivityResult closes this page if that screen returns
                // RESULT_OK.
                if (title == "举报") {
    
                    //举报功能
                    Intent intent = new Intent(TGPostDetailActivity.this, TGReportListActivity.class);
                    intent.putExtra("postId", detailModel.getId());
                    intent.putExtra("authorId",detailModel.getUserVo().getServiceId());
                    startActivityForResult(intent, 0);
                    bottom_sheet.setVisibility(View.GONE);
                    
                } else if (title == "编辑") {
                    // Opens the edit screen with the whole post. This uses the same request code
                    // 0, so a successful edit closes this page.
                    Intent intent = new Intent(TGPostDetailActivity.this, TGPostUpdateActivity.class);
                    intent.putExtra("model", detailModel);
                    startActivityForResult(intent, 0);
                    bottom_sheet.setVisibility(View.GONE);
                } else if (title == "屏蔽用户") {
                    
                    // Asks for confirmation before blocking. The sheet stays visible behind the
                    // dialog.
                    showAlertUI();
                    
                } else if (title.equals("分享二维码")) {
                    // Opens the QR screen for this post. It uses request code 0 like the other
                    // child screens, so a RESULT_OK from it also closes this page.
                    Intent intent = new Intent(TGPostDetailActivity.this, TGPostQRCreateActivity.class);
                    intent.putExtra("model",detailModel);
                    startActivityForResult(intent, 0);
                    
                    bottom_sheet.setVisibility(View.GONE);
                } else if (title == "分享链接") {
                    
                    // Builds the share payload as a map of type, postId and, when available,
                    // invitationCode. The map is then serialised to JSON, AES-encrypted,
                    // URL-encoded, appended to the web share URL and copied to the clipboard.
                    Map tempDic = new HashMap();
                    tempDic.put("type", 120);
                    tempDic.put("postId",detailModel.getId());
                    if (minviteCodeModel != null) {
                        tempDic.put("invitationCode", minviteCodeModel.getCode());
                    }
                    
                    String json = Utils.objectToJson(tempDic, Map.class);
                    // Stops with a toast if serialisation produced nothing, because encrypting an
                    // empty payload would yield a useless link.
                    if (TextUtils.isEmpty(json)) {
                        Log.e(TAG, "onItemClick: json is nil!!");
                        Toast.makeText(TGPostDetailActivity.this, "json is nil!!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    // The encrypted text becomes the encryt query value of the share URL. An empty
                    // result aborts with a toast, just like the JSON check.
                    String encryStr = AesUtil.encrypt(json);
                    
                    if (TextUtils.isEmpty(encryStr)) {
                        Log.e(TAG, "onItemClick: encryStr is nil!!");
                        Toast.makeText(TGPostDetailActivity.this, "encryStr is nil!!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    try {
                        // URL-encoding lets characters in the encrypted text, such as plus, slash
                        // or equals signs, survive as a query parameter value.
                        encryStr = URLEncoder.encode(encryStr, "UTF-8");
                    
                        //web分享链接格式: baseUrl/#/share/post?encryt=加密后的参数
                        String url = Http.getBaseDomainUrl() + "#/share/post?encryt=" + encryStr;
    
                        //复制到剪切板
                        ClipboardManager myClipboard;
                        // Puts the finished URL on the system clipboard as plain text and confirms
                        // with the copied toast.
                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("Label",url);//待复制内容
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(TGPostDetailActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    
                }  else if (title == "取消") {
                    bottom_sheet.setVisibility(View.GONE);
                }
            }
        });
        
        // The launching intent must carry the post under the key TGPostModel, because setupUI
        // reads detailModel straight away.
        TGPostModel mmodel  = (TGPostModel) getIntent().getSerializableExtra("TGPostModel");
        this.setDetailModel(mmodel);
        
        // setupUI must run first. It creates mRefreshLayout, which the post-update receiver
        // registered by monitorEvent calls into.
        this.setupUI();
        this.monitorEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Request code 0 is shared by the report, edit and QR screens. Any of them returning
        // RESULT_OK finishes this page; other results go to the base class.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Triggers the refresh listener, so the post is fetched again each time the page comes to
        // the foreground, including right after onCreate.
        mRefreshLayout.autoRefresh();
        
        this.commentListView.startRefresh();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Stops playback when the page leaves the foreground, so a video does not keep playing
        // behind another screen.
        this.pauseAllVideo();
    }
    
    /**
     * Walks down the adapter, the media view holder, its adapter and the video holder. If any link
     * is still null, no video row has been bound and there is nothing to pause.
     */
    public void pauseAllVideo() {

        if (this.mAdapter == null) {
            Log.d(TAG, "pauseAllViewo: mAdapter is null.!!");
            return;
        }
        if (mAdapter.medialLIstViewHoler == null) {
            Log.d(TAG, "medialLIstViewHoler is null.!!");
            return;
        }
        if (mAdapter.medialLIstViewHoler.mAdapter == null) {
            Log.d(TAG, "medialLIstViewHoler.mAdapter.!!");
            return;
        }
        if (mAdapter.medialLIstViewHoler.mAdapter.exoVideoViewHolder == null) {
            Log.d(TAG, "medialLIstViewHoler.mAdapter.exoVideoViewHolder.!!");
            return;
        }
        
        this.mAdapter.medialLIstViewHoler.mAdapter.exoVideoViewHolder.pausePlay();
    }
    
    /**
     * Same null walk as pauseAllVideo, but after pausing it also shuts the player down.
     */
    public void shutDownAllVideo() {
        
        if (this.mAdapter == null) {
            Log.d(TAG, "pauseAllViewo: mAdapter is null.!!");
            return;
        }
        if (mAdapter.medialLIstViewHoler == null) {
            Log.d(TAG, "medialLIstViewHoler is null.!!");
            return;
        }
        if (mAdapter.medialLIstViewHoler.mAdapter == null) {
            Log.d(TAG, "medialLIstViewHoler.mAdapter.!!");
            return;
        }
        if (mAdapter.medialLIstViewHoler.mAdapter.exoVideoViewHolder == null) {
            Log.d(TAG, "medialLIstViewHoler.mAdapter.exoVideoViewHolder.!!");
            return;
        }
        
        this.mAdapter.medialLIstViewHoler.mAdapter.exoVideoViewHolder.pausePlay();
        this.mAdapter.medialLIstViewHoler.mAdapter.exoVideoViewHolder.shutDown();
    }
    
    /**
     * Runs once from onCreate. It fills the toolbar from the intent's model when the model has a
     * user, wires the vertical list to the shared datas list, and creates the refresh layout whose
     * pull loads the post.
     */
    private void setupUI() {
        
        if (detailModel.getUserVo() != null) {
            this.toolbar_title.setText(detailModel.getUserVo().getUsername());
            String headUrl = detailModel.getUserVo().getHeadUrl();
            Glide.with(this).load(headUrl).placeholder(R.drawable.default_no_net).into(this.toolBar_headImgView);
        }
    
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutmanager);
        // 设置数据
       
        this.mAdapter = new TGPostDetailAdapter(this.datas, this);
        // Tapping a picture in the post opens it in the picture viewer, passing its URL.
        this.mAdapter.setmOnPictureClickLitener(new TGPostDetailAdapter.OnPictureClickLitener() {
            @Override
            public void onItemClick(View view, String imgUrl) {
                Intent intent  = new Intent(TGPostDetailActivity.this, TGPictureLookActivity.class);
                intent.putExtra("url", imgUrl);
                startActivity(intent);
            }
        });
        
        recyclerView.setAdapter(this.mAdapter);
        
        
        this.mRefreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout2);
        // Every pull, and every autoRefresh call from onResume or the post-update broadcast, ends
        // up here and starts loadData.
        this.mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                loadData();
            
            }
        });
    }
    
    /**
     * Redraws after a fetch: it ends the refresh animation, rebinds all rows from datas, refreshes
     * the three counters and rebuilds the menu. Each counter is written only when its value is
     * non-null, so a missing count keeps the previous text.
     */
    public void updateUI() {
        this.mRefreshLayout.finishRefresh(true);
        this.mAdapter.notifyDataSetChanged();
    
        if (this.detailModel.getCommentCount() != null) {
            this.commentValueTextView.setText(String.valueOf(this.detailModel.getCommentCount()));
        }
        
        if (this.detailModel.getCollectedCount() != null) {
            this.collectedValueTextView.setText(String.valueOf(this.detailModel.getCollectedCount()));
        }
    
        if (this.detailModel.getLikeCount() != null) {
            this.likeValueTextView.setText(String.valueOf(this.detailModel.getLikeCount()));
        }
        
        updateRightMenuesDatas();
    }
    
    
    /**
     * Rebuilds the menu before sending the request, so the sheet has entries even if the fetch
     * then fails.
     */
    private void loadData() {
    
        updateRightMenuesDatas();
        this.requestPostDetailData();
    }
    
    
    /**
     * Produces the fixed title order share QR, share link, report, optional edit, block, cancel.
     * Edit is added only when the author's serviceId equals the logged-in user's. For example,
     * author 42 and viewer 42 give six titles; author 42 and viewer 7 give five.
     */
    public void updateRightMenuesDatas() {
        rightMenusDatas.clear();
        rightMenusDatas.add("分享二维码");
        rightMenusDatas.add("分享链接");
        
        rightMenusDatas.add("举报");
        if (detailModel.getUserVo() != null) {
    
            int tempid = detailModel.getUserVo().getServiceId();
            if (tempid == TGUserManager.share().getUserModel().getServiceId()) {
                rightMenusDatas.add("编辑");
            }
        }
    
        rightMenusDatas.add("屏蔽用户");
        rightMenusDatas.add("取消");
    
        bottom_sheet.updateUIBy(rightMenusDatas);
    }
    
    /**
     * Fetches the full post with its id and the session key, parsed as a TGPostModel. The callback
     * switches to the UI thread before touching views.
     */
    private void requestPostDetailData() {
        Map paramsMap = new HashMap();
        paramsMap.put("sharePostId", this.detailModel.getId());
        paramsMap.put("sessionkey", TGUserManager.share().getSessionkey());
        
        Http.post2("sharePost/detail.do", null, paramsMap, TGPostModel.class, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {
                
                // A reply without a parsed object only stops the refresh spinner, and the current
                // model stays on screen.
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.finishRefresh(true);
                        }
                    });
                    return;
                }
               
                TGPostModel model = (TGPostModel) obj;
                // setDetailModel runs on the UI thread, just before updateUI redraws the rows.
                
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDetailModel(model);
                        updateUI();
                        // Runs after updateUI, so it sets like and collect selection from the new
                        // model and puts the download button into the Download state.
                        updateUIByModel();
                        
                        // Must follow updateUIByModel. It can move the button to the Watch state
                        // when the unzipped folder already exists, and calling it before would let
                        // updateUIByModel undo that.
                        fetchDownloadFolder(); //请求成功后读取本地目录查看是否已下载
    
                        // Fetched after every successful load so the share link can carry the
                        // current invitation code.
                        requestInviteCode();
    
                    }
                });
            }
            
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
    
                // On network failure it shows the message and stops the spinner; the model is left
                // untouched.
                showFailtureUI(msg);
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh(true);
                
                    }
                });
                
            }
        });
    }
    
    /**
     * Does nothing for guests. When logged in, it stores the fetched code on the UI thread and
     * leaves any earlier code in place if the reply is empty.
     */
    public void requestInviteCode() {
        if (!TGUserManager.share().isLogin()) {
            return;
        }
        
        Map paramsMap = new HashMap();
        paramsMap.put("sessionkey", TGUserManager.share().getSessionkey());
        Http.post2("inviteCode/fetch.do", null, paramsMap, TGInviteCodeModel.class, false, new HttpCallBack() {
    
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       showFailtureUI("获取失败、请检查网络.");
                    }
                });
               
            }
    
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            return;
                        }
                        minviteCodeModel = (TGInviteCodeModel) obj;
                    }
                });
            }
        });
    }
    
    /**
     * The button has already been flipped in onClick. Here the model changes only on a successful
     * reply. For example, a like at count 5 becomes liked with count 6. An empty reply or a
     * failure calls updateUIByModel, which resets the button from the unchanged model and undoes
     * the tap.
     */
    public void requestChangeLikeState(Boolean isLike) {
        Map paramsMap = new HashMap();
        paramsMap.put("sharePostId", this.detailModel.getId());
        paramsMap.put("sessionkey", TGUserManager.share().getSessionkey());
    
        String path = isLike ? "like/add.do" : "like/delete.do";
        Http.post2(path, null, paramsMap, null, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUIByModel();
                    return;
                }

                if (isLike) {
                    detailModel.setLiked(true);
                    Integer tempc = detailModel.getLikeCount();
                    detailModel.setLikeCount(tempc + 1);
                } else {
                    detailModel.setLiked(false);
                    // Unliking subtracts one but clamps at zero, so a count of 0 stays 0 instead
                    // of becoming -1.
                    Integer ytempc = detailModel.getLikeCount()  - 1;
                    if (ytempc < 0) {
                        ytempc = 0;
                    }
                    detailModel.setLikeCount(ytempc);
                }
                
                updateUIByModel();
            }
    
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
               updateUIByModel();
            }
        });
    }
    
    /**
     * Posts the author's id to the block-list endpoint. An empty reply or a failure shows the
     * server message, and the page stays open.
     */
    public void requestBlockUser(Integer blackUserId) {
        Map paramsMap = new HashMap();
        paramsMap.put("blackUserId", blackUserId);
        paramsMap.put("sessionkey", TGUserManager.share().getSessionkey());
        Http.post2("user/v1/addBlackUser.do", null, paramsMap, null, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    showFailtureUI(msg);
                    return;
                }
    
                // On success it shows a notice that the user is blocked and that data should be
                // refreshed, then closes the page on the UI thread.
                showMessageUI("屏蔽成功、请从新刷新数据、将不再收到他的信息。");
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                
            }
            
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                showFailtureUI(msg);
            }
        });
    }

    /**
     * Copies the model into the toolbar, the like and collect selection and the three counters on
     * the UI thread. The download button is put into the Download state on every call. Like,
     * collect and comment-count callbacks use it to confirm or roll back their changes.
     */
    public void updateUIByModel() {

        // Skips the redraw once the activity is finishing, for example after a block succeeds and
        // finish has been called.
        if (isFinishing()) {
            Log.d(TAG, "updateUIByModel: Activity is finishing, skipping UI update.");
            return; // 如果 Activity 正在结束，跳过 UI 更新
        }

        TGPostDetailActivity that = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (detailModel == null) {
                    Log.d(TAG, "run: detailModel is null.!!");
                    return;
                }

                if (that == null) {
                    Log.d(TAG, "run: this is released.!!");
                    return;
                }

                if (detailModel.getUserVo() != null) {
                    toolbar_title.setText(detailModel.getUserVo().getUsername());
                    String headUrl = detailModel.getUserVo().getHeadUrl();
                    Glide.with(that).load(headUrl).placeholder(R.drawable.default_no_net).into(toolBar_headImgView);
                }

                // Selection follows the model, not the tap, which is how a failed like or collect
                // request reverts the button.
                if (detailModel.getLiked()) {
                    likeImgBtn.setSelected(true);
                } else {
                    likeImgBtn.setSelected(false);
                }

                if (detailModel.getColleted()) {
                    collectedImgBtn.setSelected(true);
                } else {
                    collectedImgBtn.setSelected(false);
                }

                if (detailModel.getLikeCount() != null) {
                    likeValueTextView.setText(String.valueOf(detailModel.getLikeCount()));
                }

                if (detailModel.getCollectedCount() != null) {
                    collectedValueTextView.setText(String.valueOf(detailModel.getCollectedCount()));
                }

                if (detailModel.getCommentCount() != null) {
                    commentValueTextView.setText(String.valueOf(detailModel.getCommentCount()));
                }

                //设置下载按钮状态
                setCurrentFileStatus(FileStatusPurchasedUnDownload);
                
            }
        });
    }
    
    /**
     * Mirrors requestChangeLikeState for collections. The button is already flipped, a success
     * adjusts colleted and the count (clamped at zero when removing), and an empty reply or a
     * failure redraws from the unchanged model.
     */
    public void requestChangeCollectState(Boolean isCollect) {
        Map paramsMap = new HashMap();
        paramsMap.put("sharePostId", this.detailModel.getId());
        paramsMap.put("sessionkey", TGUserManager.share().getSessionkey());
        
        Http.post2(isCollect ? "collection/add2.do" : "collection/sharepostDelete.do", null, paramsMap, null, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUIByModel();
                    return;
                }
            
                if (isCollect) {
                    detailModel.setColleted(true);
                    Integer tempc = detailModel.getCollectedCount();
                    detailModel.setCollectedCount(tempc + 1);
                } else {
                    detailModel.setColleted(false);
    
                    Integer ytempc = detailModel.getCollectedCount() - 1;
                    if (ytempc < 0) {
                        ytempc = 0;
                    }
                    detailModel.setCollectedCount(ytempc);
                }
            
                updateUIByModel();
            }
        
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
            
                updateUIByModel();
            }
        });
    }
    
    private CommentBroadcastReceiver mReceiver;
    /**
     * Listens for the CommentBroadcastReceiver action and copies its comentCount extra into the
     * model. If the extra is missing, the count becomes 0. Then it also registers the post-update
     * listener. Both receivers are released in onDestroy.
     */
    public void monitorEvent() {
        this.mReceiver = new CommentBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CommentBroadcastReceiver");
        mReceiver.setmOnMessageListener(new CommentBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent1) {
                int msg = intent1.getIntExtra("comentCount", 0);
                if (detailModel != null) {
                    detailModel.setCommentCount(msg);
                    updateUIByModel();
                }
    
                Log.d(TAG, "onReceive: " + msg);
            }
        });
        // Registered with RECEIVER_EXPORTED, the flag newer Android versions require at runtime
        // registration.
        registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);

        monitorPostUpdateEvent();
    }
    
    TGPostUpdateBroadcast mUpdateReceiver;
    /**
     * A TGPostUpdateBroadcast action starts a refresh, so an edited post is fetched again and
     * shown.
     */
    public void monitorPostUpdateEvent() {
        this.mUpdateReceiver = new TGPostUpdateBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TGPostUpdateBroadcast");
        mUpdateReceiver.setmOnMessageListener(new TGPostUpdateBroadcast.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent1) {
                Log.d(TAG, "onReceive: ");
                
                mRefreshLayout.autoRefresh();
            }
        });
        registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_EXPORTED);
    }
    
    /**
     * Clearing the field after unregistering makes later calls do nothing, instead of
     * unregistering the same receiver twice.
     */
    public void shutDownBroadcast() {
        if (this.mUpdateReceiver != null) {
            this.unregisterReceiver(this.mUpdateReceiver);
            this.mUpdateReceiver = null;
        }
    }
    
    /**
     * Confirmation dialog for blocking. Only the positive button sends the request, using the
     * author's serviceId.
     */
    public void showAlertUI() {
        new AlertDialog.Builder(this).setTitle(R.string.Block_this_user).setMessage(R.string.You_will_not_receive_information_from_this_user).setIcon(R.mipmap.yeast_jun_logo).setPositiveButton(R.string.Sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
    
                requestBlockUser(detailModel.getUserVo().getServiceId());
            }
        }).create().show();
    }
    
    @Override
    public void onClick(View view) {
        // Dispatches by view id. The back button finishes the page, the menu button shows the
        // sheet, the comment icon shows the comment panel, collect and like toggle their state,
        // and the download text runs the purchase/download/open flow.
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_right: {
                // The menu needs the author, because the edit and block entries use its serviceId.
                // Without it, the tap asks the user to wait.
                if (this.detailModel.getUserVo() == null) {
                    Toast.makeText(this, "Please wait for loading to complete!", Toast.LENGTH_SHORT).show();
                    return;
                }
    
                bottom_sheet.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.pd_comment_imgview:
                Log.d(TAG, "onClick: comment");
                commentListView.setVisibility(View.VISIBLE);
                break;
            case R.id.pd_collect_imgview: {
                // Flips the button at once as the expected new state, then lets
                // requestChangeCollectState confirm it or roll it back.
                Boolean isCollected = !(this.collectedImgBtn.isSelected());
                this.collectedImgBtn.setSelected(isCollected);
                requestChangeCollectState(isCollected);
            }
            break;
            case R.id.pd_like_imgview:{
                Boolean isLike = !(this.likeImgBtn.isSelected());
                this.likeImgBtn.setSelected(isLike);
                requestChangeLikeState(isLike);
            }
            break;
            case R.id.download_text:
                // Downloading and opening need a logged-in user, so guests only get a toast.
                if (!TGUserManager.share().isLogin()) {
                    Toast.makeText(this, R.string.please_log_in_first, Toast.LENGTH_SHORT).show();
                    return;
                }
    
                // Converts free bytes to GiB by dividing by 1073741824. For example, 104857600
                // free bytes give about 0.098, which is below 0.2, so the tap is refused. Refusal
                // happens below about 214.7 million bytes.
                double sm = TGFileUtil.fetchAvailableInternalSize();
                float remainGB = (float) (sm / (1024 * 1024 * 1024));
                if (remainGB < 0.2) {
                    Toast.makeText(TGPostDetailActivity.this, getString(R.string.Insufficient_internal_storage), Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.i(TAG, "onClick: remainGB=" + remainGB);
                
                // In the Watch state it opens the known folder. If no folder has been found, it
                // sets the auto-show flag and goes to the tab bar screen. In the Download state it
                // starts the download. The unknown and unpurchased states do nothing here.
                if (this.currentFileStatus == FileStatusPurchaseddownloaded) {
                    
                    if (this.currentFolder != null) {
                        handFolderClick(currentFolder);
                       
                    } else {
                        Constant.isNeedAutoShowProduct = true;
                        Intent intent = new Intent(this, TGTabBarActivity.class);
                        startActivity(intent);
                    }
                } else if (this.currentFileStatus == FileStatusPurchasedUnDownload) {
                    this.gotoDownloadResource();
                }
                break;
        }
    }
    
    Date lastClickDate = null;
    /**
     * Picks the post's downloadable attachment, saves it under the repository directory and tracks
     * progress on the UI thread. On completion it unzips the file through gotoDecompressFile.
     */
    public void gotoDownloadResource() {
        //2秒内的重复点击不处理
        Date tdate  = new Date();
        // Taps too close together are dropped: a tap is ignored when fetchIntervalBetween returns
        // less than 2000. lastClickDate moves only on an accepted tap, so tapping at intervals of
        // 0, 1500 and 2100 accepts the first and third taps.
        if (this.lastClickDate != null) {
            long interval = DateUtil.fetchIntervalBetween(this.lastClickDate, tdate);
            if (interval < 2000) {
                Log.i(TAG, "gotoDownloadResource: cancel click.!!");
                return;
            }
        }
        this.lastClickDate = tdate;
        
        TGResource resouce = null;
        // The first resource whose subtype equals SubTypeCanDownlaodAttachementForPost is used;
        // other resources are skipped.
        for (TGResource tempResouce: this.detailModel.getDownlaodResources()) {
            if (tempResouce.getSubType().intValue() == TGResource.SubTypeCanDownlaodAttachementForPost) {
                resouce = tempResouce;
                break;
            }
        }
        
        if (resouce == null) {
            Toast.makeText(this, "Not find zip resource!", Toast.LENGTH_SHORT).show();
            return;
        }
      
        TGDownloadModel temp =  TGDownloadModel.createBy(resouce);
        temp.setNetResource(true);
        // The saved name is taken from the resource's file path. When the download model has no
        // path, the current time in milliseconds plus .zip is used instead.
        String nameSuffix = (new Date().getTime()) + ".zip";
        if (temp.getFilepath() != null) {
            nameSuffix = TGFileUtil.fetchNameAndSuffix(temp.getFilepath());
        }
        
        File destinationfFilePath = new File(TGFileManager.share().fetchRepositoryFile(), nameSuffix);
        temp.setNeedSaveToFile(destinationfFilePath);
        temp.setmOnProgressListener(new TGDownloadModel.OnProgressListener() {
            @Override
            public void onProgress(int status, int progress) {
                
                TGPostDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 40 hides the overlay and starts unzipping. Status 30 hides it,
                        // shows the download-failed toast and resets the button to Download.
                        // Status 20 shows the overlay if needed and sets the ring to the given
                        // progress. Status 10 shows the overlay. Other values are ignored.
                        switch (status) {
                            case 40:
    
                                progress_bg_view.setVisibility(View.GONE);
    
                                //下载完成、执行zip文件解压动作
                                gotoDecompressFile(temp);
                                break;
                            case 30:
                                progress_bg_view.setVisibility(View.GONE);
                                Toast.makeText(TGPostDetailActivity.this,getString(R.string.download_failed),Toast.LENGTH_SHORT).show();;
                                setCurrentFileStatus(FileStatusPurchasedUnDownload);
                                break;

                            case 20:
                                if (progress_bg_view.getVisibility() != View.VISIBLE) {
                                    progress_bg_view.setVisibility(View.VISIBLE);
                                }

                                int curprogress = progress;
                                Log.i(TAG, "onProgress: " + curprogress);
                                progress_view.SetCurrent(curprogress);
                                break;

                            case 10:
                                progress_bg_view.setVisibility(View.VISIBLE);
                                break;
                        }
                        
                    }
                });
            }
        });
        temp.startDownload();
    }
    
    /**
     * Unzips the downloaded archive. On code 1 it deletes the zip, switches to the Watch state,
     * broadcasts a file update and looks up the new folder. On code -1 it shows the error and goes
     * back to Download. Other codes change nothing.
     */
    public void gotoDecompressFile(TGDownloadModel model) {
        
        // Without a local path there is nothing to unzip, so it hides the overlay and returns to
        // the Download state.
        if (TextUtils.isEmpty(model.getDownloadLocalFilePath())) {
            this.progress_bg_view.setVisibility(View.GONE);
            Toast.makeText(this, "Not find download file.!!", Toast.LENGTH_SHORT).show();
            this.setCurrentFileStatus(FileStatusPurchasedUnDownload);
            return;
        }
        
        //压缩文件
        File zipFile = new File(model.getDownloadLocalFilePath());
        TGPostDetailActivity tempActivity = this;
        TGZipUtil.decompressZip(this, zipFile, new OnOperateBlock() {
            @Override
            public void onOperate(int code, Object obj, String err, int index) {

                if (code == 1) {
                    Log.i(TAG, "onOperate: 解压成功");
                    //删除zip文件、将状态改成可看
                    
                    zipFile.delete();
                    setCurrentFileStatus(FileStatusPurchaseddownloaded);

                    //分发消息、刷新个人文件
                    Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
                    // Tells listeners of TGFileUpdateBroadcastReceiver, through the application
                    // context, to reload their file lists.
                    intent.putExtra("type", 40);
                    TGApplication.getContext().sendBroadcast(intent);
                    
                    //查找本地解压后的文件夹
                    fetchDownloadFolder();
                } else if (code == -1) {
                    Log.i(TAG, "onOperate: 解压失败:" + err);
                    Toast.makeText(tempActivity, "decompress failture=" + err, Toast.LENGTH_SHORT).show();
                    setCurrentFileStatus(FileStatusPurchasedUnDownload);
                }
            }
        });
    }

    //文件路径地址
    private TGFolderModel currentFolder;

    //去查找文件、判断是否存在
    public void fetchDownloadFolder() {

        // Looks for the unzipped folder of the post's attachment. The folder is keyed by the part
        // of the attachment file name before the last _0_. When it exists, the state becomes Watch
        // and currentFolder is kept for the next tap.
        TGResource resouce = null;
        for (TGResource tempResouce: this.detailModel.getDownlaodResources()) {
            if (tempResouce.getSubType().intValue() == TGResource.SubTypeCanDownlaodAttachementForPost) {
                resouce = tempResouce;
                break;
            }
        }

        if (resouce == null) {
            Log.i(TAG, "fetchDownloadFolder: Not find zip resource!");
            return;
        }

        String nameSuffix  = TGFileUtil.fetchNameAndSuffix(resouce.getFilepath());
        // Names without _0_ cannot yield a folder key, so the lookup is skipped and the status
        // stays unchanged.
        if (!nameSuffix.contains("_0_")) {
            Log.i(TAG, "fetchDownloadFolder: Not find _0_ !!");
            return;
        }

        // The key is the text before the last _0_. For example, demo_0_5.zip gives demo, and
        // a_0_b_0_c.zip gives a_0_b.
        String locaFileName = nameSuffix.substring(0, nameSuffix.lastIndexOf("_0_"));
       
        TGFileManager.share().jugementDirectoryIsEixstBy(locaFileName, new TGFileManager.OnPrductSearchUniqueIdListener() {
            @Override
            public void onFinished(boolean isExist, TGFolderModel folderModel) {
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a positive result changes state. A missing folder leaves the
                        // Download state set by updateUIByModel.
                        if (isExist) {
                            setCurrentFileStatus(FileStatusPurchaseddownloaded);
                            currentFolder = folderModel;
                        }
                    }
                });
            }
        });

    }
    
    
    @Override
    protected void onDestroy() {
        // Releases both receivers registered by monitorEvent, the comment receiver directly and
        // the post-update receiver through shutDownBroadcast.
        super.onDestroy();
        this.unregisterReceiver(this.mReceiver);
        this.shutDownBroadcast();
    }
}
