/*
 * Lists comment notifications in pages of 20 with pull-to-refresh and load-more, and opens the
 * related post when a row is tapped. onResume starts a refresh, which resets pageNumber to 1 and
 * calls requestData. Each successful response replaces or extends datas on the UI thread, advances
 * pageNumber and calls updateUI to end the refresh or load animation. A tap also sends a separate
 * request that marks that notification as read, and the result of that request does not change the
 * list.
 */
package com.example.yeastjun.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.message.utils.TGMCommentListAdapter;
import com.example.yeastjun.message.utils.model.TGNotificationModel;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGMCommentListActivity extends TGBaseActivity implements View.OnClickListener{

    private static final String TAG = "TGMCommentListActivity- ";

    ImageView toolbar_back;
    TextView toolbar_title_textview;

    RecyclerView recyclerview;
    TGMCommentListAdapter mAdapter;
    public RefreshLayout mRefreshLayout;


    List<TGNotificationModel> datas = new ArrayList<>();
    /**
     * The next page to request, counting from 1; refresh resets it and each successful response
     * increments it.
     */
    public Integer pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tgmessage_comment_list);

        toolbar_back = (ImageView)findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);

        toolbar_title_textview = (TextView)findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setText("评论消息");

        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        mRefreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);

        // setupUI uses recyclerview and mRefreshLayout, so both views must be found before it
        // runs.
        initData();
        setupUI();
        toolbar_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the list is reloaded from page 1 each time, for
        // example after coming back from a post detail.
        mRefreshLayout.autoRefresh();
    }

    public void initData() {

    }

    private void setupUI() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);

        mAdapter = new TGMCommentListAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGMCommentListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // datas is the same list the adapter shows, so the position maps straight to the
                // tapped notification.
                TGNotificationModel model = datas.get(position);

                Intent intent =  new Intent(TGMCommentListActivity.this, TGPostDetailActivity.class);
                intent.putExtra("TGPostModel", model.getCommentVo().getSharePostVo());
                TGMCommentListActivity.this.startActivity(intent);

                // Runs after the detail screen has been started, and its outcome is neither
                // awaited nor shown.
                requestReadANotificationMessage(model.getId());
            }
        });
        recyclerview.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting pageNumber here makes the response branch clear datas instead of
                // appending to it.
                pageNumber = 1;
                requestData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Keeps the current pageNumber, which the last successful response has already
                // advanced.
                requestData();
            }
        });

    }

    public void requestData() {

        Map<String, Object> params = new HashMap<>();
        params.put("sessionkey",  TGUserManager.share().getSessionkey());
        params.put("typeStr", "110;120");
        params.put("orderBy", 2);
        params.put("pageNumber", pageNumber);
        // Must match the 20 in the no-more-data check inside onResponse.
        params.put("pageSize", 20);

        Http.post2("notification/list2.do", null, params, TGNotificationModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String message, Integer errorCode) {
                // Ends both animations and leaves datas and pageNumber unchanged, so the next
                // load-more asks for the same page again.
                updateUI(false, false);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                // A null body is handled like a failure, so the page is not advanced.
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false, false);
                    return;
                }

                List<TGNotificationModel> list = (List<TGNotificationModel>)obj;

                // datas is changed only on the UI thread because the adapter reads the same list
                // while it draws.
                TGMCommentListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // pageNumber is read when this runnable runs, not when the request was
                        // sent.
                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(list);
                        } else {
                            datas.addAll(list);
                        }
                        pageNumber++;

                        // Example: page 1 returns 20 items, so datas holds 20 and pageNumber
                        // becomes 2 with load-more still open; page 2 returns 7, so datas holds
                        // 27, pageNumber becomes 3 and load-more is closed.
                        if (list.size() < 20) {
                            TGMCommentListActivity.this.updateUI(true, true);
                        } else {
                            TGMCommentListActivity.this.updateUI(false, true);
                        }
                        Log.d(TAG, "onResponse: datas count is " + datas.size());
                    }
                });
            }
        });
    }

    public void requestReadANotificationMessage(int notificationId) {

        Map<String, Object> params = new HashMap<>();
        params.put("sessionkey",  TGUserManager.share().getSessionkey());
        params.put("readStatus", 1);
        params.put("notiId", notificationId);

        // No result class is passed, and the response only feeds the null check below.
        Http.post2("notification/updateReadStatus.do", null, params, null, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String message, Integer errorCode) {

            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    return;
                }
            }
        });
    }

    /**
     * The work is posted with runOnUiThread so callers on network threads can call this directly;
     * on the UI thread the post runs at once.
     */
    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {

        TGMCommentListActivity.this.runOnUiThread(new Runnable() {
            public void run() {

                // Both animations are stopped because the caller does not say whether this was a
                // refresh or a load-more.
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();

                // On failure the adapter is not notified and load-more stays open.
                if (isSuccess == false) {
                    return;
                }
                mAdapter.notifyDataSetChanged();

                // Called after the adapter is notified, so the last short page is visible when
                // further loading is turned off.
                if (isNoMoreData == true) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.toolbar_back:{
                finish();
                break;
            }
            default: break;
        }
    }
}
