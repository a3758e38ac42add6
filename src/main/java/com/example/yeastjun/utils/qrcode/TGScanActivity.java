/*
 * A code-scanning screen built on ScanCodeActivity, with a toolbar added from its own layout.
 * initData runs the base setup and then attaches this class as click listener to the back and
 * right-hand views. Back just closes the screen; the right view closes it with RESULT_OK and a
 * TGClickType extra.
 */
package com.example.yeastjun.utils.qrcode;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.yxing.ScanCodeActivity;

public class TGScanActivity extends ScanCodeActivity implements View.OnClickListener {

    private static final String TAG = "TGScanActivity";
    ImageView toolbar_back;
    TextView toolbar_right;


    @Override
    public void initData() {
        // Base setup runs first; both toolbar ids must exist in the layout from getLayoutId, or
        // findViewById returns null here.
        super.initData();

        toolbar_back=findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        toolbar_right=findViewById(R.id.toolbar_right);
        toolbar_right.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_scan;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                // Closing without setResult leaves the caller with Android's default
                // RESULT_CANCELED and no extras.
                finish();
                break;
            case R.id.toolbar_right:
                Log.i(TAG, "onClick: 点击相册");
                // tell the caller to open the album instead of scanning
                Intent resultIntent = new Intent();
                resultIntent.putExtra("TGClickType", "2");
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

}
