package com.example.yeastjun.post.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.yeastjun.base.TGBaseActivity;

/**
 * Shows the single picture named by the "url" extra (a remote URL or a local file path) full
 * screen on black. A tap anywhere closes it.
 */
public class TGPictureLookActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGPictureLookActivity- ";
    ImageView picture_imageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        picture_imageview = new ImageView(this);
        picture_imageview.setBackgroundColor(Color.BLACK);
        picture_imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(picture_imageview);

        String url = getIntent().getStringExtra("url");
        Glide.with(this).load(url).into(picture_imageview);
        picture_imageview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
