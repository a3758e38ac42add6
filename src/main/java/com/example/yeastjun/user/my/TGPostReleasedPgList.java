/*
 * Shows the signed-in user's own posts in a two-column staggered grid, fetched in pages of 20 from
 * "sharePost/list.do" with that user's service id. Pull-to-refresh resets pageNumber to 1 and
 * load-more keeps it; both go through requestPostData. Its callback edits datas and then calls
 * updateUI, which moves to the UI thread to stop the refresh and load-more animations and notify
 * the adapter. A "TGPostUpdateBroadcast" broadcast, registered in onCreateView and unregistered in
 * onDestroy, triggers the same refresh path.
 */
package com.example.yeastjun.user.my;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.yeastjun.R;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.util.HomeRecommendListAdapter;
import com.example.yeastjun.post.home.util.PostSpacesItemDecoration;
import com.example.yeastjun.post.home.util.broadcast.TGPostUpdateBroadcast;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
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

public class TGPostReleasedPgList extends Fragment {

    private static final String TAG = "TGPostReleasedPgList- ";
    private RecyclerView mRecyclerView;
    public RefreshLayout mRefreshLayout;
    private HomeRecommendListAdapter mAdapter;
    TGPostUpdateBroadcast mReceiver;
    /**
     * Next page to request, 1-based. Refresh sets it back to 1, and it only advances after a
     * non-empty page is stored.
     */
    private Integer pageNumber = 1;

    /**
     * Passed to the adapter in initView. After the callback changes it, notifyDataSetChanged in
     * updateUI is the only call that tells the adapter.
     */
    List<TGPostModel> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_post_released,null);
        //获取recyclerView视图
        mRecyclerView =  view.findViewById(R.id.recyclerview);

        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        Log.i(TAG, "onCreateView: ");

//        将数据源传入适配器并设置为RecyclerView的适配器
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
        // Only an empty list triggers a load, so returning to the fragment keeps the loaded pages.
        // autoRefresh fires the refresh listener, which restarts at page 1.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutDownBroadcast();
    }

//---------------User Actions-----------------------------------------------------//

    public void loadDatas(){
        requestPostData();
    }

    public void monitorEvent(){

        // Unregisters any earlier receiver first, so calling monitorEvent twice never leaves two
        // receivers registered.
        shutDownBroadcast();
        mReceiver = new TGPostUpdateBroadcast();
        IntentFilter filter=new IntentFilter();
        filter.addAction("TGPostUpdateBroadcast");
        mReceiver.setmOnMessageListener(new TGPostUpdateBroadcast.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                // Runs the same path as a manual pull, so an update broadcast reloads the grid
                // from page 1.
                mRefreshLayout.autoRefresh();
            }
        });
        getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);

    }

    public void shutDownBroadcast(){
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            // Nulling the field makes a second call, for example from onDestroy after monitorEvent
            // already cleaned up, a no-op.
            mReceiver = null;
        }
    }

//---------------Request Datas-----------------------------------------------------//

    public void requestPostData(){

        //参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber", pageNumber);
        // The page size of 20 is also the threshold in onResponse that decides whether more pages
        // may exist.
        params.put("pageSize", 20);
        params.put("authorUserId",TGUserManager.share().getUserModel().getServiceId());
        params.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("sharePost/list.do", null,
                params, TGPostModel.class, false,
                new HttpCallBack() {

                    @Override
                    public void onFailure(Call call, IOException e, String message, Integer code) {
                        // Passing isSuccess false stops the animations but leaves the adapter and
                        // the no-more-data state untouched.
                        updateUI(false,false);
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String message, Integer code) throws IOException {

                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            updateUI(false,false);
                            return;
                        }

                        // A reply that is not a list is shown as a toast and treated as the end of
                        // data.
                        if(!(obj instanceof List)) {
                            Log.i(TAG, "list is empty.!");
                            Toast.makeText(getActivity(), "list is empty.!", Toast.LENGTH_SHORT).show();
                            updateUI(true,true);
                            return;
                        }
                        List<TGPostModel> models = (List<TGPostModel>) obj;

                        // An empty page does not advance pageNumber. On page 1 it still clears old
                        // rows, so a user with no posts sees an empty grid instead of stale items.
                        if (models.size() == 0){
                            Log.i(TAG, "onResponse: ");
                            if (pageNumber == 1) {
                                datas.clear();
                            }
                            updateUI(true,true);
                            return;
                        }

                        // Page 1 replaces the list; later pages append to it.
                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(models);
                        }else {
                            datas.addAll(models);
                        }

                        pageNumber ++;
                        // Example: a page of 20 items may be followed by more, so load-more stays
                        // enabled; a page of 13 means the last page was reached, so load-more is
                        // disabled.
                        if (models.size() < 20) {
                            updateUI(true,true);
                        }else {
                            updateUI(false,true);
                        }
                        Log.d(TAG, "onResponse: 作品数 models count is " + models.size());
                    }
                }
        );
    }

    //---------------RecyclerView-----------------------------------------------------//

    //初始化视图
    public void initView() {
        //瀑布流布局
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setItemAnimator(null);

        mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(14));
        //设置Adapter
        mAdapter = new HomeRecommendListAdapter(datas, 14, getActivity());
        //设置item子view的点击事件ing
        mAdapter.setOnItemClickLitener(new HomeRecommendListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                TGPostModel post = datas.get(position);
                for (TGResource resource: post.getResources()) {
                    int fileType = resource.getFileType();
                }

                Intent intent = new Intent(getActivity(), TGPostDetailActivity.class);
                intent.putExtra("TGPostModel", post);
                startActivity(intent);

            }
        });

        //设置适配器
        mRecyclerView.setAdapter(mAdapter);


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset before loading so the request asks for page 1 and the callback clears
                // datas.
                pageNumber = 1;
                loadDatas();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses the pageNumber already advanced by the previous successful page.
                loadDatas();
            }
        });
    }

    public void updateUI(Boolean isNoMoreData,
                         Boolean isSuccess){
        // The callback can arrive after the fragment has detached, when getActivity returns null;
        // the UI update is then dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both animations are finished on every outcome so the spinner never stays
                // visible; only success goes on to refresh the adapter.
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();

                if(!isSuccess) return;

                mAdapter.notifyDataSetChanged();

                // Marks the footer as exhausted so further pulls do not fire onLoadMore.
                if (isNoMoreData){
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
}
