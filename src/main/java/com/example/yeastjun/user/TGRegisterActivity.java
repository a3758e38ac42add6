/*
 * An email sign-up screen: the user requests an email verification code, then submits email, code,
 * password and an optional invite code to create an account and sign in. Input is checked locally
 * before each request. Server callbacks switch to the UI thread to close the loading dialog and
 * report the result. A 20-second Handler countdown disables the fetch button after a valid
 * request. The class also owns a static reference count that raises Http.kHttpTimeOut to 160
 * during code requests and restores it afterwards. TGPhoneLoginActivity uses the same helpers, so
 * code requests from both screens share that count.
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

public class TGRegisterActivity extends TGBaseActivity implements View.OnClickListener {

    private static final String TAG = "TGRegisterActivity- ";

    ImageView toolbar_back ;
    TextView toolbar_title_textview;
    TextView fetch_code_text;

    EditText email_edit;
    EditText code_edit;
    EditText invite_code_edit;

    EditText password_edit;
    TextView finishe_text ;


    /**
     * Ticks since restartTimer; the countdown label is 20 minus this value.
     */
    private Integer mTimerCurrentSeconds = 0;
    private Handler mTimerHandler;
    private Runnable mTimerRunable;

    /**
     * Code requests still pending, and the shared timeout as it was before the first of them.
     */
    private static int sFetchCodeCount = 0;
    private static int sTimeOutBeforeFetch;

    /**
     * Only the call that moves the count from 0 to 1 saves the current timeout. Example: the
     * timeout starts at T, and two requests raise the count 0→1 (saving T) and then 1→2. The first
     * restore brings it to 1 and leaves 160. The second brings it to 0 and puts T back.
     * synchronized makes the count safe when callbacks and clicks run on different threads.
     */
    static synchronized void raiseFetchTimeOut() {
        if (sFetchCodeCount++ == 0) {
            sTimeOutBeforeFetch = Http.kHttpTimeOut;
        }
        Http.kHttpTimeOut = 160 ;
    }

    /**
     * Every raise must be matched by exactly one restore. An extra call would push the count below
     * zero, and the saved value would then never be restored.
     */
    static synchronized void restoreFetchTimeOut() {
        if (--sFetchCodeCount == 0) {
            Http.kHttpTimeOut = sTimeOutBeforeFetch;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI below creates the timer Handler, which restartTimer, shutDownTimer and onDestroy
        // all dereference.
        setContentView(R.layout.activity_user_register);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview) ;
        fetch_code_text = (TextView) findViewById(R.id.fetch_code_text);

        email_edit = (EditText) findViewById(R.id.email_edit);
        code_edit = (EditText) findViewById(R.id.code_edit);
        invite_code_edit = (EditText) findViewById(R.id.invite_code_edit) ;

        password_edit = (EditText) findViewById(R.id.password_edit) ;
        finishe_text = (TextView) findViewById(R.id.finishe_text) ;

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

    private void setupUI(){
        // 设置中间标题
        toolbar_title_textview.setText(R.string.Sign_up);
        createTimer();

    }

    //触发邮箱验证码、发送接口
    public  void requestFetchCode(){

        // The first failed check toasts and returns before the timeout is raised, so no restore is
        // owed on these paths.
        if (TextUtils.isEmpty(email_edit.getText().toString())) {

            Toast.makeText(this, "email is empty!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegexUtil.isEmail(String.valueOf(email_edit.getText()))) {

            Toast.makeText(this, getString(R.string.Email_format_error) , Toast.LENGTH_SHORT).show();
            return;
        }
        // The shared static timeout is raised to 160 for this call, and the value from before the
        // first pending call is put back when the last one ends. Any other request started in
        // between also runs with 160.
        raiseFetchTimeOut();
        // Dismissed again in both callbacks, so the dialog closes whether the request fails or
        // gets a response.
        UIHelper.share().showLoadingDialog(this, getString(R.string.Loading));

        Map<String, Object> params = new HashMap<>();
        params.put("email",email_edit.getText().toString()) ;
        // With no result class, only a null check on obj decides the outcome: non-null means the
        // code was sent, and null toasts errorMsg.
        Http.post2("email/getVerificationCode.do", null, params, null, true, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String errorMsg, Integer errorCode) {

                // Called first in both callbacks, before the UI work, so the timeout is restored
                // even if the activity is gone.
                restoreFetchTimeOut();

                TGRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGRegisterActivity.this);
                        TGRegisterActivity.this.showFailtureUI("获取失败、请检查网络.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response, final Object obj, TGPaginationVo pagination, final String errorMsg, Integer errorCode) throws IOException {
                restoreFetchTimeOut();

                TGRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGRegisterActivity.this);

                        if(obj == null){
                            Log.d(TAG, "obj is null!! ");
                            Toast.makeText(TGRegisterActivity.this, "fetch code failture.! error:"+errorMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(TGRegisterActivity.this, getString(R.string.Verification_code_sent_successfully), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    //注册请求接口
    public void requestRegister(){

        // Checks run in order (email, format, code, password presence, length, format) and stop at
        // the first failure.
        if (TextUtils.isEmpty(email_edit.getText().toString())) {

            Toast.makeText(this, "email is empty!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegexUtil.isEmail(String.valueOf(email_edit.getText()))) {

            Toast.makeText(this, getString(R.string.Email_format_error) , Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code_edit.getText().toString())) {

            Toast.makeText(this, "code is empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password_edit.getText().toString())) {

            Toast.makeText(this, "password is empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        //设置长度限制
        String password = String.valueOf(password_edit.getText());
        // A length of 4 or fewer is rejected, so a 5-character password passes on to the format
        // check.
        if (password.length()<=4){
            Toast.makeText(this, "Password length must be greater than 4", Toast.LENGTH_SHORT).show();

            return;
        }

        // Passwords of 5 or more characters still have to pass this format rule before anything is
        // sent.
        if (!RegexUtil.checkPasswrdFormat(password)) {

            Toast.makeText(this, getString(R.string.Password_at_least_six_characters) , Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("email",email_edit.getText().toString()) ;
        params.put("code",code_edit.getText().toString()) ;

        params.put("password",password_edit.getText().toString()) ;

        // The invite code is sent only when typed; otherwise the key is absent.
        if(!TextUtils.isEmpty(invite_code_edit.getText().toString())){
            params.put("inviteCode",invite_code_edit.getText().toString()) ;
        }
        // The existing session key is captured here, before the logout that happens only after a
        // successful response.
        if(TGUserManager.share().isLogin()){
            params.put("oldSessionKey",TGUserManager.share().getSessionkey()) ;
        }


        UIHelper.share().showLoadingDialog(this, getString(R.string.Loading));
        // The TGUserModel class lets the callback cast a non-null obj to the registered user.
        Http.post2("user/emailRegister.do", null, params, TGUserModel.class, true, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String errorMsg, Integer errorCode) {

                TGRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGRegisterActivity.this);
                        TGRegisterActivity.this.showFailtureUI("获取失败、请检查网络.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response, final Object obj, TGPaginationVo pagination, final String errorMsg, Integer errorCode) throws IOException {

                TGRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGRegisterActivity.this);

                        if(obj == null){
                            Log.d(TAG, "obj is null!! ");
                            Toast.makeText(TGRegisterActivity.this, "register failture!.error="+errorMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        TGUserModel userModel = (TGUserModel) obj;

                        // The stored user is cleared and then replaced, only on success. A failed
                        // registration keeps whoever was signed in.
                        TGUserManager.share().loginOut();
                        TGUserManager.share().saveUserToSql(userModel) ;

                        // Listeners for the "LoginBroadcastReceiver" action are told with status 1
                        // once the new user is saved.
                        Intent intent = new Intent("LoginBroadcastReceiver");
                        intent.putExtra("status", 1);
                        sendBroadcast(intent);

                        // RESULT_OK is set only on this success path; back navigation finishes
                        // without it.
                        TGRegisterActivity.this.setResult(Activity.RESULT_OK);
                        TGRegisterActivity.this.finish();
                    }
                });


            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.toolbar_back:
                finish();

                break;

            case R.id.finishe_text:
                requestRegister();

                break;
        }
    }

    private void loadDatas(){


    }

    //倒计时
    public void createTimer() {
        // Created on the main thread in onCreate, so the ticks run on the UI thread and can set
        // button text.
        mTimerHandler = new Handler();
        mTimerRunable = new Runnable() {

            @Override
            public void run() {
                // 定时器代码
                mTimerCurrentSeconds += 1;

                Log.d(TAG, "run: mTimerCurrentSeconds" + String.valueOf(mTimerCurrentSeconds));

                // The next tick is queued before the limit check, and shutDownTimer removes it on
                // the final tick.
                mTimerHandler.postDelayed(this, 1000);

                // Remaining seconds. For example, the 3rd tick shows 17.
                fetch_code_text.setText(String.valueOf(20-mTimerCurrentSeconds));

                // The 20th tick stops the chain, re-enables the button and restores the Fetch
                // label.
                if (mTimerCurrentSeconds >= 20) {
                    shutDownTimer();

                    fetch_code_text.setEnabled(true);
                    fetch_code_text.setText(R.string.Fetch);

                }
            }
        };
    }

    public void restartTimer() {
        // Clearing a pending tick first keeps repeated presses from stacking chains that would
        // double the count rate.
        shutDownTimer();
        mTimerCurrentSeconds = 0;
        mTimerHandler.postDelayed(mTimerRunable, 1000);
    }

    public void shutDownTimer() {
        Log.d(TAG, "shutDownTimer: " );
        mTimerHandler.removeCallbacks(mTimerRunable);

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick updates views after destruction.
        shutDownTimer();
        super.onDestroy();
    }

}
