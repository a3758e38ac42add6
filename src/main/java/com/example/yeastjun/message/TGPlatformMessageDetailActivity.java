/*
 * Fills a detail screen once in onCreate from the launching intent and finishes when the back icon
 * is tapped; the activity handles its own clicks.
 */
package com.example.yeastjun.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.UIHelper;

/**
 * One platform message: the "title" extra in the toolbar and the "data" extra as its text.
 */
public class TGPlatformMessageDetailActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGPlatformMessageDetailActivity- ";
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView platform_message_data_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_platform_message_detail);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        platform_message_data_textview = (TextView) findViewById(R.id.platform_message_data_textview);

        // Both extras are read only in onCreate, so the text stays fixed for the life of this
        // activity; a missing extra yields null from getStringExtra.
        toolbar_title_textview.setText(getIntent().getStringExtra("title"));
        platform_message_data_textview.setText(getIntent().getStringExtra("data"));
        toolbar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is wired to this listener, and only its id is acted on.
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
