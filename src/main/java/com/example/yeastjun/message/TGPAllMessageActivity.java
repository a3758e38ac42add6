/*
 * Sets the all-messages layout, puts a fixed string resource in the toolbar title, and finishes
 * the activity when the back icon is tapped; the activity itself is the click listener.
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
 * The message hub: a toolbar over TGAllMessageFragement, which the layout holds.
 */
public class TGPAllMessageActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGPAllMessageActivity- ";
    ImageView toolbar_back;
    TextView toolbar_title_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_all_message);
        // Views are looked up only after setContentView, since findViewById searches the layout
        // that was just set.
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setText(R.string.social_all_message_title);
        toolbar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The one listener is matched by id; clicks on any view other than the back icon do
        // nothing.
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
