/*
 * Shows posts from followed users in a two-column staggered grid, fetched six at a time from
 * "sharePost/listOfFollow.do" with pull-to-refresh and load-more. A refresh resets pageNumber to 1
 * before requestPostData. Each usable reply is merged into datas on the UI thread, which is also
 * where pageNumber advances. updateUI then notifies the adapter and closes the refresh and
 * load-more indicators. initView starts the first load, and onResume starts another only while
 * datas is still empty.
 */
package com.example.yeastjun.post.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.yeastjun.R;
import com.example.yeastjun.post.home.TGPostDetailActivity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HomeFollowPgList extends Fragment {
    private static final String TAG = "HomeFollowPgList- ";
    private RecyclerView mRecyclerView;
    public RefreshLayout mRefreshLayout;
    private HomeRecommendListAdapter mAdapter;
    /**
     * Page index sent to the server, starting at 1; it advances only after a reply is merged, so a
     * failed request leaves it pointing at the same page for the next load-more.
     */
    private Integer pageNumber = 1;
    /**
     * The adapter is built on this list, and item clicks index into it by adapter position.
     */
    List<TGPostModel> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_follow_pg_list,null);
        mRecyclerView = view.findViewById(R.id.recyclerview_fllow2);
        mRefreshLayout = view.findViewById(R.id.refreshLayout2);
        initView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries after a first load that yielded nothing; autoRefresh goes through onRefresh, so
        // the retry starts again from page 1.
        if (datas.size() ==0) {
            mRefreshLayout.autoRefresh();
        }
    }

    public void loadDatas() {
        requestPostData();
    }

    public void requestPostData() {
        Map<String,Object> params = new HashMap<>();

        params.put("pageNumber", pageNumber);

        params.put("pageSize", 6);

        params.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("sharePost/listOfFollow.do", null, params, TGPostModel.class,false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String jsonData, Integer retcode) {
                updateUI(false);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String jsonData, Integer retcode) throws IOException {
                // A null result still closes the indicators through updateUI(false) but leaves
                // datas and pageNumber untouched.
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false);
                    return;
                }

                List<TGPostModel> models = (List<TGPostModel>) obj;
                Activity activity = getActivity();
                // Once detached, the reply is dropped without changing datas or pageNumber.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces the list and later pages append; after pages 1 and 2 (12
                        // posts), a refresh leaves only the 6 posts of the new page 1.
                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(models);
                        }else {
                            datas.addAll(models);
                        }
                        // Advancing here, after the merge, makes the next load-more ask for the
                        // page after the one just shown.
                        pageNumber ++;
                    }
                });
                // 少于一页的数量说明没有更多数据
                if (models.size() < 6) {
                    // This posts its runnable after the merge runnable above, on the same
                    // UI-thread queue, so notifyDataSetChanged already sees the new items; a reply
                    // of 4 posts ends load-more here.
                    updateUI(true);
                }else {
                    // A full page of 6 keeps load-more on, even if the following page turns out to
                    // be empty.
                    updateUI(false);
                }
                Log.d(TAG, "onResponse: models count is " + models.size());
            }
        });
    }

    public void initView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the full-list notifyDataSetChanged redraws cells without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        PostSpacesItemDecoration decoration14 = new PostSpacesItemDecoration(14);
        mRecyclerView.addItemDecoration(decoration14);
        mAdapter = new HomeRecommendListAdapter(datas, 14, getActivity());
        mAdapter.setOnItemClickLitener(new HomeRecommendListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View v, int position) {
                TGPostModel model = datas.get(position);
                // Every post in this list opens TGPostDetailActivity, whatever its resources are.
                Intent intent = new Intent(getActivity(),TGPostDetailActivity.class);
                intent.putExtra("TGPostModel",model);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting before the request makes the reply replace datas instead of appending
                // to it.
                pageNumber = 1;
                loadDatas();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses the current pageNumber, which already points past the last page merged.
                loadDatas();

            }
        });
        // Starts the first fetch as soon as the view is built.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Does nothing once the fragment is detached, because getActivity() is used to reach the UI
     * thread.
     */
    public void updateUI(Boolean isNoMoreData) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                // Both indicators are closed whichever gesture started the request, so one call
                // serves refresh and load-more alike.
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if (isNoMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });
    }
}
