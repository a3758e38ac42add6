/*
 * Keeps the logged-in user in the local LitePal database and small flags in the USERINFO shared
 * preferences, and answers login, membership and one-time prompt questions from them. The login
 * checks read the stored user rows on each call, and requestVistoryLogin replaces those rows with
 * the server's visitor user through loginOut and saveUserToSql. If the stored user is not a
 * member, membership falls back to a free trial counted from the first app start date, which is
 * kept in a profile file under the user config folder. The prompt checks write to the preferences
 * as they read them, so each call can change the result of the next.
 */
package com.example.yeastjun.utils.usermanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.TGApplication;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.file.TGFileUserProfile;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.sql.TGUserModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

import okhttp3.Call;
import okhttp3.Response;

public class TGUserManager {
    private static final String TAG = "UserManager";
    private TGUserManager() {
    }

    private static TGUserManager instance = new TGUserManager();

    public static TGUserManager share() {
        return instance;
    }

    // 到期时间为2个小时

    public static long kTempMembershipFreeDuration = 60*60*2*1000;



    public boolean isLogin() {
        // Any stored user row counts as logged in, whether it is a visitor or not.
        List<TGUserModel> users = LitePal.findAll(TGUserModel.class);
        if (users.size() > 0) {
            return true;
        } else {
            return false;
        }
    }




    /**
     * 判断是邮箱还是手机登录的都算
     */
    public boolean isLoginByEmailOrPhone() {
        return isEmailLogin() || isBindPhone();
    }

    public boolean isEmailLogin() {
        List<TGUserModel> users = LitePal.findAll(TGUserModel.class);
        if (users.size() == 0) {
            return false;
        }
        // Only the first row is checked; requestVistoryLogin clears the old rows before saving, so
        // only one user is stored.
        TGUserModel model = users.get(0);
        if(TextUtils.isEmpty(model.getEmail())){
            return false;
        }
        return true;
    }

    /**
     * 是否用使用 会员功能
     */
    public boolean isCanUseVipFunction() {
        if(!isLogin()){
            return  false;
        }
        // A member flag on the stored user grants access at once, without checking the trial.
        if(getUserModel().getUserExt().getMemebership()){
            return  true ;
        }
        // 判断试用时间是否过去
       Date date =  profile().getAppFirstStartDate();
       Date currentDate  = new Date();
       // The trial holds while the interval from the first app start to now is below
       // kTempMembershipFreeDuration.
       long intervale =DateUtil.fetchIntervalBetween(date,currentDate);
       if(intervale < kTempMembershipFreeDuration) {
           return  true;
       }

       return false;

    }


    public boolean isBindPhone(){
        List<TGUserModel> users = LitePal.findAll(TGUserModel.class);
        if (users.size() == 0) {
            return false;
        }
        TGUserModel model = users.get(0);
        if(TextUtils.isEmpty(model.getPhone())){
            return false;
        }
        return true;
    }

    public String getSessionkey() {
        TGUserModel user = LitePal.findFirst(TGUserModel.class);
        if (user == null) {
            Log.d(TAG, "getSessionkey: not find user.!!");
            return null;
        }
        if (user.getUserExt() == null) {
            Log.d(TAG, "getSessionkey: userext is null.!!");
            return null;
        }
        return user.getUserExt().getSessionKey();
    }

    private TGUserModel userModel;

    public TGUserModel getUserModel() {
        // Reloaded from the database on every call; the field only keeps the last result.
        userModel = LitePal.findFirst(TGUserModel.class);
        return userModel;
    }

    public void saveUserToSql(TGUserModel model) {
        // Linked records are saved before the user row, and the background resource first takes
        // the user's service id as its owner.
        if (model.getHeadBgResource() != null) {
            model.getHeadBgResource().setUserId(model.getServiceId());
            model.getHeadBgResource().saveOrUpdate();

        }
        model.getUserExt().saveOrUpdate();
        model.saveOrUpdate();
    }

