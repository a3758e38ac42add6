/*
 * Shows the current user's collected posts in a two-column staggered grid, fetched 20 per page.
 * Pull-to-refresh resets pageNumber to 1 and reloads, while load-more fetches the next page. Both
 * go through requestPostData, which fills datas and calls updateUI to end the refresh states and
 * rebind the adapter. A refresh also starts on resume while the list is empty and whenever a
 * TGPostUpdateBroadcast action arrives, and tapping a post opens its detail screen.
 */
package com.example.yeastjun.user.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class TGPostCollectPgList extends Fragment {

    private RecyclerView  mRecyclerView ;//展示控件
    public RefreshLayout mRefreshLayout;
    private    HomeRecommendListAdapter mAdapter;
    /**
     * Next 1-based page to request; advanced only after a non-empty page has been stored.
     */
    private Integer pageNumber = 1;
    private final static String TAG = "TGPostCollectPgList- ";

    /**
     * The list given to the adapter and indexed by item clicks; requestPostData replaces or
     * extends it before updateUI rebinds the grid.
     */
    List<TGPostModel> datas = new ArrayList<>();
    TGPostUpdateBroadcast mReceiver;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_post_collect, null);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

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

        // Loads only while nothing is held, so coming back to the fragment keeps the pages already
        // loaded.
        if(datas.size() == 0){
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver lives from onCreateView until onDestroy, not just for the view's lifetime.
        shutDownBroadcast();
    }

    public void loadDatas(){
        requestPostData();
    }

    ///事件
    public void monitorEvent(){
        // Drops any receiver from an earlier view before registering a new one, so a recreated
        // view does not leave two listeners refreshing the list.
        shutDownBroadcast();
        mReceiver = new TGPostUpdateBroadcast();
        IntentFilter  filter = new IntentFilter();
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

    public void shutDownBroadcast(){
        if (mReceiver!=null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    //请求post
    public void requestPostData(){

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("pageNumber", pageNumber);
        parameters.put("pageSize", 20);
        parameters.put("authorUserId", TGUserManager.share().getUserModel().getServiceId());
        parameters.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("collection/postList.do", null, parameters,  TGPostModel.class,false,  new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                if(obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false,false);
                    return;
                }

                // A body that is not a list is handled like the end of the data: a toast is shown
                // and load-more is closed.
                if(obj instanceof List){
                    //noop
                }else {
                    Log.i(TAG, "list is empty.!");
                    Toast.makeText(getActivity(), "list is empty.!", Toast.LENGTH_SHORT).show();
                    updateUI(true,true);
                    return;
                }

                List<TGPostModel> models = (List)obj;

                // An empty page ends paging without advancing pageNumber; on page 1 it also clears
                // the old posts, so a refresh that finds nothing shows an empty grid. E.g., page 1
                // with 20 posts sets pageNumber to 2; an empty page 2 then closes load-more with
                // pageNumber still 2.
                if (models.size() == 0){
                    Log.i(TAG, "onResponse: ");
                    if (pageNumber.intValue() == 1) {
                        datas.clear();
                    }
                    updateUI(true,true);
                    return;
                }

                if(pageNumber.intValue() == 1){
                    datas.clear();
                    datas.addAll(models);
                }else {
                    datas.addAll(models);
                }

                pageNumber += 1;

                // Fewer than 20 posts means this was the last page.
                if (models.size()<20) {
                    updateUI(true,true);
                }else {
                    updateUI(false,true);
                }

                Log.d(TAG, "onResponse: models count is " + models.size() );
            }

            @Override
            public void onFailure(Call call, IOException e, String message, Integer code) {
                updateUI(false,false);
            }
        });
    }

    //初始化
    public void initView(){

        StaggeredGridLayoutManager manager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(manager1);
        // With no item animator, the full rebinds in updateUI redraw the grid without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new PostSpacesItemDecoration(14));

        mAdapter = new HomeRecommendListAdapter(datas, 14, getActivity());

        mAdapter.setOnItemClickLitener(new HomeRecommendListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position is used directly as the index into datas, the list the
                // adapter was built with.
                TGPostModel  model = datas.get(position);

                for (TGResource source : model.getResources()) {
                    if(source.getFileType() == TGResource.FileTypeVideo){
                    }
                }

                Intent intent = new Intent(getActivity() ,TGPostDetailActivity.class );
                // The detail screen reads the post from the extra keyed TGPostModel.
                intent.putExtra("TGPostModel",model);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reset before loading so the response replaces datas instead of appending to it.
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

    //更新UI
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess){
        // While attached, both refresh and load-more always end. When isSuccess is false the list
        // is not rebound, and the no-more-data footer is not set.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if(!isSuccess){
                    return;
                }
                // The whole grid is rebound because datas was changed in place with no per-item
                // notifications.
                mAdapter.notifyDataSetChanged();
                if(isNoMoreData){
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

}
