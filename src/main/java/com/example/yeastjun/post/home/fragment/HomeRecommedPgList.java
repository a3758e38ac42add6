/*
 * Shows recommended posts in a two-column staggered grid, fetched six at a time from
 * "sharePost/list2.do" with pull-to-refresh and load-more, and reloads whenever a
 * "TGPostUpdateBroadcast" action arrives. A refresh resets pageNumber to 1. Each reply is
 * validated, merged into datas on the UI thread where pageNumber advances, and passed to updateUI,
 * which always closes the indicators but redraws the list only when isSuccess is true. The
 * receiver is registered on the host activity in onCreateView and unregistered in onDestroy.
 * Tapping a post opens the video detail screen if any of its resources is a video, and the regular
 * detail screen otherwise.
 */
package com.example.yeastjun.post.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.yeastjun.R;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.TGPostDetailVideoActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.util.HomeRecommendListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.post.home.util.broadcast.TGPostUpdateBroadcast;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.sql.TGResource;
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

public class HomeRecommedPgList extends Fragment {
    private static final String TAG = "HomeRecommedPgList- ";
    private RecyclerView mRecyclerView;
    public RefreshLayout mRefreshLayout;
    private HomeRecommendListAdapter mAdapter;
    /**
     * Page index sent to the server, starting at 1; it advances only after a non-empty page is
     * merged, so failures and empty replies leave it where it was.
     */
    private Integer pageNumber = 1;
    List<TGPostModel> datas = new ArrayList<>();
    /**
     * Registered on the host activity rather than on the fragment; a null value means no receiver
     * is currently registered.
     */
    TGPostUpdateBroadcast mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_recommed_pg_list,null);
        mRecyclerView = view.findViewById(R.id.recyclerview_recommod);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        initView();
        monitorEvent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView here starts no load of its own, so this check also triggers the first fetch
        // once the fragment is shown.
        if (datas.size() ==0) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before the fragment detaches, so getActivity() can still reach the
        // activity the receiver was registered on.
        shutDownBroadcast();
    }

    public void loadDatas() {
        requestPostData();
    }

    // 收到帖子更新广播时刷新列表
    public void monitorEvent() {
        mReceiver = new TGPostUpdateBroadcast();
        IntentFilter filter = new IntentFilter();
        // Only this action string matches; each match calls autoRefresh, which reloads from page 1
        // through onRefresh.
        filter.addAction("TGPostUpdateBroadcast");
        mReceiver.setmOnMessageListener(new TGPostUpdateBroadcast.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                mRefreshLayout.autoRefresh();
            }
        });
        getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void shutDownBroadcast() {
        // The null check and the reset below make a repeat call do nothing.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void requestPostData() {
        Map<String,Object> params = new HashMap<>();

        params.put("pageNumber", pageNumber);

        params.put("pageSize", 6);

        params.put("sessionkey", TGUserManager.share().getSessionkey());

        params.put("orderBy", 99);

        params.put("deviceId", Utils.getMyUUID(getActivity()));

        Http.post2("sharePost/list2.do", null, params,TGPostModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String jsonData, Integer retcode) {
                // isSuccess false closes the indicators without redrawing, leaving datas and
                // pageNumber as they were.
                updateUI(false, false);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String jsonData, Integer retcode) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false, false);
                    return;
                }

                // A non-list result counts as the end of the data: a toast is shown and load-more
                // is switched off, while datas is left as it is.
                if (!(obj instanceof List)) {
                    Log.i(TAG, "list is empty.!");
                    Toast.makeText(getActivity(), "list is empty.!", Toast.LENGTH_SHORT).show();
                    updateUI(true,true);
                    return;
                }

                List<TGPostModel> models = (List<TGPostModel>) obj;
                FragmentActivity activity = getActivity();
                // Once detached, the reply is dropped without changing datas or pageNumber.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty first page clears datas; any empty page switches load-more off and
                        // does not advance pageNumber.
                        if (models.size() == 0) {
                            Log.i(TAG, "onResponse: ");
                            if (pageNumber == 1) {
                                datas.clear();
                            }
                            updateUI(true,true);
                            return;
                        }
                        // Page 1 replaces the list and later pages append; after pages 1 and 2 (12
                        // posts), a refresh leaves only the new page-1 posts.
                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(models);
                        }else {
                            datas.addAll(models);
                        }
                        // Advancing here, after a non-empty merge, makes the next load-more ask
                        // for the following page.
                        pageNumber ++;
                        // 少于一页的数量说明没有更多数据
                        if (models.size() < 6) {
                            // updateUI posts its own runnable from inside this one, so it runs
                            // after the merge above has finished; a reply of 3 posts ends
                            // load-more.
                            updateUI(true,true);
                        }else {
                            // A full page of 6 keeps load-more on, even if the next page turns out
                            // to be empty.
                            updateUI(false,true);
                        }
                        Log.d(TAG, "onResponse: models count is " + models.size());
                    }
                });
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
                // The first video resource found decides the screen; a post with no video resource
                // falls through to TGPostDetailActivity below.
                for (TGResource resource : model.getResources()) {
                    if (resource.getFileType() == TGResource.FileTypeVideo) {
                        startActivity(new Intent(getActivity(), TGPostDetailVideoActivity.class).putExtra("TGPostModel", model));
                        return;
                    }
                }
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
                Log.i(TAG, "onLoadMore: 加载更多");
                // Uses the current pageNumber, which already points past the last non-empty page
                // merged.
                loadDatas();
            }
        });
    }

    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The indicators close before the isSuccess check, so failed and null replies
                // still stop the spinner.
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if (isSuccess == false) {
                    return;
                }
                // Only successful replies reach this point; if loading page 3 fails, the grid
                // keeps its 12 posts unchanged.
                mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });
    }
}