    /**
     * Logs in as a visitor with the device UUID. The user is stored in place of any other and
     * "LoginBroadcastReceiver" (status 1) tells the screens; then the callback, which may be null,
     * gets the answer. Used at the start when nobody is logged in, and by the profile screen.
     */
    public void requestVistoryLogin(HttpCallBack callBack) {
        Context context = TGApplication.getContext();
        Map<String, Object> params = new HashMap<>();
        params.put("sex", "0");
        params.put("sessionkey", Utils.getMyUUID(context));
        Http.post2("user/v1/visitorlogin.do", null, params, TGUserModel.class, true, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                Log.i(TAG, "requestVistoryLogin: " + msg);
                if (callBack != null) {
                    callBack.onFailure(call, e, msg, code);
                }
            }

            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer code) throws IOException {
                if (obj != null) {
                    // Old users are deleted before the new one is saved, so reads that take the
                    // first row find the visitor.
                    loginOut();
                    saveUserToSql((TGUserModel) obj);
                    Intent intent = new Intent("LoginBroadcastReceiver");
                    intent.putExtra("status", 1);
                    context.sendBroadcast(intent);
                }
                // The caller's callback runs after the local save and broadcast, and it also runs
                // when obj is null.
                if (callBack != null) {
                    callBack.onResponse(call, response, obj, pagination, msg, code);
                }
            }
        });
    }

    public void loginOut() {
        List<TGUserModel> users = LitePal.findAll(TGUserModel.class);
        // Removes every stored user, not just the first.
        for (TGUserModel model : users) {
            model.toDelete();
        }
    }

    public static final String USERINFO = "USERINFO_MODULE";
    /**
     * 判断是否需要评分 每个月评分一次
     */
    public Boolean isNeedToAppstoryReview() {
        Boolean isNeedShow = false;
        Context context = TGApplication.getContext();
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, 0);
        //先判断是不是第一次安装
        if (TextUtils.isEmpty(userInfo.getString("isFistInstall", ""))) {
            saveToLocalByKey("isFistInstall", "true");
            //首次安装不进行操作
            return isNeedShow;
        }
        Date currentDate = new Date();
        //获取yyyy-MM格式的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // One key for each calendar month, in year-month form: the first call in a month stores it
        // and returns true, and later calls that month return false.
        String key = sdf.format(currentDate);
        if (TextUtils.isEmpty(userInfo.getString(key, ""))) {
            saveToLocalByKey(key, "true");
            //本月第一次执行
            isNeedShow = true;
        }
        return isNeedShow;
    }

    /**
     * 保存值到key中
     */
    public void saveToLocalByKey(String key,String value){
        Context context = TGApplication.getContext();
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, 0);
        SharedPreferences.Editor editor = userInfo.edit();
        // An empty key is logged and nothing is written.
        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "saveUserInfo: " + key);
            return;
        }
        editor.putString(key, value);
        // commit writes synchronously, so the next read sees the value.
        editor.commit();
    }

    String fetchValueByKey(String key) {
        Context context = TGApplication.getContext();
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, 0);
        // A key that was never stored reads as an empty string, which the callers treat as unset.
        String value =  userInfo.getString(key, "");
        return  value;
    }



    public Boolean isFistUse3D() {
         String value  = fetchValueByKey("isFistUse3D");
        if (TextUtils.isEmpty(value)) {
            saveToLocalByKey("isFistUse3D", "1");
            return true;
        }else {
          // The stored count goes up by one on each call. The first call stores 1 and returns
          // true, the second stores 2 and returns false, and every later call returns false. A
          // stored value that is not a number makes Integer.valueOf throw NumberFormatException.
          int count =  Integer.valueOf(value).intValue() + 1;
          saveToLocalByKey("isFistUse3D", String.valueOf(count));
          if(count < 2){
              return true;
          }
          return false;
        }
    }

    public Boolean isNeedShowPrivateProtocolAlert() {
        String value = fetchValueByKey("isNeedShowPrivateProtocolAlert");

        // True until some non-empty value is stored under this key; this method only reads it.
        if (TextUtils.isEmpty(value)) {
            return true;
        } else {
            return false;
        }


    }

    private TGFolderModel userConfigFolder = null;
    public TGFolderModel getUserConfigFolder() {
        // Created once on first use and reused after that.
        if(userConfigFolder == null){
            userConfigFolder = new TGFolderModel("TGUserConfig", 50, true);
            Log.i("UserManager", "UserConfigFolder path=: " + userConfigFolder.fetchFile().getPath());
        }
        return userConfigFolder;

    }

     public TGFileUserProfile profile(){
       // Builds a new profile object on every call, for a dot-prefixed file inside the relative
       // path of the user config folder.
       String path =   share().getUserConfigFolder().getRelativePath() + File.separator + ".TGFileUserProfile";
         Log.i("UserManager", "profile: " + path);
         return new TGFileUserProfile(path,50,true);
     }


}
