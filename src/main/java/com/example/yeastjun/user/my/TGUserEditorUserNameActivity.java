/*
 * Lets the user edit their username and send it to the server. setupUI fills the input with the
 * stored name, if there is one. The confirm button runs requestUpateUserInfo, which rejects empty
 * input and posts the name with the session key. On a non-null reply it saves the returned user
 * model, its extension and any head background resource locally, then closes; failures show the
 * server message and keep the screen open.
 */
package com.example.yeastjun.user.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGUserEditorUserNameActivity extends TGBaseActivity implements View.OnClickListener{
    //返回按钮
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    //确定按钮
    TextView toolbar_right;

    EditText pdc_input_edittext;
    TextView post_tipse_textview;

    private static final String TAG = "TGUserEditorUserName- ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares this layout with the profile editor; only the title set in setupUI differs.
        setContentView(R.layout.activity_tg_user_editor_username);

        toolbar_back = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back,20);
        toolbar_right = findViewById(R.id.toolbar_right);
        pdc_input_edittext = findViewById(R.id.pdc_input_edittext);
        post_tipse_textview = findViewById(R.id.post_tipse_textview);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);

        setupUI();

        // 实现按钮的点击回调
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    private void setupUI(){
        toolbar_title_textview.setText("编辑用户名");
        // A null username leaves the input empty rather than putting the text "null" into it.
        String username = TGUserManager.share().getUserModel().getUsername();
        if (username != null){
            pdc_input_edittext.setText(username);
        }
    }

    //修改个人信息
    public void requestUpateUserInfo(){

        // Only zero length is rejected, so a name made only of spaces passes and is sent.
        if (pdc_input_edittext.getText().length()==0){
            showFailtureUI("输入内容不能为空");
            return;
        }

        //设置请求参数
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username",pdc_input_edittext.getText());
        map.put("sessionkey", TGUserManager.share().getSessionkey());
        Http.post2("user/eidtorUserInfo.do", null, map, TGUserModel.class, false, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                showFailtureUI(msg);
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo tgPaginationVo, String msg, Integer code) throws IOException {
                // A null result is only logged, so the screen stays open and the user sees no
                // message.
                if (obj==null){
                    Log.d(TAG, "obj is null!! ");
                    return;
                }
                TGUserModel models = (TGUserModel)obj;
                // The local saves and finish are posted to the UI thread because this callback may
                // run on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (models.getHeadBgResource() != null){
                            // The returned background resource is given the current user's service
                            // id before saving, which links it to the logged-in user.
                            models.getHeadBgResource().setUserId(TGUserManager.share().getUserModel().getServiceId());
                            models.getHeadBgResource().saveOrUpdate();
                        }

                        // The extension is saved before the user record, and finish runs only
                        // after both saves.
                        models.getUserExt().saveOrUpdate();
                        models.saveOrUpdate();
                        finish();
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.toolbar_back: //返回按钮
                finish(); // 返回上个页面
                break;
            case R.id.toolbar_right:    //确定按钮
                requestUpateUserInfo();
                break;
            default:
                break;
        }
    }

}
