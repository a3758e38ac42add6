/*
 * Lets the user choose a sex value and send it to the server. onCreate binds two selectable rows
 * and calls setCurrentSex with the stored value to show the matching check mark. Tapping a row
 * calls setCurrentSex with 1 or 2, which updates currentSex and switches which mark is visible.
 * The confirm button runs requestUpateUserInfo, which posts currentSex with the session key; on a
 * non-null reply it saves the returned user model and its related records locally and closes the
 * screen, and on failure it shows the server message.
 */
package com.example.yeastjun.user.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class TGUserEditorSexActivity extends TGBaseActivity implements View.OnClickListener{
    //返回按钮
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    //确定按钮
    TextView toolbar_right;

    RelativeLayout puser_sex_manbg;
    RelativeLayout puser_sex_womanbg;

    ImageView pd_right_row_man;
    ImageView pd_right_row_women;

    /**
     * Holds the value sent on confirm. It starts at 0, but onCreate replaces it with the stored
     * value, which may be null.
     */
    Integer currentSex=0;

    private static final String TAG = "TGUserEditorSex- ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_user_editor_sex);

        toolbar_back = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back,20);
        toolbar_right = findViewById(R.id.toolbar_right);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        puser_sex_manbg = findViewById(R.id.puser_sex_manbg);
        puser_sex_womanbg = findViewById(R.id.puser_sex_womanbg);
        pd_right_row_man = findViewById(R.id.pd_right_row_man);
        pd_right_row_women = findViewById(R.id.pd_right_row_women);

        setupUI();

        // 实现按钮的点击回调
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);

        puser_sex_manbg.setOnClickListener(this);
        puser_sex_womanbg.setOnClickListener(this);

        // Runs after the views are bound, because setCurrentSex changes the visibility of the
        // check mark views.
        setCurrentSex(TGUserManager.share().getUserModel().getSex());
    }

    private void setupUI(){
        toolbar_title_textview.setText("编辑性别");
    }

    //修改个人信息
    public void requestUpateUserInfo(){

        //设置请求参数
        Map<String, Object> map = new HashMap<String, Object>();
        // Sent as an Integer; if no row was tapped, this is still the value read from the stored
        // user model.
        map.put("sex",currentSex);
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

                        models.getUserExt().saveOrUpdate();
                        models.saveOrUpdate();
                        finish();
                    }
                });
            }
        });
    }
    /**
     * Only 1 shows the male mark; any other value, including null, 0 or 2, shows the female mark.
     * For example, a stored 0 shows the female mark, but 0 is still the value kept in currentSex
     * and sent on confirm.
     */
    public void setCurrentSex(Integer currentSex){
        this.currentSex = currentSex;
        //男性
        if (currentSex != null && currentSex == 1){
            pd_right_row_man.setVisibility(View.VISIBLE);
            pd_right_row_women.setVisibility(View.GONE);
        } else {
            pd_right_row_man.setVisibility(View.GONE);
            pd_right_row_women.setVisibility(View.VISIBLE);
        }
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
            case R.id.puser_sex_manbg:  //设置性别为男
                // 1 and 2 are the only values this screen itself produces.
                setCurrentSex(1);
                break;
            case R.id.puser_sex_womanbg:    //设置性别为女
                setCurrentSex(2);
                break;
            default:
                break;
        }
    }

}
