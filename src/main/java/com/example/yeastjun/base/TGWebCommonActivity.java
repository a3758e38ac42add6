/*
 * Shows one web page in a WebView, below a toolbar with a back button and a title. The URL and
 * title come from the "url" and "title" intent extras. Links clicked in the page load inside the
 * same WebView. Downloads are only logged.
 */
package com.example.yeastjun.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.UIHelper;

public class TGWebCommonActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGWebCommonActivity- ";
    WebView webView;
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    String url;
    String titleStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_common);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        webView = (WebView) findViewById(R.id.webView);

        UIHelper.expendTouchArea(toolbar_back,20);

        Intent intent = getIntent();
        // Both extras may be missing; setupUI checks each one before using it.
        url = intent.getStringExtra("url");
        titleStr = intent.getStringExtra("title");

        setupUI();

        toolbar_back.setOnClickListener(this);
    }

    private void setupUI() {
        // With no title extra, the layout's default title text stays.
        if (!TextUtils.isEmpty(titleStr)) {
            toolbar_title_textview.setText(titleStr);
        }

        // Returning here leaves the WebView with no client, no download listener and no page
        // loaded.
        if (TextUtils.isEmpty(url)){
            Log.i(TAG, "setupUI: url is null.!");
            return;
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Nothing is saved; the download request is only written to the log.
                Log.i(TAG, "onDownloadStart: url="+url+" contentDisposition"+contentDisposition);
            }
        });
        webView.loadUrl(this.url);
    }

    private void loadDatas() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
