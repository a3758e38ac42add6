/*
 * Lets the user add a web link to a folder, either by typing it or by picking one of the links the
 * server already knows. onCreate binds the views and reads the target folder from
 * Constant.modelForFile. It then calls setupUI, which wires the list adapter and the
 * pull-to-refresh listener. onResume starts an auto refresh while the list is empty; the refresh
 * resets pageNumber and calls loadDatas, whose callback fills datas on the UI thread and ends the
 * refresh through updateUI. Tapping a row copies its url into the input. The right toolbar button
 * checks and normalizes the url, creates a TGFileUrl under the folder, notifies the folder and
 * finishes.
 */
package com.example.yeastjun.filesystem;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.filesystem.utils.TGLinkItem;
import com.example.yeastjun.filesystem.utils.TGLinkListAdapter;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * note: 将一个链接绑定给一个文件夹
 */
public class TGNewLinkActivity extends TGBaseActivity implements View.OnClickListener{
    private static final String TAG = "TGNewLinkActivity- ";
    ImageView toolbar_back;
    TextView toolbar_right;
    EditText pdc_input_edittext;
    TextView post_tipse_textview,toolbar_title_textview;
    public RecyclerView recyclerview;
    public TGLinkListAdapter mAdapter;
    /**
     * Backs the list and is handed to TGLinkListAdapter by reference, so every change here must be
     * followed by notifyDataSetChanged; each row wraps one TGLinkItem with item type 0.
     */
    public List<TGBaseItem<TGLinkItem>> datas = new ArrayList<>();
    SmartRefreshLayout mrefreshLayout;
    //新添加的链接，将会存放到这个文件夹中。
    TGFolderModel fatherFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_new_link);

        toolbar_back = (ImageView)findViewById(R.id.toolbar_back);
        int minSize = 20;
        UIHelper.expendTouchArea(toolbar_back,minSize);
        toolbar_right = (TextView)findViewById(R.id.toolbar_right);
        pdc_input_edittext = (EditText)findViewById(R.id.pdc_input_edittext);
        post_tipse_textview = (TextView)findViewById(R.id.post_tipse_textview);
        toolbar_title_textview = (TextView)findViewById(R.id.toolbar_title_textview);
        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        mrefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        //获取传递数据
        fatherFolder = (TGFolderModel) Constant.modelForFile;
        //初始化UI
        setupUI();

        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        //只有当还没有数据的时候，才去刷新
        if (datas.size() == 0){
            // autoRefresh fires the OnRefreshListener set in setupUI, so setupUI must run first,
            // as onCreate ensures; coming back to a screen that already has rows keeps them and
            // sends no request.
            mrefreshLayout.autoRefresh();
        }
    }

    private void setupUI(){
        toolbar_title_textview.setText(getString(R.string.import_link));
        post_tipse_textview.setText(getString(R.string.import_link_tips));
        pdc_input_edittext.setHint(getString(R.string.please_input));
        //设置为书写模式。
        pdc_input_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);




        // 设置LinearLayout
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        // The adapter holds the same datas list, so loadDatas only edits the list and then asks
        // the adapter to redraw.
        mAdapter = new TGLinkListAdapter(datas, TGNewLinkActivity.this);
        mAdapter.setOnItemClickLitener(new TGLinkListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes datas directly; a row whose url is null leaves the current
                // input unchanged.
                TGBaseItem<TGLinkItem> appItem = datas.get(position);
                String router = appItem.getObj().getUrl();
                if (router != null){
                    pdc_input_edittext.setText(router);
                }
            }
        });
        recyclerview.setAdapter(mAdapter);


        mrefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the response handler clear the old rows before adding
                // the new ones.
                pageNumber = 1;
                loadDatas();
            }
        });
    }







    public void loadDatas(){
        Map<String, Object> bodyData = new HashMap<>();

        // The page size is sent as the string "20" and must match the 20 used in onResponse to
        // detect the last page.
        bodyData.put("pageNumber", pageNumber);
        bodyData.put("pageSize", "20");
        String sessionkey = TGUserManager.share().getSessionkey();
        bodyData.put("sessionkey",sessionkey);
        // The HttpCallBack methods switch to the UI thread with runOnUiThread before they touch
        // views or datas.
        Http.post2("weblink/all.do", null, bodyData, TGLinkItem.class, false, new HttpCallBack(){
            @Override
            public void onFailure(Call call, IOException e, String msg, final Integer code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailtureUI("获取失败、请检查网络.");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response, final Object data, TGPaginationVo paginationVo, String msg, Integer code) throws IOException {
                /*
                    01 obj is null or not null -- 【Log】
                    02 classify by list or not  -- [Log]
                    03 list is empty - return - [finish refresh with no more data] --【Log】
                    04 pageNumber == 1 -- [clear]
                    05 check is the lastest page of网络数据 -- if so, finishLoadMoreWithNoMoreData
                    06 [notifyDataSetChanged]
                 */
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //001 check [obj is null or not]
                        if(data == null)
                        {
                            Log.d("TGNewLinkActivity- ","obj is null!! ");
                            // With no data, updateUI(false, false) only stops the refresh and
                            // load-more animations; the adapter is not notified.
                            updateUI(false,false);
                            return;
                        }
                        //002 classify by [objs is null or not list]
                        if(!(data instanceof List)){
                            Log.i("TGNewLinkActivity- ", "list is empty.!");
                            Toast.makeText(TGNewLinkActivity.this,"list is empty.!", Toast.LENGTH_SHORT).show();
                            // A non-list result is treated as a finished list with no further
                            // pages.
                            updateUI(true,true);
                            return;
                        }
                        //003 check [objs is empty or not]
                        List<TGLinkItem> models = (List<TGLinkItem> )data;
                        // An empty first page clears the list, and any empty page ends paging.
                        // pageNumber is not advanced.
                        if(models.size() == 0){
                            Log.i("TGNewLinkActivity- ", "onResponse: ");
                            if(pageNumber == 1){
                                datas.clear();
                            }
                            updateUI(true,true);
                            return;
                        }
                        //004 check is pageNumber > 1 or pageNumber == 1
                        if(pageNumber == 1){
                            // Only the first page clears old rows, so later pages append behind
                            // them.
                            datas.clear();
                        }

                        //004 遍历赋值
                        for (TGLinkItem format: models){

                            TGBaseItem<TGLinkItem> item = new TGBaseItem<>(0,format);
                            datas.add(item);
                        }
                        //005 check is the last page of net data or not
                        pageNumber ++;
                        // pageNumber has already moved on, so the next load asks for the following
                        // page. Example: 20 rows leave paging open; 7 rows mark the last page.
                        if(models.size() < 20)
                        {
                            //this is last page of net data            check not just data is null
                            updateUI(true,true);
                        }else {
                            updateUI(false,true);
                        }

                        //006 notify dataset change
                        mAdapter.notifyDataSetChanged();

                        Log.d("TGNewLinkActivity- ", "onResponse: models count is " + models.size());

                    }
                });

            }

        });
    }

    /**
     * Always stops both the refresh and the load-more states, so the spinners end on every path;
     * only when isSuccess is true does it redraw the list and, if isNoMoreData is true, show the
     * no-more-data footer. When called from the UI thread, runOnUiThread runs the block at once.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mrefreshLayout.finishRefresh(true);
                mrefreshLayout.finishLoadMore();

                if(isSuccess == false){
                    return;
                }
                mAdapter.notifyDataSetChanged();
                //remove network footer
                if(isNoMoreData == true){
                    mrefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

    }




    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.toolbar_back){
            finish();
        } else if (id == R.id.toolbar_right) {
            // String.valueOf turns the Editable into a String, so an empty field gives "" and is
            // caught by isEmpty.
            String url = String.valueOf(pdc_input_edittext.getText());
            if (TextUtils.isEmpty(url)){
                Toast.makeText(TGNewLinkActivity.this,"url is can't empty!", Toast.LENGTH_SHORT).show();
                return;
            }
            //04 check is valid url or not
            if (url.endsWith("/"))
            {
                // Removes only one trailing slash before validation: "example.com/" becomes
                // "example.com", while "example.com//" keeps one slash.
                url = url.substring(0, url.length() - 1);
            }
            if (!RegexUtil.isValidURL(url))
            {
                Toast.makeText(TGNewLinkActivity.this,"Please enter the correct format link", Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8))
                {
                    url = "http://" + url;
                }
            }
            // Needs fatherFolder to be set; the new entry is built from the folder's relative path
            // and the url, and its own relative path is passed to the folder with
            // UpdateTypeAddSubFile so the folder's view can add it.
            TGFileUrl fileUrl = TGFileUrl.createBy(fatherFolder.getRelativePath(),1,true,url);
            fatherFolder.sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeAddSubFile, fileUrl.getRelativePath());
            finish();

        }
    }
}
