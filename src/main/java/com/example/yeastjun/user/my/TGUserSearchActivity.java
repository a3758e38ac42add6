/*
 * Lets the user browse recommended users or search users by the text in searchEditText, in one
 * paged, pull-to-refresh list. currentRequestType picks the source: 0 loads user/recomendlist.do
 * and 1 loads user/list3.do, and only a tap on searchIcon changes it before forcing a refresh. As
 * in the follow list, a refresh sets the inherited pageNumber to 1 and loadDatas dispatches on the
 * type. Each response clears or appends datas on the UI thread, advances pageNumber and calls
 * updateUI. A TextWatcher copies the field into currentSearchQuery, which both requests send as
 * keyword, and tapping a row opens TGPostUserOtherActivity with that user.
 */
package com.example.yeastjun.user.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.user.my.utils.TGUserSearchAdapter;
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

public class TGUserSearchActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGUserSearchActivity-";
    /** UI Object **/
    ImageView toolbar_back;
    TextView toolbar_title_textview ;
    RecyclerView recyclerview;
    SmartRefreshLayout refreshLayout;
    EditText searchEditText;
    ImageView searchIcon;

    TGUserSearchAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /** 数据对象 **/
    private String mCompleteKey = TAG+(new Date().getTime());

    String lastActivityKey = null;
    /**
     * Rows passed to the adapter, one TGBaseItem of type 0 per user. The response callbacks change
     * it only on the UI thread, and always before updateUI redraws.
     */
    List<TGBaseItem<TGUserModel>> datas =  new ArrayList<>();

    /**
     * Holds the field's text after each change. While it is empty, neither request sends a keyword
     * parameter.
     */
    private String currentSearchQuery ="";
    // 0： 请求推荐列表 ， 1 ： 请求用户搜索
    int currentRequestType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_search);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchIcon = (ImageView) findViewById(R.id.searchIcon);

        UIHelper.expendTouchArea(toolbar_back,20);

        getIntent();
        setupUI();
        setupSearch();

        toolbar_back.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();



        // Reloads only while empty, using the current source, so returning from a user page keeps
        // the existing results.
        if(datas.size() == 0){

            Log.i(TAG, "onResume: ");
            refreshLayout.autoRefresh();
        }

    }

    private void setupUI(){

        toolbar_title_textview.setText("用户搜索");

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL );
        recyclerview.setLayoutManager(this.mLayoutManager);

        mAdapter = new TGUserSearchAdapter(datas,this);


        recyclerview.setAdapter(this.mAdapter);

        // Both listeners go through loadDatas, so refresh and load-more always hit the source
        // chosen by currentRequestType. The refresh resets pageNumber so that source's first page
        // replaces datas.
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

        mAdapter.setOnItemClickLitener(new TGUserSearchAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes datas, and the wrapped TGUserModel is sent as the "model"
                // extra.
                TGUserModel item = datas.get(position).getObj() ;

                Intent intent = new Intent(TGUserSearchActivity.this, TGPostUserOtherActivity.class);
                intent.putExtra("model", item );
                startActivity(intent);

            }
        });
    }
    private void setupSearch() {
        // 添加TextWatcher
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要处理
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 在文本变化的时候触发
                currentSearchQuery  = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 不需要处理
            }
        });
    }

    /**
     * Any value other than 0 goes to the search request.
     */
    void loadDatas(){

        if(currentRequestType == 0){
            requestRecomend();
        }else {
            requestSearchUser();
        }
    }
    /**
     * Reads the field directly. With empty text it sends nothing and only stops both animations,
     * leaving datas as it was. Example: in search mode, clearing the field and pulling down keeps
     * the old results on screen, with pageNumber already reset to 1 by the refresh.
     */
    private void requestSearchUser() {
        String searchText = String.valueOf(searchEditText.getText());
        if(searchText.isEmpty()){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        Map<String,Object> map = new HashMap<>();
        map.put("searchKey", searchText);
        map.put("sessionkey",TGUserManager.share().getSessionkey());

        // Paging matches the other requests: six rows per page, with fewer than 6 treated as the
        // last page.
        map.put("pageNumber",pageNumber);
        map.put("pageSize",6);

        // currentSearchQuery tracks the same field as searchKey, so both normally carry the same
        // text.
        if(!currentSearchQuery.isEmpty()){
            map.put("keyword", currentSearchQuery);
        }
        Http.post2("user/list3.do",
                null, map, TGUserModel.class, false, new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String msg, Integer code) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // datas and pageNumber stay as they were, so a retry asks for the
                                // same page.
                                UIHelper.share().dismissLoadingDialog(TGUserSearchActivity.this);
                                showFailtureUI("获取失败、请检查网络.");

                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {

                        // A null body still ends the spinners, without advancing pageNumber.
                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            updateUI(false);
                            return;
                        }
                        final List<TGUserModel> objArr = (List<TGUserModel>)obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        // Page 1 replaces the rows from the previous source or query, and later
                        // pages append to them.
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
                        // Example: page 1 with 6 rows sets pageNumber to 2 and keeps load-more on.
                        // A following page of 3 rows disables it.
                        pageNumber += 1;
                        if (objArr.size() < 6) {
                            updateUI(true);
                        } else {
                            updateUI(false);
                        }
                            }
                        });

                        Log.d(TAG, "onResponse: followList count is "+objArr.size());

                    }
                });
    }

    /**
     * Fetches recommended users, six per page. Text typed without tapping the search icon is still
     * sent as keyword here.
     */
    private void requestRecomend() {


        Map<String,Object> map = new HashMap<String, Object>();
        map.put("pageNumber",pageNumber);
        map.put("pageSize",6);
        map.put("sessionkey", TGUserManager.share().getSessionkey());

        if(!currentSearchQuery.isEmpty()){
            map.put("keyword", currentSearchQuery);
        }
        Http.post2("user/recomendlist.do",
                null, map, TGUserModel.class, false, new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String msg, Integer code) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGUserSearchActivity.this);
                                showFailtureUI("获取失败、请检查网络.");

                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {

                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            updateUI(false);
                            return;
                        }
                        final List<TGUserModel> objArr = (List<TGUserModel>)obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                        pageNumber += 1;
                        if (objArr.size() < 6) {
                            updateUI(true);
                        } else {
                            updateUI(false);
                        }
                            }
                        });

                        Log.d(TAG, "onResponse: followList count is "+objArr.size());

                    }
                });
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.toolbar_back) {
            finish();
        } else if(id == R.id.searchIcon) {

            String searchText = String.valueOf(searchEditText.getText());
            if(searchText.isEmpty()){ //search key为空 不插叙
                currentRequestType = 0;
                refreshLayout.autoRefresh();
            }else {
                currentRequestType = 1;

                refreshLayout.autoRefresh();

            }
        }


    }
    /**
     * Runs on the UI thread so the callbacks can call it from any thread. It redraws the list,
     * ends refresh and load-more, and when isNoMoreData is true stops further load-more.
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
