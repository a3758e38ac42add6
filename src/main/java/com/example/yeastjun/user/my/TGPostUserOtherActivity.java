/*
 * Shows another user's profile as a vertical list of exactly two rows: a header item and a
 * post-list item, both holding the TGUserModel passed in the "model" Intent extra. Every resume
 * auto-refreshes. The refresh fetches the user's details, rebuilds the bottom-sheet menu and
 * reloads page 1 of that user's posts, while load-more appends later pages into the post-list
 * item. The bottom sheet offers three actions: opening the report screen for this author, blocking
 * the user after a confirmation dialog, or hiding the sheet. Network callbacks move their view
 * work onto the UI thread with runOnUiThread.
 */
package com.example.yeastjun.user.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.TGReportListActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.user.my.utils.TGPostUserOtherAdapter;
import com.example.yeastjun.user.my.utils.model.TGUserModuleItem;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.sheet.TGSheetBottomCommon;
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

public class TGPostUserOtherActivity extends TGBaseActivity implements View.OnClickListener {

    private static final String TAG = "TGPostUserOtherActivity- ";
    RecyclerView puo_recyclerview;
    SmartRefreshLayout puo_refreshLayout;
    TGPostUserOtherAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    TGUserModel userModel;
    /**
     * headItem is row 0 and productListItem is row 1, as added in setupUI. notifyItemChanged(0)
     * and notifyItemChanged(1) depend on that order.
     */
    TGUserModuleItem headItem = new TGUserModuleItem();
    TGUserModuleItem productListItem = new TGUserModuleItem();
    List<TGUserModuleItem> datas = new ArrayList<>();
    public TGSheetBottomCommon bottom_sheet;
    /**
     * Next page of the other user's posts, 1-based. Refresh resets it to 1, and every successful
     * response advances it.
     */
    private Integer pageNumber = 1;



