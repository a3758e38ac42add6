/*
 * Shows a PDF file as paged views. onCreate reads a TGFileModel from the launching intent and
 * hands its file to the shared TGPdfManager. It then builds one placeholder item per page the
 * manager reports and gives them to a ViewPager2 adapter. Tapping a page reveals the controller
 * overlay, tapping the overlay toggles it, and the toolbar's right button switches between normal
 * and fill display and pushes that mode into the adapter. The manager is one shared instance, so
 * it is shut down when back is pressed and again in onDestroy.
 */
package com.example.yeastjun.filesystem.viewer.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.filesystem.viewer.utils.TGFilePdfRederPageAdapter;
import com.example.yeastjun.filesystem.viewer.utils.TGPdfManager;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.view.CircleImgView.TGCircleProgressView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TGFilePdfReaderActivity extends TGBaseActivity implements View.OnClickListener {

    private static final String TAG = "TGFilePdfReaderActivity- ";
    ViewPager2 viewPager2;

    /**
     * One entry per PDF page. Each item has type 0 and no payload, so the list only sets how many
     * pages the pager shows.
     */
    List<TGBaseItem> datas = new ArrayList<>();
    TGFilePdfRederPageAdapter adapter;

    //顶部工具条上面的控件
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView toolbar_right;

    RelativeLayout progress_bg_view;
    TGCircleProgressView progress_view;

    RelativeLayout contorller_bg;

    TGFileModel model;
    /**
     * Copied into adapter.currentFillModel on every toggle. It starts at 0 to match the Normal
     * label set in onCreate.
     */
    int currentFillModel = 0; //0:普通模式 1：填充模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pdf_reader);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        toolbar_right = (TextView) findViewById(R.id.toolbar_right);

        progress_bg_view = (RelativeLayout) findViewById(R.id.progress_bg_view);
        progress_view = (TGCircleProgressView) findViewById(R.id.progress_view);
        contorller_bg = (RelativeLayout) findViewById(R.id.contorller_bg);

        viewPager2 = (ViewPager2) findViewById(R.id.viewPager2);

        UIHelper.expendTouchArea(toolbar_back, 20);

        Intent intent = getIntent();
        // The intent must carry a TGFileModel under the "model" key. Without it, model is null and
        // loadDatas fails on its first call.
        model = (TGFileModel) intent.getSerializableExtra("model");

        // loadDatas must run before setupUI, because setupUI sizes the page list from the count
        // the manager holds after loading.
        loadDatas();
        setupUI();
        toolbar_back.setOnClickListener(this);
        contorller_bg.setOnClickListener(this);

        toolbar_right.setOnClickListener(this);
        toolbar_right.setText(R.string.Normal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing, paired by TAG with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void loadDatas() {
        File pdfFile = model.fetchFile();
        TGPdfManager.share().loadPdfFile(pdfFile);
    }

    private void setupUI() {
        toolbar_title_textview.setText(model.fetchName());

        // fetchCount is read again on each loop test. A count of 0 leaves the pager empty.
        for (int i = 0; i < TGPdfManager.share().fetchCount(); i++) {
            TGBaseItem item = new TGBaseItem<>(0, null);
            datas.add(item);
        }

        adapter = new TGFilePdfRederPageAdapter(datas,this);
        adapter.setOnItemClickLitener(new TGFilePdfRederPageAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // A page tap only reveals the overlay. Hiding it is done by the overlay's own
                // click handler in onClick.
                if (contorller_bg.getVisibility() == View.INVISIBLE) {
                    contorller_bg.setVisibility(View.VISIBLE);
                }

            }
        });
        viewPager2.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                // Shuts the manager down before finish so it is released before onDestroy runs.
                // onDestroy calls shutDown again.
                TGPdfManager.share().shutDown();
                finish();
                break;
            case R.id.contorller_bg:
                if (contorller_bg.getVisibility() == View.INVISIBLE) {
                    contorller_bg.setVisibility(View.VISIBLE);
                } else {
                    contorller_bg.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.toolbar_right:
                //修改填充模式
                if (currentFillModel == 0) {
                    currentFillModel = 1;
                    toolbar_right.setText(R.string.Fill);
                }else {
                    currentFillModel = 0;
                    toolbar_right.setText(R.string.Normal);
                }
                // Rebinds every page so each one can pick up the new mode. For example, going from
                // 0 to 1 shows Fill and hands mode 1 to all pages.
                adapter.currentFillModel = currentFillModel;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TGPdfManager.share().shutDown();
    }
}
