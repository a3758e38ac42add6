package com.example.yeastjun.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.message.utils.TGPMessagePlatformAdapter;
import com.example.yeastjun.message.utils.model.TGNotificationModel;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.user.my.utils.model.TGMCatogryModel;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.redpoint.TGRedPointLabel;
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

public class TGAllMessageFragement extends Fragment implements View.OnClickListener{

    private static final String TAG = "FileLocalFragment- ";

    ImageView pm_comment;
    ImageView pm_like;
    ImageView pm_follow;

    private RecyclerView recyclerView;

    RelativeLayout pm_comment_bg;
    RelativeLayout pm_like_bg;
    RelativeLayout pm_follow_bg;

    TGRedPointLabel commentBadge;
    TGRedPointLabel likeBadge;
    TGRedPointLabel followBadge;

    public RefreshLayout mRefreshLayout;
    public Integer pageNumber = 1;
    List<TGNotificationModel> datas = new ArrayList<>();
    private TGPMessagePlatformAdapter mAdapter;

    public TGAllMessageFragement() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragement_all_message, container, false);

        pm_comment = (ImageView)rootView.findViewById(R.id.pm_comment);
		pm_like = (ImageView)rootView.findViewById(R.id.pm_like);
		pm_follow = (ImageView)rootView.findViewById(R.id.pm_follow);

        pm_comment_bg = (RelativeLayout)rootView.findViewById(R.id.pm_comment_bg);
        pm_like_bg = (RelativeLayout)rootView.findViewById(R.id.pm_like_bg);
        pm_follow_bg = (RelativeLayout)rootView.findViewById(R.id.pm_follow_bg);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        mRefreshLayout = (RefreshLayout)rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);

        initView(rootView);

        pm_comment.setOnClickListener(this);
        pm_like.setOnClickListener(this);
        pm_follow.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        loadData();

        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    private void initView(View view) {
        GradientDrawable drawable = (GradientDrawable)pm_comment_bg.getBackground();
        drawable.setColor(Color.argb(200, 243, 199, 26));

        drawable = (GradientDrawable)pm_like_bg.getBackground();
        drawable.setColor(Color.argb(200, 248, 107, 107));

        drawable = (GradientDrawable)pm_follow_bg.getBackground();
        drawable.setColor(Color.argb(200, 20, 216, 180));

        commentBadge = new TGRedPointLabel(getContext(), 30);
        commentBadge.setNum(0);
        commentBadge.setTargetView(pm_comment_bg);
        commentBadge.setVisibility(View.GONE);

        likeBadge = new TGRedPointLabel(getContext(), 30);
        likeBadge.setNum(0);
        likeBadge.setTargetView(pm_like_bg);
        likeBadge.setVisibility(View.GONE);

        followBadge = new TGRedPointLabel(getContext(), 30);
        followBadge.setNum(0);
        followBadge.setTargetView(pm_follow_bg);
        followBadge.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new TGPMessagePlatformAdapter(datas, getActivity());
        mAdapter.setOnItemClickLitener(new TGPMessagePlatformAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                TGNotificationModel model = datas.get(position);

                Intent intent =  new Intent(getActivity(), TGPlatformMessageDetailActivity.class);

                intent.putExtra("title", model.getTitle());
                intent.putExtra("data", model.getData());

                TGAllMessageFragement.this.startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNumber = 1;
                requestPlatformMessages();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                requestPlatformMessages();
            }
        });
    }

    public void updateUIBy(List<TGMCatogryModel> list){

        for (TGMCatogryModel model : list) {
            switch (model.getType()) {

                case 130: {
                    //点赞未读消息

                    if (model.getUnReadCount() == null || model.getUnReadCount() <= 0) {
                        likeBadge.setVisibility(View.GONE);
                        break;
                    }
                    likeBadge.setNum(model.getUnReadCount());

                    break;
                }
                case 121: {
                    //评论未读消息

                    if (model.getUnReadCount() == null || model.getUnReadCount() <= 0) {
                        commentBadge.setVisibility(View.GONE);
                        break;
                    }

                    commentBadge.setNum(model.getUnReadCount());
                    break;
                }
                case 140: {
                    //关注未读消息

                    if (model.getUnReadCount() == null || model.getUnReadCount() <= 0) {
                        followBadge.setVisibility(View.GONE);
                        break;
                    }

                    followBadge.setNum(model.getUnReadCount());
                    break;
                }
            }
        }
    }

    public void loadData() {

        requestAllUnreadMessage();
    }

    public void requestAllUnreadMessage() {

        Map<String, Object> params = new HashMap<>();
        params.put("sessionkey",  TGUserManager.share().getSessionkey());

        Http.post2("notification/unreadCountCategoryList.do", null, params, TGMCatogryModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String message, Integer errorCode) {
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    return;
                }

                List<TGMCatogryModel> models = (List<TGMCatogryModel>)obj;

                if (TGAllMessageFragement.this.getActivity() == null) return;
                TGAllMessageFragement.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        TGAllMessageFragement.this.updateUIBy(models);
                    }
                });
            }
        });
    }

    public void requestPlatformMessages() {

        Map<String, Object> params = new HashMap<>();
        params.put("orderBy", 1);
        params.put("typeStr", "100");//平台聚合
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 20);

        Http.post2("notification/list2.do", null, params, TGNotificationModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String message, Integer errorCode) {

                if (TGAllMessageFragement.this.getActivity() == null) return;
                TGAllMessageFragement.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        TGAllMessageFragement.this.showFailtureUI("获取失败、请检查网络.");
                        TGAllMessageFragement.this.updateUI(false, false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response, final Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {

                if (TGAllMessageFragement.this.getActivity() == null) return;
                TGAllMessageFragement.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        if (obj == null) {
                            Log.d(TAG, "obj is null!! ");
                            Toast.makeText(TGAllMessageFragement.this.getActivity(), "obj is null!!", Toast.LENGTH_SHORT).show();
                            TGAllMessageFragement.this.updateUI(false, false);
                            return;
                        }
                        if ((obj instanceof List) == false) {
                            Log.i(TAG, "list is empty.!");
                            Toast.makeText(TGAllMessageFragement.this.getActivity(), "list is empty.!", Toast.LENGTH_SHORT).show();

                            TGAllMessageFragement.this.updateUI(true, true);
                            return;
                        }

                        List<TGNotificationModel> list = (List<TGNotificationModel>) obj;

                        if (list.size() == 0) {
                            Log.i(TAG, "onResponse: ");
                            if (pageNumber == 1) {
                                datas.clear();
                            }
                            TGAllMessageFragement.this.updateUI(true, true);
                            return;
                        }

                        if (pageNumber == 1) {
                            datas.clear();
                            datas.addAll(list);
                        } else {
                            datas.addAll(list);
                        }
                        pageNumber++;

                        if (list.size() < 20) {
                            TGAllMessageFragement.this.updateUI(true, true);

                        } else {
                            TGAllMessageFragement.this.updateUI(false, true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pm_comment: {

                Intent intent_subLike = new Intent(getActivity(), TGMCommentListActivity.class);
                startActivity(intent_subLike);
                break;
            }
            case R.id.pm_like: {

                Intent intent_subLike = new Intent(getActivity(), TGMLikeListActivity.class);
                startActivity(intent_subLike);
                break;
            }
            case R.id.pm_follow: {

                Intent intent_sfollow = new Intent(getActivity(), TGMFollowListActivity.class);
                startActivity(intent_sfollow);
                break;
            }
        }
    }

    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();

                if (isSuccess == false) {
                    return;
                }
                mAdapter.notifyDataSetChanged();

                if (isNoMoreData == true) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    public void showFailtureUI(final String msg) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