    /**
     * Copies the model into both rows. During onCreate this runs before setupUI, so mAdapter is
     * still null and no notification happens. Later calls from requestUserDetail re-bind the
     * header row and scroll to the top.
     */
    public void setUserModel(TGUserModel model) {
        this.userModel = model;
        headItem.setUserModel(userModel);
        productListItem.setUserModel(userModel);
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(0);
            puo_recyclerview.scrollToPosition(0);
        }
    }

    /**
     * Titles for the bottom sheet. They are cleared and refilled on each refresh.
     */
    List<String> rightMenusDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_post_userother);

        // Keeps a reference to the activity because inside the anonymous listener below, this
        // would refer to the listener rather than a Context.
        TGPostUserOtherActivity that = this;

        // Lets the layout extend behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        //控件初始化
        puo_recyclerview =  findViewById(R.id.puo_recyclerview);
        puo_refreshLayout = (SmartRefreshLayout) findViewById(R.id.puo_refreshLayout);
        bottom_sheet = (TGSheetBottomCommon)findViewById(R.id.bottom_sheet);
        //获取传过来的用户数据
        Intent intent = getIntent();
        // Every request below reads userModel.getServiceId(), so the launching Intent must carry
        // this extra.
        TGUserModel model = (TGUserModel) intent.getSerializableExtra("model");
        setUserModel(model);
        //视图初始化
        setupUI();
        //底部sheet的点击事件
        bottom_sheet.setmOnBgClickListener(new TGSheetBottomCommon.OnBgClickListener() {
            @Override
            public void onClick() {
                bottom_sheet.setVisibility(View.GONE);
            }
        });
        bottom_sheet.setmOnItemClickListener(new TGSheetBottomCommon.OnItemClickListener() {
            @Override
            public void onItemClick(String title, int position) {
                // The three branches match the three titles added in createRightMenuesDatas. The
                // first opens the report screen for this author's id, the second asks to confirm a
                // block, and the third hides the sheet.
                if (title == "举报"){

                    Intent intent = new Intent(that, TGReportListActivity.class);
                    intent.putExtra("authorId", userModel.getServiceId());
                    startActivityForResult(intent, 0);

                    bottom_sheet.setVisibility(View.GONE);
                }else if(title == "屏蔽用户"){
                    showAlertUI();
                }else if (title == "取消") {
                    bottom_sheet.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including a return from the report screen, reloads the user and page 1 of
        // the posts through the refresh listener.
        puo_refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }



    //========== Receive Actions ===============
    public void showAlertUI(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Block_this_user)
                .setMessage(R.string.You_will_not_receive_information_from_this_user)
                .setIcon(R.mipmap.yeast_jun_logo)//设置图标
                .setPositiveButton(R.string.Sure, new DialogInterface.OnClickListener() {//添加"Yes"按钮
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Only the confirm button sends the block request; the dialog has no other
                        // button.
                        requestBlockUser(userModel.getServiceId());
                    }
                });
        dialog.create().show();
    }
    //========== Request Datas ===============
    public void requestBlockUser(Integer userId){

        //参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("blackUserId", userId);
        params.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("user/v1/addBlackUser.do", null,
                params, null, false,
                new HttpCallBack() {

                    @Override
                    public void onFailure(Call call, IOException e, String message, Integer code) {
                        // Shows the failure message and leaves the screen open.
                        showFailtureUI(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String message, Integer code) throws IOException {

                        // A null result is treated as a failure.
                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            showFailtureUI(message);
                            return;
                        }

                        // On success a message is shown, then the activity closes. finish is
                        // posted to the UI thread like the other view work in these callbacks.
                        showMessageUI("屏蔽成功、请从新刷新数据、将不再收到他的信息。");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
        );
    }

    //初始化视图
    private void setupUI() {
        //设置数据
        datas.add(headItem);
        datas.add(productListItem);

        //设置适配器
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//纵向
        puo_recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new TGPostUserOtherAdapter(datas,this);
        puo_recyclerview.setAdapter(mAdapter);

        //设置刷新
        puo_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //重新请求接口
                loadDatas();
                pageNumber = 1;
                requestPostData();
            }
        });
        //上拉加载
        puo_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page after the last one loaded, because each success already
                // advanced pageNumber.
                requestPostData();
            }
        });
    }

    public void loadDatas(){
        requestUserDetail();
        createRightMenuesDatas();
    }

    public void createRightMenuesDatas(){
        // Clearing first keeps repeated refreshes from adding the three titles again.
        rightMenusDatas.clear();
        rightMenusDatas.add("举报");
        rightMenusDatas.add("屏蔽用户");
        rightMenusDatas.add("取消");
        // Pushes the new titles into the sheet.
        bottom_sheet.updateUIBy(rightMenusDatas);
    }

    //========== Request Datas ===============
    public void requestUserDetail(){

        //参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("otherUserId", userModel.getServiceId());
        params.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("user/otherdetailForPost.do", null,
                params, TGUserModel.class, false,
                new HttpCallBack() {

                    @Override
                    public void onFailure(Call call, IOException e, String message, Integer code) {
                        // A failure still stops the pull-to-refresh animation so the header does
                        // not stay open.
                        showFailtureUI(message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //结束下拉刷新
                                puo_refreshLayout.finishRefresh(true);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String message, Integer code) throws IOException {

                        // A null result keeps the current header. The refresh animation is then
                        // finished by the posts request's updateUI.
                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            return;
                        }
                        TGUserModel otherUser = (TGUserModel) obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-binds row 0 and scrolls to the top, then closes the refresh
                                // header.
                                setUserModel(otherUser);
                                //结束下拉刷新
                                puo_refreshLayout.finishRefresh(true);
                            }
                        });
                    }
                }
        );
    }

    public void requestPostData(){

        //参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 20);
        // Filters the posts by the displayed user's id, not by the signed-in user.
        params.put("authorUserId",userModel.getServiceId());
        params.put("sessionkey", TGUserManager.share().getSessionkey());

        Http.post2("sharePost/listOfOthers.do", null,
                params, TGPostModel.class, false,
                new HttpCallBack() {

                    @Override
                    public void onFailure(Call call, IOException e, String message, Integer code) {
                        updateUI(false,false);
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String message, Integer code) throws IOException {

                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            updateUI(false,false);
                            return;
                        }

                        // The cast assumes the reply is a list of posts.
                        List<TGPostModel> models = (List<TGPostModel>) obj;
                        // This is the post list held inside productListItem, edited in place. The
                        // local name shadows the field datas, which holds the two rows.
                        List datas = productListItem.getModelsForProduct();

                        Boolean isScrollToTop = false;

                        // Page 1 replaces the old posts and asks for a scroll back to the top;
                        // later pages append without scrolling.
                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(models);
                            isScrollToTop = true;
                        }else {
                            datas.addAll(models);
                        }

                        pageNumber ++;
                        // Example: 20 posts keeps load-more enabled, while 7 posts marks the end
                        // so the footer stops requesting.
                        if (models.size() < 20) {
                            updateUI(true,isScrollToTop);
                        }else {
                            updateUI(false,isScrollToTop);
                        }
                        Log.d(TAG, "onResponse: models count is " + models.size());
                    }
                }
        );
    }

    public void updateUI(Boolean isNoMoreData,
                         Boolean isScrollToTop){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only row 1 is re-bound here; the header row is refreshed separately through
                // setUserModel.
                mAdapter.notifyItemChanged(1);

                //关闭头部刷新动画
                puo_refreshLayout.finishRefresh(true);
                // The load-more footer is finished either as exhausted or as ready for another
                // page.
                if (isNoMoreData){
                    puo_refreshLayout.finishLoadMoreWithNoMoreData();
                }else {
                    puo_refreshLayout.finishLoadMore();
                }
                if (isScrollToTop){
                    puo_recyclerview.smoothScrollToPosition(0);
                }
            }
        });
    }
}
