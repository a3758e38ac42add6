/*
 * Shows a paged list of like notifications; tapping an item opens the liked post and marks that
 * notification as read. Resuming the screen triggers an automatic refresh, which resets pageNumber
 * to 1 and calls requestData. Scrolling to the end calls requestData for the next page. The reply
 * is merged into datas on the UI thread, and updateUI then ends the refresh or load-more state and
 * redraws. The layout is the same one used for comment messages, and only the title and the
 * typeStr request value set this screen apart.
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
import com.example.yeastjun.message.utils.TGMLIkeListAdapter;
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

public class TGMLikeListActivity extends TGBaseActivity implements View.OnClickListener {
    private final static String TAG = "TGMLikeListActivity- ";
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    RecyclerView recyclerview;
    public RefreshLayout mRefreshLayout;

    /**
     * Owned by this activity and shared with the adapter by reference, so it is only changed on
     * the UI thread.
     */
    List<TGNotificationModel> datas = new ArrayList<>();
    /**
     * Page to request next: refresh resets it to 1 and each successful reply raises it by one, so
     * after two full pages it is 3.
     */
    public Integer pageNumber = 1;
    TGMLIkeListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tgmessage_comment_list);

        this.toolbar_back = (ImageView) this.findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        this.toolbar_title_textview = (TextView) this.findViewById(R.id.toolbar_title_textview);
        this.toolbar_title_textview.setText("点赞消息");
        this.recyclerview = (RecyclerView) this.findViewById(R.id.recyclerview);
        this.mRefreshLayout = (RefreshLayout) this.findViewById(R.id.refreshLayout);
        this.initData();
        this.setupUI();
        this.toolbar_back.setOnClickListener(this);
    }

    /**
     * Reloads from page 1 each time the activity comes to the front, including after returning
     * from a post detail screen.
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
        // The adapter reads datas directly, so the list must be changed in place and followed by
        // notifyDataSetChanged.
        mAdapter = new TGMLIkeListAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGMLIkeListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳转到帖子详情页面
                TGNotificationModel model = datas.get(position);
                Intent intent = new Intent(TGMLikeListActivity.this, TGPostDetailActivity.class);
                // The post passed to the detail screen comes from the like record inside the
                // notification, under the key TGPostModel.
                intent.putExtra("TGPostModel", model.getLikeVo().getSharePostVo());
                startActivity(intent);

                //更新已读状态
                requestReadANotificationMessage(model.getId());
            }
        });
        recyclerview.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes requestData clear the old rows instead of appending to
                // them.
                pageNumber = 1;
                requestData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // pageNumber was already advanced by the last reply, so this fetches the following
                // page.
                requestData();
            }
        });
    }

    public void initData() {

    }

    /**
     * Asks for one page of 20 notifications of this screen's type; the result is merged into datas
     * on the UI thread.
     */
    public void requestData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        params.put("typeStr", "130");
        params.put("orderBy", 2);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 20);

        Http.post2("notification/list2.do", null, params, TGNotificationModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String devMsg, Integer serverCode) {
                // A failed request keeps the current pageNumber and rows, and only stops the
                // spinners.
                updateUI(false, false);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pageVO, String msg, Integer serverCode) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false, false);
                    return;
                }

                // Relies on Http.post2 having parsed the reply into TGNotificationModel objects,
                // as requested by the class argument.
                final List<TGNotificationModel> newDatas = (List<TGNotificationModel>) obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces the old rows and any later page is added after them;
                        // both happen before pageNumber is raised, so the page just received is
                        // not requested again.
                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(newDatas);
                        } else {
                            datas.addAll(newDatas);
                        }
                        pageNumber = pageNumber + 1;

                        // Fewer than 20 rows means the last page: 20 keeps load-more active, while
                        // 5 makes updateUI set no-more-data. This check runs inside the same
                        // runnable, after datas has been changed.
                        if (newDatas.size() < 20) {
                            updateUI(true, true);
                        } else {
                            updateUI(false, true);
                        }

                        Log.d(TAG, "onResponse: datas count is " + datas.size());
                    }
                });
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
                // Both the refresh and the load-more states are closed, since this method does not
                // know which of them started the request.
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();

                // Without success nothing is redrawn and load-more stays active, so the user can
                // try again.
                if (!isSuccess) {
                    return;
                }

                mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    // Tells the layout there are no further pages, which stops onLoadMore until
                    // the next refresh.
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
