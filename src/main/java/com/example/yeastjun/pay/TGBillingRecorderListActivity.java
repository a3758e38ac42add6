/*
 * Shows the signed-in user's billing records in a vertical list that fills from a paged server
 * request. onResume starts an automatic refresh while the list is empty; the refresh listener
 * resets pageNumber to 1 and calls requestOrderList, which posts the page number, a page size of
 * 20 and the session key. The response, handled on the UI thread, replaces the list on page 1 or
 * appends to it otherwise, then advances pageNumber. updateUI always ends the refresh and
 * load-more animations, and redraws the adapter only when the request succeeded.
 */
package com.example.yeastjun.pay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.pay.utils.TGBillModel;
import com.example.yeastjun.pay.utils.TGBillingRecorderAdapter;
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

public class TGBillingRecorderListActivity extends TGBaseActivity implements View.OnClickListener {

    ImageView toolbar_back;
    TextView toolbar_title_textview;

    public RefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private TGBillingRecorderAdapter mAdapter;

    /**
     * The same list object is handed to the adapter in setupUI, so it is cleared and refilled in
     * place rather than reassigned.
     */
    List<TGBillModel> datas = new ArrayList<>();

    private static final String TAG = "TGFileTransferActivity- ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_billing_recorder_list);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        UIHelper.expendTouchArea(toolbar_back, 20);
        getIntent();
        setupUI();
        toolbar_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while nothing is shown, so returning to the screen after a load keeps the
        // list; an empty result refetches on every resume.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }
    private void setupUI() {
        toolbar_title_textview.setText(R.string.Bill_list);
        // 设置列表
        recyclerView = findViewById(R.id.recyclerview);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TGBillingRecorderAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGBillingRecorderAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 before loading makes the response handler clear the list
                // instead of appending to it.
                pageNumber = 1;
                loadDatas();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Unlike refresh, pageNumber is kept here, so the request asks for the page after
                // the last one received.
                loadDatas();
            }
        });

    }

    private void loadDatas() {
        requestOrderList();
    }

    public void requestOrderList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber",pageNumber);
        // The page size of 20 must match the size check in the response handler, which uses a
        // short page to detect the end.
        params.put("pageSize",20);
        String sessionkey = TGUserManager.share().getSessionkey();
        params.put("sessionkey",sessionkey);
        // The dialog is dismissed in both callbacks, so each request path closes it.
        UIHelper.share().showLoadingDialog(TGBillingRecorderListActivity.this,getString(R.string.Loading));
        Http.post2("bill/billingRecorderlist.do", null, params, TGBillModel.class,false,
                new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String errorMsg, Integer errorCode) {
                        // Posted to the UI thread because it touches views and the list the
                        // adapter shows.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGBillingRecorderListActivity.this);
                                showFailtureUI("获取失败、请检查网络.");
                                // On failure the animations stop but the adapter is not notified,
                                // so the old rows stay visible.
                                updateUI(false,false);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response, Object obj,  TGPaginationVo page,String errorMsg,Integer errorCode) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGBillingRecorderListActivity.this);
                                if (obj == null) {
                                    Log.d(TAG,"obj is null!! ");
                                    updateUI(false,false);
                                    return;
                                }
                                List<TGBillModel> responseBooks = (List<TGBillModel>)obj;
                                // Page 1 means a fresh refresh, so earlier rows are dropped; later
                                // pages are added after them.
                                if (pageNumber == 1) {
                                    datas.clear();
                                    datas.addAll(responseBooks);
                                } else {
                                    datas.addAll(responseBooks);
                                }
                                // Advances only after a page arrives; after the first page
                                // pageNumber becomes 2, so a failed request retries the same page.
                                pageNumber = pageNumber +  1;
                                // A short page is the last one: 13 rows gives updateUI(true, true)
                                // and no more loading; exactly 20 leaves loading open.
                                if (responseBooks.size() < 20) {
                                    updateUI(true,true);
                                } else {
                                    updateUI(false,true);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Runs its work on the UI thread itself, so callers on any thread can use it; animations
     * finish first, and the early return on failure skips the redraw and the no-more-data state.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if (!isSuccess) {
                    return;
                }
                mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button is the only view registered with this listener.
        if (id == R.id.toolbar_back) {
            finish();
        }
    }
}
