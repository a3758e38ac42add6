/*
 * Shows a paged list of followed users from the followList endpoint, with pull-to-refresh and
 * load-more driven by a SmartRefreshLayout. onResume starts an automatic refresh while the list is
 * empty. A refresh sets the inherited pageNumber to 1, and both refresh and load-more go through
 * loadDatas. Each response rebuilds or extends datas on the UI thread, advances pageNumber and
 * calls updateUI, which redraws the list and ends the refresh and load-more states. Tapping a row
 * opens TGPostUserOtherActivity with that row's TGUserModel, and the right toolbar button opens
 * TGUserSearchActivity.
 */
package com.example.yeastjun.user.my;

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
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.user.my.utils.TGUserFollowListAdapter;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGUserFollowListActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGUserFollowListActivity-";
    /** UI Object **/
    ImageView toolbar_back;
    TextView toolbar_right ;
    TextView toolbar_title_textview ;
    RecyclerView recyclerview;
    SmartRefreshLayout refreshLayout;

    TGUserFollowListAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /** 数据对象 **/
    private String mCompleteKey = TAG+(new Date().getTime());

    String lastActivityKey = null;
    /**
     * Rows passed to the adapter, each wrapping one TGUserModel with item type 0. Its size is the
     * empty check in onResume, and the response callback changes it only inside runOnUiThread,
     * before updateUI notifies the adapter.
     */
    List<TGBaseItem<TGUserModel>> datas =  new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_follow_list);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        toolbar_right = (TextView) findViewById(R.id.toolbar_right);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        UIHelper.expendTouchArea(toolbar_back,20);

        getIntent();
        setupUI();

        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();



        // Reloads only while nothing is loaded, so coming back from a user page or the search
        // screen keeps the rows already fetched.
        if(datas.size() == 0){

            Log.i(TAG, "onResume: ");
            refreshLayout.autoRefresh();
        }

    }

    private void setupUI(){

        toolbar_title_textview.setText("关注列表");
        toolbar_right.setText("搜索");

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL );
        recyclerview.setLayoutManager(this.mLayoutManager);

        mAdapter = new TGUserFollowListAdapter(datas,this);


        recyclerview.setAdapter(this.mAdapter);

        // A pull-down restarts at page 1 so the response replaces datas. Load-more keeps
        // pageNumber as the last successful response left it, so it fetches the next page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 1;
                loadDatas();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadDatas();
            }
        });

        mAdapter.setOnItemClickLitener(new TGUserFollowListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row position indexes datas, and the wrapped model is attached as the "model"
                // extra.
                TGBaseItem<TGUserModel>  item = datas.get(position);

                Intent intent = new Intent(TGUserFollowListActivity.this, TGPostUserOtherActivity.class);
                intent.putExtra("model", item.getObj());
                startActivity(intent);

            }
        });
    }


    /**
     * Requests page pageNumber of six users, authenticated by the session key from TGUserManager.
     * The page size 6 has to match the < 6 check in onResponse, which treats a shorter page as the
     * last one.
     */
    private void loadDatas() {

        Map<String,Object> map = new HashMap<String, Object>();
        map.put("pageNumber",pageNumber);
        map.put("pageSize",6);
        map.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("user/v1/followList.do",
                null, map, TGUserModel.class, false, new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String msg, Integer code) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure leaves datas and pageNumber unchanged, so the next
                                // refresh or load-more asks for the same page again.
                                UIHelper.share().dismissLoadingDialog(TGUserFollowListActivity.this);
                                showFailtureUI("获取失败、请检查网络.");

                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {

                        // A null body still stops the spinners through updateUI, but pageNumber is
                        // not advanced.
                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            updateUI(false);
                            return;
                        }
                        final List<TGUserModel> objArr = (List<TGUserModel>)obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        // Page 1 replaces the whole list, dropping rows from earlier pages. Later
                        // pages are appended.
                        if (pageNumber == 1) {
                            datas.clear();
                            for (TGUserModel item :objArr) {

                                TGBaseItem<TGUserModel> tgBaseItem = new TGBaseItem<>(0, item);
                                datas.add(tgBaseItem);
                            }
                        }  else {
                            for (TGUserModel item :objArr) {
                                TGBaseItem<TGUserModel> tgBaseItem = new TGBaseItem<>(0, item);
                                datas.add(tgBaseItem);
                            }
                        }
                        // Example: a full page of 6 on page 1 moves pageNumber to 2 and leaves
                        // load-more enabled. A later page of 4 rows takes the < 6 branch and marks
                        // no more data. When the total is an exact multiple of 6, one more request
                        // returning 0 rows is needed to reach that state.
                        pageNumber += 1;
                        if (objArr.size() < 6) {
                            updateUI(true);
                        } else {
                            updateUI(false);
                        }

                        Log.d(TAG, "onResponse: followList count is "+objArr.size());
                            }
                        });

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.toolbar_back) {
            finish();
        } else if(id == R.id.toolbar_right) {
            // 进入查找页面

            Intent intent = new Intent(this, TGUserSearchActivity.class);
            startActivity(intent);
        }


    }
    /**
     * Posts to the UI thread, so the network callback can call it directly, as the null-body path
     * does. When isNoMoreData is true it also disables further load-more.
     */
    public void updateUI(Boolean isNoMoreData) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();

                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore();
                if (isNoMoreData) {
                    refreshLayout.finishLoadMoreWithNoMoreData();

                }
            }
        });
    };
}
