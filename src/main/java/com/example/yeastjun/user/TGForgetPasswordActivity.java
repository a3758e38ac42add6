/*
 * Runs the password-reset screen on the register layout. The fetch button validates the email,
 * disables itself, starts a 20-second countdown and posts to email/getVerificationCode.do, using
 * the raised timeout from TGRegisterActivity. The finish button validates the email, code and
 * password and posts to user/resetPassword.do; when a user comes back it replaces the stored user,
 * sends the login broadcast, returns RESULT_OK and closes. The countdown shares a counter, a
 * Handler and one Runnable. createTimer must run, as setupUI does, before restartTimer or
 * shutDownTimer, and onDestroy stops the countdown.
 */
package com.example.yeastjun.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGForgetPasswordActivity extends TGBaseActivity implements View.OnClickListener {

    private final static String TAG="TGForgetPasswordActivity- ";

    /*
    timer
     */
    private Integer mTimerCurrentSeconds = 0;
    /**
     * Both stay null until createTimer runs, so calling shutDownTimer or restartTimer before then
     * throws NullPointerException.
     */
    private Runnable mTimerRunable;
    private Handler mTimerHandler;

    /*
     UI
      */
    ImageView toolbar_back;
    TextView  toolbar_title_textview;
    TextView fetch_code_text;

    EditText  email_edit;
    EditText  code_edit;
    EditText  password_edit;

    TextView finishe_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the register layout; setupUI changes the toolbar title to the reset text.
        setContentView(R.layout.activity_user_register);

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview= findViewById(R.id.toolbar_title_textview);
        fetch_code_text = findViewById(R.id.fetch_code_text);

        email_edit = findViewById(R.id.email_edit);
        code_edit =findViewById(R.id.code_edit);
        password_edit = findViewById(R.id.password_edit);
        finishe_text = findViewById(R.id.finishe_text);

        UIHelper.expendTouchArea(toolbar_back,20);
        UIHelper.expendTouchArea(fetch_code_text,20);

        setupUI();

        toolbar_back.setOnClickListener(this);
        finishe_text.setOnClickListener(this);

        fetch_code_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: 获取验证码");
                // The button is disabled and the countdown starts only when the email is filled in
                // and well formed. Otherwise requestFetchCode shows the error and the button stays
                // enabled.
                String email = email_edit.getText().toString();
                if (!TextUtils.isEmpty(email) && RegexUtil.isEmail(email)) {
                    fetch_code_text.setEnabled(false);
                    restartTimer();
                }
                requestFetchCode();
            }
        });
    }

    private void loadDatas() {
    }

    /**
     * createTimer runs here, inside onCreate, before any click can reach restartTimer and before
     * onDestroy calls shutDownTimer.
     */
    private void setupUI() {
        toolbar_title_textview.setText(R.string.Reset_Password);

        createTimer();
    }

    /**
     * Repeats the email checks so the method can also be called on its own. No response class is
     * passed, but a null obj is still treated as failure.
     */
    public void requestFetchCode(){
        if (TextUtils.isEmpty(email_edit.getText().toString()))
        {
            Toast.makeText(this,"email is empty!",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegexUtil.isEmail(String.valueOf(email_edit.getText()))){
            Toast.makeText(this,getString(R.string.Email_format_error),Toast.LENGTH_SHORT).show();
            return;
        }
        // The shared Http.kHttpTimeOut is raised to 160 for this request, and the value from
        // before the first pending request is put back when the last one ends. Any other request
        // started before then also gets 160. Validation returns before the change, so nothing
        // needs restoring then.
        TGRegisterActivity.raiseFetchTimeOut();
        UIHelper.share().showLoadingDialog(this,getString(R.string.Loading));
        Map<String, Object> params = new HashMap<>();
        params.put("email",email_edit.getText().toString());


        Http.post2("email/getVerificationCode.do", null, params, null, true, new HttpCallBack() {

            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restoring on both the failure path and the response path pairs each
                        // raise with exactly one restore. Neither path re-enables the fetch
                        // button, which stays disabled until the countdown reaches 20.
                        TGRegisterActivity.restoreFetchTimeOut();
                        UIHelper.share().dismissLoadingDialog(TGForgetPasswordActivity.this);
                        showFailtureUI("获取失败、请检查网络.");
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String msg, Integer code) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        TGRegisterActivity.restoreFetchTimeOut();
                        UIHelper.share().dismissLoadingDialog(TGForgetPasswordActivity.this);

                        // A null obj shows the server msg in place of the success toast.
                        if (obj==null){
                            Log.d(TAG, "obj is null!! ");
                            Toast.makeText(TGForgetPasswordActivity.this,"fetch code failture.! error:"+msg,Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(TGForgetPasswordActivity.this, getString(R.string.Verification_code_sent_successfully),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Posts a password reset. The checks run in order: empty email, email format, empty code,
     * empty password, length, then RegexUtil.checkPasswrdFormat, and each failure shows a toast
     * and returns before the dialog appears. For example, abcd has length 4 and fails the length
     * check, while abcde passes it and goes on to the format check.
     */
    public void requestRegister(){

        if (TextUtils.isEmpty(email_edit.getText().toString()))
        {
            Toast.makeText(this,"email is empty!",Toast.LENGTH_SHORT).show();
            return;
        }

        if (!RegexUtil.isEmail(String.valueOf(email_edit.getText()))){
            Toast.makeText(this,getString(R.string.Email_format_error),Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(code_edit.getText().toString()))
        {
            Toast.makeText(this,"code is empty!",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password_edit.getText().toString()))
        {
            Toast.makeText(this,"password is empty!",Toast.LENGTH_SHORT).show();
            return;
        }

        String password = String.valueOf(password_edit.getText());

        if (password.length()<=4){
            Toast.makeText(this,"Password length must be greater than 4",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegexUtil.checkPasswrdFormat(password)) {
            Toast.makeText(this,getString(R.string.Password_at_least_six_characters),Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email",email_edit.getText().toString());
        params.put("code",code_edit.getText().toString());
        params.put("password", password_edit.getText().toString());

        // Only a logged-in user adds the current session key as oldSessionKey; otherwise the
        // request carries just the email, code and password.
        if (TGUserManager.share().isLogin())
        {
            params.put("oldSessionKey",TGUserManager.share().getSessionkey());
        }

        UIHelper.share().showLoadingDialog(this,getString(R.string.Loading));

        Http.post2("user/resetPassword.do", null, params, TGUserModel.class, true, new HttpCallBack() {

            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGForgetPasswordActivity.this);
                        showFailtureUI("获取失败、请检查网络.");
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String msg, Integer code) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        UIHelper.share().dismissLoadingDialog(TGForgetPasswordActivity.this);

                        if (obj==null){
                            Log.d(TAG, "obj is null!! ");
                            Toast.makeText(TGForgetPasswordActivity.this,"register failture!.error="+msg,Toast.LENGTH_SHORT).show();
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

                        // RESULT_OK lets a caller that started this screen for result, such as
                        // TGEmailLoginActivity with Constant.needBackToRootResult, close as well.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    //---------------------------------------
    //- timer
    //--------------------------------------
    public void createTimer(){

        // new Handler() binds to the calling thread's Looper, which is the main thread here
        // because setupUI runs from onCreate. Each tick adds one to the count and shows 20 minus
        // the count. After restartTimer, the first tick at 1 s shows 19 and the twentieth shows 0,
        // then re-enables the button and puts the Fetch label back.
        mTimerHandler = new Handler();
        mTimerRunable = new Runnable() {
            @Override
            public void run() {

                mTimerCurrentSeconds++;
                Log.d(TAG, "run: mTimerCurrentSeconds"+mTimerCurrentSeconds);
                // The repost happens before the limit check, so stopping at 20 depends on
                // shutDownTimer removing this pending post.
                mTimerHandler.postDelayed(this,1000);

                fetch_code_text.setText(String.valueOf(20-mTimerCurrentSeconds));

                if (mTimerCurrentSeconds>=20)
                {
                    shutDownTimer();
                    fetch_code_text.setEnabled(true);
                    fetch_code_text.setText(R.string.Fetch);
                }
            }
        };
    }
    public void restartTimer(){

        // Removing any pending tick first stops two chains from running at once. The count then
        // restarts at 0, and the first tick comes after one second.
        shutDownTimer();
        mTimerCurrentSeconds=0;
        mTimerHandler.postDelayed(mTimerRunable,1000);

    }
    public void shutDownTimer(){
        Log.d(TAG, "shutDownTimer: ");
        // removeCallbacks drops every pending post of this Runnable and does nothing if none is
        // queued.
        mTimerHandler.removeCallbacks(mTimerRunable);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the Runnable does not update the views of a destroyed activity
        // or keep it referenced through the Handler.
        shutDownTimer();
        super.onDestroy();
    }

    // -----------------------------------------------
    // - delegate
    // -----------------------------------------------

    @Override
    public void onClick(View v) {

        // Only the back and finish buttons use this listener; the fetch button has its own
        // anonymous listener, set in onCreate.
        switch (v.getId())
        {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.finishe_text:
                requestRegister();
                break;
        }
    }
}
