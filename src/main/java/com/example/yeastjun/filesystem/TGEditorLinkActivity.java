package com.example.yeastjun.filesystem;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.example.yeastjun.utils.file.TGFolderModel;

public class TGEditorLinkActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGEditorLinkActivity- ";
    ImageView toolbar_back;
    TextView toolbar_right;
    TextView toolbar_title_textview;
    EditText pdc_input_edittext;
    TextView post_tipse_textview;
    TGFolderModel fatherFolder;
    TGFileModel orignalFile;
    TGFileUrl urlFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the new-folder layout; setupUI replaces its title, hint and tip texts for link
        // editing.
        setContentView(R.layout.activity_file_new_folder);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back,20);
        toolbar_right = (TextView) findViewById(R.id.toolbar_right);
        pdc_input_edittext = (EditText) findViewById(R.id.pdc_input_edittext);
        post_tipse_textview = (TextView) findViewById(R.id.post_tipse_textview);
        toolbar_title_textview =(TextView) findViewById(R.id.toolbar_title_textview);

        // The caller must set Constant.modelForFile to a TGFileModel before starting this screen,
        // or the cast fails.
        orignalFile = (TGFileModel) Constant.modelForFile;
        fatherFolder = orignalFile.fetchFatherFolder();
        // Wraps the file's relative path and base address type, so that getNetUrl and setNetUrl
        // read and write that file's stored link.
        urlFile = new TGFileUrl((orignalFile.getRelativePath()),orignalFile.getBaseAdressType(),false,"");

        setupUI();
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    private void setupUI(){
        toolbar_title_textview.setText(getString(R.string.editor_link));
        pdc_input_edittext.setText(urlFile.getNetUrl());
        post_tipse_textview.setText(getString(R.string.import_link_tips));
        pdc_input_edittext.setHint(getString(R.string.please_input));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        } else if (v.getId() == R.id.toolbar_right) {
            String url = String.valueOf(pdc_input_edittext.getText());

            // Rejects both null and empty text, because TextUtils.isEmpty covers both.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "url is can't empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Drops only one slash; for example "example.com/" becomes "example.com", and
            // "example.com//" becomes "example.com/".
            if (url.endsWith("/")) {
                url = url.substring(0,url.length()-1);
            }

            // Validation runs on the trimmed string, before any scheme is added.
            if (!RegexUtil.isValidURL(url)) {
                Toast.makeText(this, "Please enter the correct format link", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
                url = "http://"+url;
            }
            urlFile.setNetUrl(url);
            // The new URL is written before the broadcast, so receivers that reload see the saved
            // value.
            urlFile.saveToLocal();

            // The action string matches the filter that TGFileEditorActivity registers; on receipt
            // it auto-refreshes its list.
            sendBroadcast(new Intent("TGFileUpdateBroadcastReceiver"));

            finish();
        }
    }
}
