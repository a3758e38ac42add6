/*
 * Shows a fixed list of legal and information rows and opens a page for the row the user taps.
 * onCreate binds the views and calls setupUI, which gives the shared datas list to the adapter and
 * registers a refresh listener. onResume then calls autoRefresh, which runs that listener; it
 * calls loadDatas, which rebuilds datas with six typed items and calls updateUI to end the refresh
 * on the UI thread. Item clicks read the type of the tapped item: types 21 to 23 open an in-app
 * web page under the base domain, and 30 and 31 hand an address to an external viewer.
 */
package com.example.yeastjun.user.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.user.my.utils.TGUserAboutUsAdapter;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGCircleProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//关于我们
public class TGUserAboutUsActivity extends TGBaseActivity implements View.OnClickListener {
    TextView toolbar_title_textview;
    //返回按钮
    ImageView toolbar_back;
    SmartRefreshLayout refreshLayout_my;
    public RecyclerView recyclerView;

    public TGUserAboutUsAdapter mAdapter;
    /**
     * Shared by the adapter and the click handler; the position passed to onItemClick indexes into
     * this list, so its order must match what loadDatas builds.
     */
    public List<TGBaseItem<TGUserModel>> datas = new ArrayList<>();

    private final static String TAG = "TGUserAboutUsActivity-";
    private String mCompleteKey = TAG + new Date().getTime();

    private RelativeLayout progress_bg_view;
    private TGCircleProgressView progress_view; //进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_about_us);

        recyclerView = findViewById(R.id.recyclerview_my);
        progress_bg_view = findViewById(R.id.progress_bg_view);
        progress_view = findViewById(R.id.progress_view);
        toolbar_back = findViewById(R.id.toolbar_back); //返回按钮
        refreshLayout_my = findViewById(R.id.refreshLayout_my);

        UIHelper.expendTouchArea(toolbar_back,20);

        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setText(getString(R.string.about_us));

        TGUserManager.share().getUserModel();
        setupUI();

        toolbar_back.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt on each resume, so they use the current user model again after the user
        // comes back from another screen.
        refreshLayout_my.autoRefresh();//触发刷新
    }

    public void setupUI(){
        Log.d(TAG, "setupUI: ");
        refreshLayout_my.setEnableLoadMore(false); //不支持加载更多
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // The adapter gets the same list that loadDatas clears and refills, so
        // notifyDataSetChanged after a refill is what redraws the rows.
        mAdapter = new TGUserAboutUsAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGUserAboutUsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                String url = "";
                TGBaseItem<TGUserModel> baseItem = datas.get(position);
                // The item type, not the position, picks the target; for example the fourth row
                // built by loadDatas has type 30 and opens the filing record site outside the app.
                // Type 40 and any other type reach default and do nothing.
                switch (baseItem.getType()){
                    case 21:    //隐私政策
                        url = Http.getBaseDomainUrl()+"/views/privateProtocol.html";
                        // The full address goes under the key "url" for TGWebCommonActivity to
                        // load.
                        Intent webIntent = new Intent(TGUserAboutUsActivity.this, TGWebCommonActivity.class);
                        webIntent.putExtra("url",url);
                        startActivity(webIntent);
                        break;
                    case 22:    //服务协议
                        url = Http.getBaseDomainUrl()+"/views/serviceProtocol.html";
                        Intent webIntent2 = new Intent(TGUserAboutUsActivity.this, TGWebCommonActivity.class);
                        webIntent2.putExtra("url",url);
                        startActivity(webIntent2);

                        break;

                    case 23:    //社区规范
                        url = Http.getBaseDomainUrl()+"/views/communityRule.html";
                        Intent webIntent3 = new Intent(TGUserAboutUsActivity.this, TGWebCommonActivity.class);
                        webIntent3.putExtra("url",url);
                        startActivity(webIntent3);

                        break;
                    case 30:    //备案
                        // ACTION_VIEW lets the system choose an app, such as a browser, to show
                        // the address, instead of the in-app web screen.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
                        startActivity(intent);
                        break;
                    case 31:    //公司
                        // Uses getBaseUrl, not the getBaseDomainUrl used by the web-page cases
                        // above.
                        String tgWebUrl =  Http.getBaseUrl();
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setData(Uri.parse(tgWebUrl));
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }

            }
        });
        recyclerView.setAdapter(mAdapter); //加载适配器

        refreshLayout_my.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the page counter, a field declared outside this class, before reloading;
                // this screen only ever builds one page.
                pageNumber = 1;
                loadDatas();
            }

        });

    }

    public void loadDatas(){
        TGUserModel userModel = TGUserManager.share().getUserModel();
        // Clearing first keeps repeated refreshes from adding duplicates; each call leaves exactly
        // six items, in the order 21, 22, 23, 30, 31, 40.
        datas.clear();
        //添加类型（隐私政策）
        datas.add(new TGBaseItem<>(21, userModel));

        //添加类型（服务协议）
        datas.add(new TGBaseItem<>(22, userModel));
        //添加类型（社区规范）
        datas.add(new TGBaseItem<>(23, userModel));

        //添加类型（备案）
        datas.add(new TGBaseItem<>(30, userModel));
        //添加类型（版权所有）
        datas.add(new TGBaseItem<>(31, userModel));
        //添加类型
        datas.add(new TGBaseItem<>(40, userModel));//添加到数组
        // mAdapter is created in setupUI, which onCreate runs before any refresh can start, so
        // this guard only matters if loadDatas is called earlier.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        // Reports a successful load with no more data, which ends the refresh.
        updateUI(true, true);
    }

    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {
        // Posting to the UI thread lets this be called from a background thread, because the
        // refresh layout and the adapter must be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh is finished before the success check, so a failed load still stops
                // the refresh but leaves the list unchanged.
                refreshLayout_my.finishRefresh(true);   //结束刷新
                if (!isSuccess) return;
                mAdapter.notifyDataSetChanged();
                if (isNoMoreData == true) {
                    refreshLayout_my.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.toolbar_back: //返回按钮
                finish(); // 返回上个页面
                break;
            default:
                break;
        }
    }
}
