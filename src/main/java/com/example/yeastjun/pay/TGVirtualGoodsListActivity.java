/*
 * Shows a vertical list of virtual-currency goods for recharge and links to the purchase agreement
 * page. setupUI wires a RefreshLayout whose pull-to-refresh resets pageNumber to 1 and calls
 * loadDatas, which sends one page request. onResume starts that refresh automatically while
 * nothing is listed yet. The response callback moves to the UI thread, replaces the contents of
 * datas and calls updateUI, which stops the refresh indicators and redraws the adapter only on
 * success.
 */
package com.example.yeastjun.pay;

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
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.pay.utils.TGGoodsModel;
import com.example.yeastjun.pay.utils.TGVirtualGoodListAdapter;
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

public class TGVirtualGoodsListActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGVirtualGoodsListActivity- ";
    ImageView toolbar_back ;
    TextView toolbar_title_textview,purchase_protocol_text;
    private RecyclerView recyclerView;
    private TGVirtualGoodListAdapter mAdapter;
    public RefreshLayout mRefreshLayout;
    /**
     * Backing rows for the adapter; it is emptied and refilled in place, never reassigned, so the
     * instance handed to the adapter in setupUI stays the one being filled.
     */
    List<TGGoodsModel>  datas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_virtual_goods_list);
        toolbar_back = (ImageView)findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView)findViewById(R.id.toolbar_title_textview);
        purchase_protocol_text = (TextView)findViewById(R.id.purchase_protocol_text) ;
        // Enlarges the small back icon's touch target by 20 through UIHelper so it is easier to
        // hit.
        UIHelper.expendTouchArea(toolbar_back,20);
        getIntent();
        // setupUI must run here, before onResume, because it creates mRefreshLayout and mAdapter,
        // which onResume and the network callbacks use.
        setupUI();
        toolbar_back.setOnClickListener(this);
        purchase_protocol_text.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list means nothing has loaded yet or every earlier attempt failed, so each
        // return to the screen retries; once rows exist, resuming keeps them without a new
        // request.
        if (datas.size() == 0) {
            //加载第一页数据
            mRefreshLayout.autoRefresh();
        }
    }

    private void setupUI() {
        toolbar_title_textview.setText(R.string.Recharge);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more is switched off, so only pull-to-refresh or autoRefresh start a request and
        // only the page fetched by a refresh is ever shown.
        mRefreshLayout.setEnableLoadMore(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        mAdapter = new TGVirtualGoodListAdapter(datas,this);
        mAdapter.setOnItemClickLitener(new TGVirtualGoodListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to page 1 before the request means every refresh asks for the first
                // page again.
                pageNumber = 1;
                loadDatas();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests whatever pageNumber currently holds; nothing in this class advances it.
                loadDatas();
            }
        });
    }


    private void loadDatas() {
        requestVirtualGoodsList();
    }

    /**
     * Sends pageNumber, a fixed pageSize of 20 and the current session key to the goods endpoint,
     * showing a loading dialog that either callback closes. Both callbacks post their work to the
     * UI thread before touching views or datas.
     */
    public void requestVirtualGoodsList() {
        String url = "goods/virtualCurrencyProductList.do";
        Map<String, Object> data = new HashMap<>();
        data.put("pageNumber",this.pageNumber);
        data.put("pageSize",20);
        data.put("sessionkey",TGUserManager.share().getSessionkey());
        UIHelper.share().showLoadingDialog(this, getString(R.string.Loading));
        Http.post2(url, null, data,TGGoodsModel.class,false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String errorMsg, Integer code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGVirtualGoodsListActivity.this);
                        // The same network message is shown whatever errorMsg or code arrives;
                        // updateUI(false, false) then only stops the indicators and leaves any
                        // earlier rows on screen.
                        showFailtureUI("获取失败、请检查网络.");
                        updateUI(false,false);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response, Object result, TGPaginationVo tgPaginationVo, String errorMsg, Integer code) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGVirtualGoodsListActivity.this);
                        // On a null result the dialog is closed but the list is left as it was,
                        // and updateUI only stops the indicators.
                        if (result == null) {
                            Log.d(TAG, "obj is null!! ");
                            updateUI(false,false);
                            return;
                        }
                        List<TGGoodsModel> objList =  (List<TGGoodsModel>)result;
                        // Clearing before adding replaces the rows wholesale: a response with 3
                        // goods leaves exactly 3 rows, not 3 appended to the old ones.
                        datas.clear();
                        datas.addAll(objList);
                        // Success passes isNoMoreData as true, so the layout is also marked as
                        // having no further pages.
                        updateUI(true,true);
                    }
                });
            }
        });
    }

    /**
     * Both finish calls run before the success check so a spinner never stays up, even on failure;
     * the adapter is notified only when isSuccess is true. Callers already run on the UI thread,
     * where runOnUiThread executes the body at once instead of queueing it.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if (isSuccess == false) {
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.purchase_protocol_text:
                // Builds the agreement page address from the server base URL and passes it to the
                // shared web activity under the url extra key.
                String url = Http.getBaseUrl() + "/views/serviceProtocol.html";
                Intent intent = new Intent(this, TGWebCommonActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
        }
    }
}
