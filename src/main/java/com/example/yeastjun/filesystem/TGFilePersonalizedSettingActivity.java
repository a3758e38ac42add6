/*
 * Lets the user edit the free-text "other setting" of the file model held in
 * Constant.modelForFile, with a paged list of prompt snippets from the server that can be tapped
 * to insert their text at the cursor. onCreate builds a TGFileFunction from the model's relative
 * path and base address type, and setupUI fills the edit text from it and wires the list and the
 * refresh layout. A refresh resets pageNumber to 1 and calls loadDatas, which posts
 * prompt/list.do; the response handler replaces or appends items in datas on the UI thread,
 * advances pageNumber and calls updateUI to end the refresh or load-more state. The right toolbar
 * button stores the text through saveToLocal, calls sendNotiUpdateUIBy on the original model, then
 * finishes.
 */
package com.example.yeastjun.filesystem;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.filesystem.utils.TGFilePersonalizedSettingAdapter;
import com.example.yeastjun.filesystem.utils.TGPromptItem;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.ExpandImageView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGFilePersonalizedSettingActivity extends TGBaseActivity implements View.OnClickListener {

    private static final String TAG = "TGFilePersonalizedSettingActivity-";

    private String mCompleteKey = TAG + (new Date()).getTime();

    ///UI
    private RecyclerView recyclerView;
    private TGFilePersonalizedSettingAdapter mAdapter;
    public RefreshLayout mRefreshLayout;
    ExpandImageView toolbar_back;

    TextView toolbar_title_textview;
    EditText ps_input_edittext;
    TextView toolbar_right;

    TGFileFunction fileFunction;

    String lastActivityKey = null;

    /**
     * The model read from Constant.modelForFile; kept so that saving can call sendNotiUpdateUIBy
     * on it.
     */
    TGFileModel origanlFile;

    /**
     * Backing list shared with the adapter; the response handler changes it only inside
     * runOnUiThread blocks, and the adapter is told through updateUI.
     */
    List<TGBaseItem<TGPromptItem>> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_personalized_setting);
        toolbar_back = (ExpandImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView)findViewById(R.id.toolbar_title_textview);
        ps_input_edittext = (EditText)findViewById(R.id.ps_input_edittext);
        toolbar_right = (TextView)findViewById(R.id.toolbar_right);


        // Requires the caller to have put a TGFileModel into Constant.modelForFile before starting
        // this screen; any other type fails this cast.
        origanlFile = (TGFileModel) Constant.modelForFile;
        fileFunction = new TGFileFunction(origanlFile.getRelativePath(), origanlFile.getBaseAdressType(), false, null, 0);
        setupUI();
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-refreshes only while nothing is loaded, so returning to this screen keeps the pages
        // already fetched.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }

    }

    private void setupUI() {

        toolbar_title_textview.setText("个性设置");
        ps_input_edittext.setText(fileFunction.getfOtherSetting());

        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        mRefreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new TGFilePersonalizedSettingAdapter(datas, this);

        mAdapter.setOnItemClickLitener(new TGFilePersonalizedSettingAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // Position indexes datas directly, so datas and the adapter must stay in step.
                TGPromptItem item = datas.get(position).getObj();
                insetTextToCursor(item.getData());
            }
        });
        recyclerView.setAdapter(mAdapter);


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Back to the first page, so the response replaces datas instead of appending to
                // it.
                pageNumber = 1;
                loadDatas();
            }
        });


        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses the current pageNumber, which the last non-empty response already advanced.
                loadDatas();
            }
        });
    }

    /**
     * Inserts at the cursor, or appends when getSelectionStart reports a negative position, then
     * moves the cursor past the new text. Example: text "abc" with the cursor at 1 and str "XY"
     * gives "aXYbc" with the cursor at 3.
     */
    private void insetTextToCursor(String str) {
        Editable editable = ps_input_edittext.getText();
        int start = ps_input_edittext.getSelectionStart();
        if (start < 0) {
            start = editable.length();
        }
        editable.insert(start, str);
        ps_input_edittext.setSelection(start + str.length());        //获取光标坐标位置并插入下移显示输入文字
    }

    private void loadDatas() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber", pageNumber);
        // The page size of 10 is the same threshold used at the end of the response handler to
        // detect the last page.
        params.put("pageSize", 10);

        params.put("sessionkey", TGUserManager.share().getSessionkey());
        params.put("type", 1);

        params.put("subType", 1);


        // 文件类型 41 使用子类型 2
        if (fileFunction.getfType() == 41) {
            params.put("subType", 2);
        }

        UIHelper.share().showLoadingDialog(this, getString(R.string.Loading));


        Http.post2("prompt/list.do", null, params, TGPromptItem.class, false, new HttpCallBack() {

            @Override
            public void onFailure(Call call, IOException e, String message, Integer code) {
                TGFilePersonalizedSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        UIHelper.share().dismissLoadingDialog(TGFilePersonalizedSettingActivity.this);
                        showFailtureUI( "获取失败、请检查网络.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String message, Integer code) throws IOException {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGFilePersonalizedSettingActivity.this);

                    }
                } , "decompress").start();

                //obj 为null说明 没有数据 会返回
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    updateUI(false, false);
                    return;
                }

                // A result that is not a List is reported with a toast and treated as a finished,
                // final page.
                if (!(obj instanceof List)) {
                    Log.i(TAG, "list is empty.!");
                    TGFilePersonalizedSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TGFilePersonalizedSettingActivity.this, "list is empty.!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    updateUI(true, true);
                    return;
                }

                //list count=0 说明 没有数据 会返回
                List<TGPromptItem> models = (List<TGPromptItem>)obj;
                // An empty first page clears the list, and any empty page marks that there is no more data.
                if (models.size() == 0) {
                    Log.i(TAG, "onResponse: ");
                    // The clear is posted before updateUI posts its notify, so the list is already
                    // empty when the adapter redraws.
                    if (pageNumber == 1) {
                        TGFilePersonalizedSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                datas.clear();
                            }
                        });
                    }
                    updateUI(true, true);
                    return;
                }


                // Captured before pageNumber is incremented below, because the runnable runs later
                // and would otherwise see the next page number.
                final boolean firstPage = pageNumber == 1;
                TGFilePersonalizedSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstPage) {
                            datas.clear();
                            for (TGPromptItem homeItem : models) {
                                TGBaseItem<TGPromptItem> homeItem1 = new TGBaseItem<>(0, homeItem);
                                datas.add(homeItem1);
                            }

                        } else {
                            for (TGPromptItem homeItem : models) {
                                TGBaseItem<TGPromptItem> homeItem1 = new TGBaseItem<>(0, homeItem);
                                datas.add(homeItem1);
                            }
                        }
                    }
                });
                // Example: after page 1 succeeds, the next load-more requests page 2.
                pageNumber += 1;

                // A short page marks the end. With 7 items, load-more shows no more data. With
                // exactly 10, load-more stays enabled, and if the next page comes back empty, the
                // empty-list branch marks the end.
                if (models.size() < 10) {
                    updateUI(true, true);
                } else {
                    updateUI(false, true);
                }

                Log.d(TAG, "onResponse: models count is " + models.size());
            }
        });

    }


    /**
     * Always finishes the refresh. It notifies the adapter only on success, then sets the
     * load-more footer to either no-more-data or ready. The null check covers calls made before
     * setupUI has found the layout.
     */
    public void updateUI(Boolean isNoMoreData, Boolean isSuccess) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout == null) {
                    return;
                }
                mRefreshLayout.finishRefresh(true);
                if (isSuccess) {
                    mAdapter.notifyDataSetChanged();
                }

                if (isNoMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_back) {

            // Leaves without saving; the edited text is dropped.
            finish();

        } else if (id == R.id.toolbar_right) {

            // The whole edit text becomes the new setting and replaces the previous value before
            // it is stored locally.
            String str = String.valueOf(ps_input_edittext.getText());
            fileFunction.setfOtherSetting(str);
            fileFunction.saveToLocal();

            //发送更新消息
            origanlFile.sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeCommonInfo, "个性设置发生改变");

            finish();
        }
    }
}
