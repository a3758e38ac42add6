/*
 * Renames the file or folder held in Constant.modelForFile, reusing the new-folder layout with a
 * Rename title. The right toolbar button checks the typed name. Folders are renamed to the name as
 * typed; files get their current suffix appended. The screen closes only when the rename succeeds
 * or the name is unchanged.
 */
package com.example.yeastjun.filesystem.local;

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
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFolderModel;

public class TGFileRenameActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGFileRenameActivity- ";

    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView toolbar_right;
    EditText pdc_input_edittext;
    TextView post_tipse_textview;
    TGFileBaseModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_new_folder);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_right = (TextView) findViewById(R.id.toolbar_right);
        pdc_input_edittext = findViewById(R.id.pdc_input_edittext);
        post_tipse_textview = findViewById(R.id.post_tipse_textview);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        // The target comes from the shared Constant field set before this screen opened, not from
        // the Intent. If it is null, the save button only logs.
        model = Constant.modelForFile;
        setupUI();
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    private void setupUI() {
        toolbar_title_textview.setText(getString(R.string.Rename));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_right: {
                if (model == null) {
                    Log.d(TAG, "onClick: Not find model.!");
                    return;
                }

                String text = String.valueOf(pdc_input_edittext.getText());
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this, "name is can't empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Names with a dot are refused, so the user can't type or change an extension;
                // files get their suffix added back below.
                if (text.contains(".")) {
                    Toast.makeText(this, "name is can't contain .", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Typing the current name closes the screen without a rename call.
                if (text.equals(model.fetchName())) {
                    finish();
                    return;
                }

                // Folders are renamed to the text exactly as typed. A false return keeps the
                // screen open so another name can be tried.
                if (model instanceof TGFolderModel) {
                    TGFolderModel amodel = (TGFolderModel) model;
                    if (!amodel.renameFile(text)) {
                        Toast.makeText(this, "rename failture.!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    TGFileModel amodel = (TGFileModel) model;
                    // Files keep their suffix: with a suffix of .txt, typing notes renames the
                    // file to notes.txt. A failed rename shows a toast and leaves the screen open.
                    if (!amodel.renameFile(text + amodel.fetchSuffix())) {
                        Toast.makeText(this, "rename failture.!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                finish();
            }
            break;
            default:
                break;
        }
    }
}
