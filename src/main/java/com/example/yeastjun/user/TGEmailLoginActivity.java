/*
 * Runs the email and password login screen. onCreate binds the views, reads the optional model
 * extra and builds the clickable policy text in setupUI. The login button calls requestLogin,
 * which validates the fields and posts them to user/emailLogin.do; when a user comes back it ends
 * the stored session, saves the new user, sends the login broadcast and closes. The
 * forgot-password, sign-up and phone-login screens are started for result with
 * Constant.needBackToRootResult, and onActivityResult closes this screen when one of them returns
 * RESULT_OK.
 */
package com.example.yeastjun.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGEmailLoginActivity extends TGBaseActivity implements View.OnClickListener {

    private final static String TAG="TGEmailLoginActivity- ";
    /*
      UI
       */
    ImageView toolbar_back;
    TextView  toolbar_title_textview;

    TextView protocol_text;
    TextView forget_password_text;
    TextView signup_text;

    EditText email_edit;
    EditText password_edit;
    TextView finishe_text;

    ImageView img_phone;

    /**
     * Taken from the serializable extra named model; it stays null when the intent has no such
     * extra.
     */
    TGFolderModel folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview= findViewById(R.id.toolbar_title_textview);

        protocol_text = findViewById(R.id.protocol_text);
        forget_password_text = findViewById(R.id.forget_password_text);
        signup_text = findViewById(R.id.signup_text);

        email_edit = findViewById(R.id.email_edit);
        password_edit = findViewById(R.id.password_edit);

        finishe_text = findViewById(R.id.finishe_text);

        img_phone = findViewById((R.id.img_phone));

        UIHelper.expendTouchArea(toolbar_back,20);

        // The cast throws ClassCastException if the model extra holds some other Serializable
        // type.
        folder =(TGFolderModel) getIntent().getSerializableExtra("model");

        setupUI();

        toolbar_back.setOnClickListener(this);
        forget_password_text.setOnClickListener(this);
        signup_text.setOnClickListener(this);
        finishe_text.setOnClickListener(this);
        img_phone.setOnClickListener(this);

    }

    private void loadDatas() {
    }

    /**
     * Builds one string from the agreement sentence and two bracketed titles, then marks ranges by
     * character offsets. For example, if str1 is 10 chars and str2 is 8, blue covers 10 to the
     * end, the privacy link covers 10 to 18 and the service link covers 18 to the end.
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at a span edge out of the span.
     */
    private void setupUI() {
        String str1 = getString(R.string.Login_means_read_and_agree);
        String str2 = " <<"+getString(R.string.Privacy_policy)+">>";
        String str3 =" <<"+getString(R.string.Service_protocol)+">>";

        String value = str1+str2+str3;
        SpannableString spannableString =new SpannableString(value);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),str1.length(),value.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both links open TGWebCommonActivity, passing a page path appended to
                // Http.getBaseUrl() in the url extra.
                String url = Http.getBaseUrl()+"/views/privateProtocol.html";
                Intent intent = new Intent(TGEmailLoginActivity.this,TGWebCommonActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        }, str1.length(),str1.length()+str2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = Http.getBaseUrl()+"/views/serviceProtocol.html";
                Intent intent = new Intent(TGEmailLoginActivity.this,TGWebCommonActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        }, str1.length()+str2.length(),value.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, so
        // neither link would respond.
        protocol_text.setMovementMethod(LinkMovementMethod.getInstance());
        protocol_text.setText(spannableString);
    }

    /**
     * The checks run in order: empty email, email format, empty password. Each failure shows a
     * toast and returns before the loading dialog appears, so no early exit leaves a dialog to
     * dismiss.
     */
    public void requestLogin(){
        if (TextUtils.isEmpty(email_edit.getText().toString()))
        {
            Toast.makeText(this,"email is empty!",Toast.LENGTH_SHORT).show();
            return;
        }

        if (!RegexUtil.isEmail(String.valueOf(email_edit.getText()))){
            Toast.makeText(this,getString(R.string.Email_format_error),Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password_edit.getText().toString()))
        {
            Toast.makeText(this,"password is empty!",Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("email",email_edit.getText().toString());
        params.put("password", password_edit.getText().toString());

        UIHelper.share().showLoadingDialog(this,getString(R.string.Loading));
        // Both callbacks move to the UI thread with runOnUiThread because they dismiss the dialog,
        // show toasts and may finish the activity.
        Http.post2("user/emailLogin.do", null, params, TGUserModel.class, true, new HttpCallBack() {

            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGEmailLoginActivity.this);
                        showFailtureUI("获取失败、请检查网络.");
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String msg, Integer code) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        UIHelper.share().dismissLoadingDialog(TGEmailLoginActivity.this);

                        // A null obj means no user was parsed. The server msg is shown and the
                        // screen stays open for another try.
                        if (obj==null){
                            Log.d(TAG, "obj is null!! ");
                            Toast.makeText(TGEmailLoginActivity.this,"register failture!.error="+msg,Toast.LENGTH_SHORT).show();
                            return;
                        }

                        TGUserModel user =(TGUserModel) obj;

                        /*保存用户*/
                        TGUserManager.share().loginOut();
                        TGUserManager.share().saveUserToSql(user);

                        /*发送登录广播*/
                        Intent intent = new Intent("LoginBroadcastReceiver");
                        intent.putExtra("status",1);
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode="+requestCode+" resultCode="+resultCode);
        // Every child screen is started with Constant.needBackToRootResult. When one returns
        // RESULT_OK, as TGForgetPasswordActivity does after a reset, this login screen closes too.
        // Any other request or result goes to the base class.
        if (requestCode == Constant.needBackToRootResult && resultCode==Activity.RESULT_OK){
            finish();
        }else {
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    // -----------------------------------------------
    // - delegate
    // -----------------------------------------------

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.forget_password_text:
                Intent forgetIntent = new Intent(TGEmailLoginActivity.this,TGForgetPasswordActivity.class);
                // Started for result so that a successful reset, which also logs the user in,
                // closes this screen as well.
                TGEmailLoginActivity.this.startActivityForResult(forgetIntent,Constant.needBackToRootResult);
                break;
            case R.id.signup_text:
                Intent intent = new Intent(TGEmailLoginActivity.this,TGRegisterActivity.class);
                TGEmailLoginActivity.this.startActivityForResult(intent,  Constant.needBackToRootResult);
                break;
            case  R.id.finishe_text:
                requestLogin();
                break;
            case R.id.img_phone:
                Intent it = new Intent(TGEmailLoginActivity.this,TGPhoneLoginActivity.class);
                TGEmailLoginActivity.this.startActivityForResult(it,  Constant.needBackToRootResult);
                break;
        }
    }
}
