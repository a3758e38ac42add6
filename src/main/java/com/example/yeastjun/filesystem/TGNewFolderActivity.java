/*
 * Names a new folder inside the parent folder handed over through the static
 * Constant.modelForFile, which the caller must set before starting this screen. Confirming with
 * the right toolbar button joins the parent's relative path and the typed name, builds a
 * TGFolderModel with the parent's base address type, tells the parent to update with
 * UpdateTypeAddSubFile, and closes. The back button just closes.
 */
package com.example.yeastjun.filesystem;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.io.File;

public class TGNewFolderActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGNewFolderActivity- ";

    ImageView toolbar_back;
    TextView toolbar_right;
    EditText pdc_input_edittext;
    TextView post_tipse_textview;
    TextView toolbar_title_textview;

    TGFolderModel fatherFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_new_folder);

        // 初始化控件
        toolbar_back = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_right = findViewById(R.id.toolbar_right);
        pdc_input_edittext = findViewById(R.id.pdc_input_edittext);
        post_tipse_textview = findViewById(R.id.post_tipse_textview);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);

        // Read from the shared static field rather than the intent; if it is null, confirming only
        // logs.
        fatherFolder = (TGFolderModel) Constant.modelForFile;

        setupUI();

        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    private void setupUI() {
        toolbar_title_textview.setText(getString(R.string.New_folder));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        } else if (v.getId() == R.id.toolbar_right) {
            if (fatherFolder == null) {
                Log.d(TAG, "onClick: Not find father folder.!");
                return;
            }
            String title = String.valueOf(pdc_input_edittext.getText());
            // Only an empty name is refused; a name of spaces passes this check.
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(TGNewFolderActivity.this, "name is can't empty!", Toast.LENGTH_SHORT).show();
                return;
            }
            String parent = fatherFolder.getRelativePath();
            // For example, parent "docs/work" and title "notes" give "docs/work/notes" where the
            // separator is "/".
            String relativePath = parent + File.separator + title;
            TGFolderModel childModel = new TGFolderModel(relativePath, fatherFolder.getBaseAdressType(),true);
            // The parent is notified with the child's relative path and the add-subfile update
            // type before the screen finishes.
            fatherFolder.sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeAddSubFile, childModel.getRelativePath());
            finish();
        }
    }
}
