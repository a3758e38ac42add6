/*
 * Shows the signed-in user's profile screen as a RecyclerView with two fixed rows: a header row,
 * and a bottom row that lists either the user's released posts or their collected posts, depending
 * on the adapter's currentBottomShowType. Pull-to-refresh reloads the user detail and page 1 of
 * the visible tab, and load-more fetches the next page of that tab. Each list request builds up
 * its pages in its own list, copies them into bottomItem, and calls updateUI to redraw row 1 and
 * end the refresh and load-more states. A broadcast receiver is registered with the view and
 * removed in onDestroyView; it triggers a refresh on status 1, and every onResume refreshes too.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.user.my.utils.TGPostUserOwnAdapter;
import com.example.yeastjun.user.my.utils.model.TGMCatogryModel;
import com.example.yeastjun.user.my.utils.model.TGUserModuleItem;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.broadcast.LoginBroadcastReceiver;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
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

public class MyFragment extends Fragment {

    RecyclerView puo_recyclerview;
    SmartRefreshLayout puo_refreshLayout;
    TGUserModel userModel;

    /**
     * Gives the same user to both rows. Row 0 is redrawn and the list jumps to the top only once
     * setupUI has created the adapter, so the call from onCreateView, which runs before setupUI,
     * only updates the items.
     */
    public void setUserModel(TGUserModel userModel) {
        this.userModel = userModel;
        headItem.setUserModel(userModel);
        bottomItem.setUserModel(userModel);

        if(mAdapter != null){
            mAdapter.notifyItemChanged(0);
            puo_recyclerview.scrollToPosition(0);
        }
    }

    /**
     * The two rows are created with the fragment, not the view, so setUserModel can reach them
     * before setupUI adds them to datas; bottomItem also holds the per-tab post lists the bottom
     * row shows.
     */
    TGUserModuleItem headItem=new TGUserModuleItem();
    TGUserModuleItem bottomItem=new TGUserModuleItem();
    List<TGUserModuleItem> datas = new ArrayList();

    TGPostUserOwnAdapter   mAdapter;
    LinearLayoutManager   mLayoutManager;
    /**
     * Next 1-based page to request for each tab; reset to 1 on refresh or first tab load, and
     * advanced only after a response has been applied on the UI thread.
     */
    private Integer pageNumber = 1;
    private Integer pageNumberForCollect = 1;
    private final static String TAG = "MyFragment- ";
    /**
     * All pages received so far for each tab; page 1 replaces the contents, later pages append,
     * and the whole list is then copied into bottomItem.
     */
    List<TGPostModel> datasForCollect = new ArrayList<>();
    List<TGPostModel> datasForProduct = new ArrayList<>();
    LoginBroadcastReceiver mReceiver = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View  view = inflater.inflate(R.layout.fragment_post_my, container, false);

        puo_recyclerview = view.findViewById(R.id.puo_recyclerview);
        puo_refreshLayout = view.findViewById(R.id.puo_refreshLayout);

        TGUserModel model = TGUserManager.share().getUserModel();

        setUserModel(model);

        setupUI();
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
        Log.d(TAG, "onResume: ");
        // Fires the refresh listener on every resume, so coming back to this screen reloads the
        // user and page 1 of whichever tab is showing.
        puo_refreshLayout.autoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    private void setupUI(){

        // Row order matters: position 0 is the header and position 1 the bottom row, which the
        // notifyItemChanged(0) and notifyItemChanged(1) calls elsewhere rely on.
        datas.clear();
        datas.add(headItem);
        datas.add(bottomItem);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        puo_recyclerview.setLayoutManager(mLayoutManager);
        mAdapter =  new TGPostUserOwnAdapter(datas,  getActivity());
        puo_recyclerview.setAdapter(mAdapter);

        puo_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The user detail and the tab's first page are requested side by side; the tab's
                // page counter is reset first so its response replaces, rather than appends to,
                // the posts already held.
                loadDatas();
                if(mAdapter.currentBottomShowType == TGPostUserOwnAdapter.TagClickProducts){
                    pageNumber = 1;
                    requestPostReleasedData();
                }else{
                    pageNumberForCollect = 1;
                    requestPostCollectData();
                }
            }
        });

        puo_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more keeps the current page number, which already points one past the last
                // page applied.
                if (mAdapter.currentBottomShowType == TGPostUserOwnAdapter.TagClickProducts) {
                    requestPostReleasedData();
                }else {
                    requestPostCollectData();
                }
            }
        });

        mAdapter.setOnItemClickLitener(new TGPostUserOwnAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemSubViewClick(int position, int clickTag) {

                // A tab click in the header fetches page 1 of that tab only when nothing is loaded
                // for it yet; switching back to a loaded tab just redraws row 1 with what
                // bottomItem already holds.
                if (position == 0 && clickTag == TGPostUserOwnAdapter.TagClickCollect) {
                    if (bottomItem.getModelsForCollect().size() == 0) {
                        pageNumberForCollect = 1;
                        requestPostCollectData();
                    }
                } else if (position == 0 && clickTag == TGPostUserOwnAdapter.TagClickProducts) {
                    if (bottomItem.getModelsForProduct().size() == 0) {
                        pageNumber = 1;
                        requestPostReleasedData();
                    }
                }
                mAdapter.notifyItemChanged(1);
            }
        });
    }

    public void loadDatas(){
        requestUserDetail();
    }

    public void requestUserDetail(){

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("sessionkey", TGUserManager.share().getSessionkey());

        // On success this replaces the user via setUserModel, ends the refresh and only then asks
        // for unread counts, so those are requested after each successful detail load.
        Http.post2("user/owndetailForPost.do", null, parameters,  TGUserModel.class ,false,  new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                if(obj == null){
                    Log.d(TAG, "obj is null!! ");
                    return;
                }
                TGUserModel models = (TGUserModel) obj;

                // The callback may arrive after the fragment has left its activity; with no
                // activity there is nothing to update, so the result is dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUserModel(models);
                        puo_refreshLayout.finishRefresh(true);
                        requestAllUnReadMessage();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e, String message, Integer code) {
                // The cast relies on the host activity being a TGBaseActivity, which supplies
                // showFailtureUI.
                TGBaseActivity activity = (TGBaseActivity)getActivity();
                if (activity == null) {
                    return;
                }
                activity.showFailtureUI(message);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        puo_refreshLayout.finishRefresh(true);
                    }
                });
            }
        });
    }

    ///请求post
    public void requestPostReleasedData(){

        // When not logged in, no request is sent and no refresh or load-more state is changed
        // here.
        if(!TGUserManager.share().isLogin()){
            return;
        }

        Map<String,Object> parameters = new HashMap<>();

        parameters.put("pageNumber", pageNumber);
        parameters.put("pageSize", 20);
        // The stored user: after a login elsewhere setUserModel has not run yet.
        parameters.put("authorUserId", TGUserManager.share().getUserModel().getServiceId());
        parameters.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("sharePost/list.do", null, parameters, TGPostModel.class, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                if(obj == null){
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false, false);
                    return;
                }
                List<TGPostModel> models = (List)obj;
                int length = models.size();

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<TGPostModel> modelsForProduct = bottomItem.getModelsForProduct();

                        Boolean isScrollToTop = false;

                        // Page 1 replaces the held posts and asks updateUI to scroll to the top;
                        // any later page appends.
                        if(pageNumber == 1){
                            isScrollToTop = true;
                            datasForProduct.clear();
                            datasForProduct.addAll(models);
                        }else {
                            datasForProduct.addAll(models);
                        }

                        // Advanced only here, so a failed or null response leaves the same page to
                        // be requested again.
                        pageNumber += 1;

                        modelsForProduct.clear();
                        modelsForProduct.addAll(datasForProduct);

                        // A short page means there is nothing more: page 1 with 20 posts leaves
                        // load-more open and sets pageNumber to 2; page 2 with 7 posts gives 27
                        // posts, pageNumber 3, and the no-more-data footer.
                        if (models.size()<20) {
                            updateUI(true,isScrollToTop);
                        }else {
                            updateUI(false,isScrollToTop);
                        }
                    }
                });

                Log.d(TAG, "onResponse: models count is " + length );
            }

            @Override
            public void onFailure(Call call, IOException e, String message, Integer code) {
                updateUI(false, false);
            }
        });
    }

    //请求收藏
    public void requestPostCollectData(){

        // Same request shape as the released list, but the author id comes from the userModel
        // field, the user last passed to setUserModel.
        Map<String,Object> parameters = new HashMap<>();
        parameters.put("pageNumber", pageNumberForCollect);
        parameters.put("pageSize", 20);
        parameters.put("authorUserId", userModel.getServiceId());
        parameters.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("collection/postList.do", null, parameters, TGPostModel.class, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                if(obj == null){
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false, false);
                    return;
                }
                List<TGPostModel> models = (List)obj;
                int length = models.size();

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<TGPostModel> modelsForCollect = bottomItem.getModelsForCollect();

                        Boolean isScrollToTop = false;
                        // Same page logic as the released list, applied to the collection counter
                        // and lists.
                        if(pageNumberForCollect == 1){
                            isScrollToTop = true;
                            datasForCollect.clear();
                            datasForCollect.addAll(models);
                        }else {
                            datasForCollect.addAll(models);
                        }

                        pageNumberForCollect += 1;

                        modelsForCollect.clear();
                        modelsForCollect.addAll(datasForCollect);

                        if (models.size()<20) {
                            updateUI(true,isScrollToTop);
                        }else {
                            updateUI(false,isScrollToTop);
                        }
                    }
                });
                Log.d(TAG, "onResponse: 收藏 count is " + length );
            }

            @Override
            public void onFailure(Call call, IOException e, String message, Integer code) {
                updateUI(false, false);
            }
        });
    }

    /**
     * Asks the server for unread notification counts grouped by category, using only the session
     * key.
     */
    public void requestAllUnReadMessage(){

        Map<String,Object> parameters = new HashMap<>();

        parameters.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("notification/unreadCountCategoryList.do", null, parameters, TGMCatogryModel.class, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                if(obj == null){
                    Log.d(TAG, "obj is null!! ");
                    return;
                }

                List<TGMCatogryModel> models = (List)obj;

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for (TGMCatogryModel model : models) {

                            if (model.getUnReadCount() > 0) {
                            }
                        }
                    }
                });

            }
          @Override
          public void onFailure(Call call, IOException e, String message, Integer code) {
        
          }
        });
    }

    //更新UI
    public void updateUI(Boolean isNoMoreData, Boolean isScrollToTop){

        // Can be called from any thread, since the work is posted to the UI thread. While attached
        // it always ends the refresh and redraws row 1 from bottomItem; isScrollToTop is true only
        // for page 1 results.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(1);
                puo_refreshLayout.finishRefresh(true);
                if(isNoMoreData){
                    puo_refreshLayout.finishLoadMoreWithNoMoreData();
                }else{
                    puo_refreshLayout.finishLoadMore();
                }
                if(isScrollToTop){
                    puo_recyclerview.smoothScrollToPosition(0);
                }
            }
        });
    }

    public void monitorEvent(){

        mReceiver = new LoginBroadcastReceiver();
        IntentFilter  filter = new IntentFilter();
        // Both action names reach the same listener; the status extra decides what happens.
        filter.addAction("CommentBroadcastReceiver");
        filter.addAction("LoginBroadcastReceiver");
        mReceiver.setmOnMessageListener(new LoginBroadcastReceiver.OnMessageListener() {
            @Override
            public void onReceiverMessage(Context context, Intent intent) {
                // Only status 1 triggers a refresh; an intent without the extra reads as 0 and is
                // ignored.
                int status = intent.getIntExtra("status", 0);
                Log.d(TAG, "onReceive: " + status);
                if(status == 1){
                    puo_refreshLayout.autoRefresh();
                }
            }
        });
        // Registered as each view is created and paired with the unregister in onDestroyView.
        getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroyView() {

        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
}
