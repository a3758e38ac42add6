// Stand-in for the YXing library's (com.yxing) camera scan screen base. The camera is a device
// and is not run here: the screen only shows the subclass's layout (getLayoutId) and calls
// initData(), so it returns a scanned code to nobody; the app's own buttons decide the result.
package com.yxing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ScanCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
    }

    public abstract int getLayoutId();

    // Where the library would bind the camera preview; the stand-in has no camera to bind.
    public void initData() {
    }
}
