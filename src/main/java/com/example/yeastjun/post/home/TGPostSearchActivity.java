/*
 * Searches shared posts by title and shows the results in a two-column staggered grid with
 * pull-to-refresh and load-more paging. A search starts when the user taps the search label or the
 * keyboard's done action, both of which call autoRefresh. The refresh listener resets pageNumber
 * to 1, and both refresh and load-more go through loadDatas to requestPostData. Each response
 * replaces datas on page 1 or appends to it on later pages, then advances pageNumber. datas is the
 * list the adapter displays, so every change is followed by updateUI on the UI thread.
 */
package com.example.yeastjun.post.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.util.HomeRecommendListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGPostSearchActivity extends TGBaseActivity implements View.OnClickListener {
	private static final String TAG = "TGPostSearchActivity- ";
	private ImageView toolbar_back;
	private RecyclerView mRecyclerView;
	public RefreshLayout mRefreshLayout;
	/**
	 * One-based number of the next page to fetch; refresh sets it back to 1 and each non-null
	 * response adds one.
	 */
	private Integer pageNumber = 1;

	private EditText ps_input_edittext;
	private TextView ps_search_textview1;

	private HomeRecommendListAdapter mAdapter;
	/**
	 * Given to the adapter in initView and only ever changed in place, so the adapter always shows
	 * this list after notifyDataSetChanged.
	 */
	List<TGPostModel> datas = new ArrayList<TGPostModel>();
	public TGPostSearchActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tg_post_search);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_search);
		mRefreshLayout = findViewById(R.id.ps_refreshLayout);
		ps_input_edittext = findViewById(R.id.ps_input_edittext);
		ps_search_textview1 = findViewById(R.id.ps_search_textview1);
		toolbar_back = findViewById(R.id.toolbar_back);
		setupUI();

		ps_search_textview1.setOnClickListener(this);
		toolbar_back.setOnClickListener(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupUI() {
		initView();
		ps_input_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == 6) {
					mRefreshLayout.autoRefresh();//点击完成按钮后刷新
				}
				// Returning false leaves the action to the EditText's own default handling.
				return false;
			}
		});
	}

	//for test
    public void loadDatas(){
		TGPostModel item = new TGPostModel();
		item.setTitle("第一个");
		TGPostModel item2 = new TGPostModel();
		item2.setTitle("第一个");
		requestPostData();
	}

    public  void requestPostData(){
		Map<String, Object> params = new HashMap<>();
		params.put("pageNumber",pageNumber);
		params.put("pageSize", 20);
		if (ps_input_edittext.getText() != null){
			params.put("title", ps_input_edittext.getText());
		}
		params.put("sessionkey", TGUserManager.share().getSessionkey());

		Http.post2("sharePost/list.do", null, params, TGPostModel.class, false, new HttpCallBack() {
			@Override
			public void onResponse(Call call, Response response, Object model, TGPaginationVo pagination, String errorInfo, Integer errorCode) throws IOException {
				// A null model stops the refresh and load-more spinners without touching datas or
				// pageNumber.
				if (model == null){
					Log.d(TAG, "obj is null!! ");
					updateUI(false);
					return;
				}
				// Relies on the list endpoint returning a List of TGPostModel.
				final List<TGPostModel> subModels = (List<TGPostModel>) model;
				runOnUiThread(new Runnable() {
					public void run() {
				// Clearing and adding happen inside one UI-thread runnable, so the adapter never
				// sees the list while it is half rebuilt.
				if (pageNumber == 1){
					datas.clear();
					datas.addAll(subModels);
				}else{
					datas.addAll(subModels);
				}
				pageNumber++;

				// A page shorter than the page size of 20 is the last one. For example, 7 results
				// turn load-more off, while exactly 20 allow another load-more, which may come
				// back empty and then turn it off.
				if (subModels.size() < 20){
					updateUI(true);
				}else{
					updateUI(false);
				}
				Log.d(TAG, "onResponse: models count is " + subModels.size());
					}
				});
			}

			@Override
			public void onFailure(Call call, IOException e, String errorInfo, Integer errorCode) {
				updateUI(false);
				showFailtureUI("获取失败、请检查网络.");
			}
		});
	}

	public void initView(){
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setItemAnimator(null);
		mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(14));
		mAdapter = new HomeRecommendListAdapter(datas, 14, this);
		mAdapter.setOnItemClickLitener(new HomeRecommendListAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// position indexes datas directly, which holds because the adapter is backed by
				// the same list.
				TGPostModel model = datas.get(position);
				Intent intent = new Intent(TGPostSearchActivity.this, TGPostDetailActivity.class);
				intent.putExtra("TGPostModel", (Serializable) model);
				startActivity(intent);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {

				pageNumber = 1;
				loadDatas();
			}
		});
		mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				loadDatas();
			}
		});
	}

	/**
	 * Both the refresh and the load-more indicators are finished, because the caller does not
	 * track which one started the request; isNoMoreData also disables further load-more.
	 */
	public  void updateUI(Boolean isNoMoreData){
		runOnUiThread(new Runnable() {
			public void run() {
				mAdapter.notifyDataSetChanged();
				mRefreshLayout.finishRefresh(true);
				mRefreshLayout.finishLoadMore();
				if (isNoMoreData) {
					mRefreshLayout.finishLoadMoreWithNoMoreData();
				}
			}
		});

	}

	public void hidKeyboard(){
		// Focus is cleared before the window token is used to dismiss the soft keyboard.
		ps_input_edittext.clearFocus();
		View view = ps_input_edittext;
		if (view != null) {
			//输入法管理器
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			//隐藏软件盘
			manager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.toolbar_back:
				hidKeyboard();
				finish();
				//没有 break，继续执行刷新
			case R.id.ps_search_textview1:
				// autoRefresh fires onRefresh, which resets pageNumber to 1 before loading.
				mRefreshLayout.autoRefresh();
				hidKeyboard();
				break;
		}
	}
}
