/*
 * Shows a paged list of follow notifications and opens the follower's profile when an item is
 * tapped. Each time the screen resumes, the refresh layout auto-refreshes, which resets pageNumber
 * to 1 and calls requestData. Scrolling to the bottom calls requestData again for the next page.
 * The response lands in datas, the list shared with the adapter, and updateUI then closes the
 * refresh and load-more states. Tapping an item also sends a separate request that marks that
 * notification as read.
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
import com.example.yeastjun.message.utils.TGMFollowListAdapter;
import com.example.yeastjun.message.utils.model.TGNotificationModel;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.user.my.TGPostUserOtherActivity;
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

public class TGMFollowListActivity extends TGBaseActivity implements View.OnClickListener {
    private final static String TAG = "TGMLikeListActivity- ";
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    RecyclerView recyclerview;
    public RefreshLayout mRefreshLayout;

    /**
     * Backing list handed to the adapter by reference, so it must only be changed on the UI thread
     * and followed by notifyDataSetChanged.
     */
    List<TGNotificationModel> datas = new ArrayList<>();
    /**
     * Next page to fetch: refresh sets it to 1 and each successful response adds 1, so a failed
     * request leaves it unchanged and the same page is retried.
     */
    public Integer pageNumber = 1;
    TGMFollowListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tgmessage_comment_list);

        this.toolbar_back = (ImageView) this.findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        this.toolbar_title_textview = (TextView) this.findViewById(R.id.toolbar_title_textview);
        this.toolbar_title_textview.setText("关注消息");
        this.recyclerview = (RecyclerView) this.findViewById(R.id.recyclerview);
        this.mRefreshLayout = (RefreshLayout) this.findViewById(R.id.refreshLayout);
        this.initData();
        this.setupUI();
        this.toolbar_back.setOnClickListener(this);
    }

    /**
     * Runs on first show and on every return from another screen, so the list is reloaded from
     * page 1 each time, for example after a profile opened from an item is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //刷新数据
        this.mRefreshLayout.autoRefresh();
    }

    private void setupUI() {
        //页面UI布局相关
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        // The adapter receives datas itself rather than a copy, which is why requestData edits
        // that list in place instead of replacing it.
        mAdapter = new TGMFollowListAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGMFollowListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes datas directly, so it relies on the adapter drawing exactly the
                // items in datas.
                TGNotificationModel model = datas.get(position);
                Intent intent = new Intent(TGMFollowListActivity.this, TGPostUserOtherActivity.class);
                intent.putExtra("model", model.getFllowUserVo());
                startActivity(intent);

                //更新已读状态
                requestReadANotificationMessage(model.getId());
            }
        });
        recyclerview.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down always starts over from the first page; requestData then clears
                // datas before adding the reply.
                pageNumber = 1;
                requestData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps the current pageNumber, which already points one past the last
                // page received.
                requestData();
            }
        });
    }

    public void initData() {

    }

    /**
     * Builds the page request from the current pageNumber with a fixed page size of 20; the reply
     * is parsed into TGNotificationModel items and passed on as a list.
     */
    public void requestData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        // This typeStr value is the only request field that differs from the like-notification
        // screen.
        params.put("typeStr", "140");
        params.put("orderBy", 2);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 20);

        Http.post2("notification/list2.do", null, params, TGNotificationModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String devMsg, Integer serverCode) {
                // On failure no page is added, and updateUI only stops the spinners.
                updateUI(false, false);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pageVO, String msg, Integer serverCode) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false, false);
                    return;
                }

                // The cast assumes obj is a list of TGNotificationModel, matching the class passed
                // to Http.post2.
                final List<TGNotificationModel> newDatas = (List<TGNotificationModel>) obj;
                TGMFollowListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On page 1 the old items are replaced, so a refresh does not duplicate
                        // rows; later pages are appended after the existing ones.
                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(newDatas);
                        } else {
                            datas.addAll(newDatas);
                        }
                        pageNumber = pageNumber + 1;
                    }
                });

                // A short page means the server has nothing more: a full page of 20 leaves
                // load-more enabled, while a page of 7 turns it off.
                if (newDatas.size() < 20) {
                    // updateUI queues its work behind the list update posted above, so the adapter
                    // is notified only after datas has changed.
                    updateUI(true, true);
                } else {
                    updateUI(false, true);
                }

                Log.d(TAG, "onResponse: datas count is " + datas.size());
            }
        });
    }

    //更新已读状态
    public void requestReadANotificationMessage(int notiId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        params.put("readStatus", 1);
        params.put("notiId", notiId);
        Http.post2("notification/updateReadStatus.do", null, params, null, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String devMsg, Integer serverCode) {
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pageVO, String msg, Integer serverCode) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    return;
                }
            }
        });
    }

    //刷新UI
    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both indicators are closed every time, whichever one started the request, so
                // neither spinner keeps running.
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();

                // On failure the list is left as it was and no-more-data is not set, so the user
                // can pull or scroll again.
                if (!isSuccess) {
                    return;
                }

                mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    // Switches the footer to the no-more-data state so later scrolls to the bottom
                    // stop firing onLoadMore.
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.toolbar_back) {
            this.finish();
        }
    }
}
