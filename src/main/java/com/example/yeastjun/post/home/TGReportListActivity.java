/*
 * Shows a fixed vertical list of report reasons; tapping one opens TGReportDetailActivity with
 * that reason and with the post and author ids this screen was started with, then closes this
 * screen. onCreate binds the toolbar and RecyclerView before setupUI fills datas and attaches the
 * adapter, and the back button only finishes the activity.
 */
package com.example.yeastjun.post.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.util.TGReportListAdapter;
import com.example.yeastjun.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class TGReportListActivity extends TGBaseActivity implements View.OnClickListener{
    private static final String TAG = "TGReportListActivity- ";
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    /**
     * Holds the five reason labels added in setupUI; the item-click callback looks up the tapped
     * position in this list to get the label it forwards.
     */
    List<String> datas = new ArrayList<>();
    TGReportListAdapter mAdapter;
    RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_report_list);
        toolbar_back = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setText("举报");
        recyclerView = findViewById(R.id.recyclerview);
        setupUI();
        toolbar_back.setOnClickListener(this);
    }

    private void setupUI() {
        datas.add("发布色情/违法信息");
        datas.add("存在诈骗行为");
        datas.add("存在聚众赌博行为");
        datas.add("存在其它违规行为");
        datas.add("举报此用户");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built after datas is filled, so it starts with all five labels.
        mAdapter = new TGReportListAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGReportListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View v, int position) {
                String reportInfo = datas.get(position);
                Intent intent = getIntent();
                // A missing extra defaults to 0, so a screen opened without "postId" or "authorId"
                // forwards 0 for that value.
                Integer sharePostId = intent.getIntExtra("postId", 0);
                Integer authorId = intent.getIntExtra("authorId",0);
                if (!"拉黑此用户".equals(reportInfo)) {
                    // The tapped label travels as "reportInfo", alongside the two ids read above.
                    Intent intent2 = new Intent(TGReportListActivity.this,TGReportDetailActivity.class);
                    intent2.putExtra("reportInfo",reportInfo);
                    intent2.putExtra("postId", sharePostId);
                    intent2.putExtra("authorId", authorId);
                    startActivity(intent2);
                    // Finishing right after startActivity means backing out of the detail screen
                    // skips this list and returns to whatever opened it.
                    finish();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
