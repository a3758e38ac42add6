/*
 * Base activity shared by the app's screens. It makes the status bar transparent when created and
 * closes the optional floating view when destroyed. It offers toast helpers that post to the UI
 * thread, and dialog helpers with an OK button or with OK and Cancel buttons. It also hides the
 * soft keyboard when a touch goes down on the window.
 */
package com.example.yeastjun.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.musical.floatview.TGWindowFloatView;

public abstract class TGBaseActivity extends AppCompatActivity {
    /**
     * Left null unless a subclass sets it; onDestroy closes it only when it is set.
     */
    public TGWindowFloatView musicalfloatView;
    public Integer pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window =  getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        if (this.musicalfloatView != null) {
            this.musicalfloatView.close();
        }
        super.onDestroy();
    }

    /**
     * Posting through runOnUiThread lets callers on background threads show the toast without
     * touching views off the UI thread.
     */
    public void showFailtureUI(String message){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TGBaseActivity.this,message,Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showMessageUI(String message){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TGBaseActivity.this,message,Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showAlertDialog(Context context, String message){
        showAlertDialog(context,message,null);
    }

    /**
     * Gives an OK-only dialog whose button has no click action; the public overload passes a null
     * dismiss listener.
     */
    private static void showAlertDialog(Context context, String message, DialogInterface.OnDismissListener onDismissListener){
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.Sure, null)
                .setOnDismissListener(onDismissListener)
                .show();
    }

    public void showAlertDialog(String title,String message,DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick){
        // Delegates to TGTabBarActivity's static showAlertDialog, using this activity as the
        // context.
        TGTabBarActivity.showAlertDialog(this,title,message,okClick,cancelClick);
    }

    public static void showAlertDialog(Context context, String title,String message,DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message);

        // Either click listener may be null; the button is still shown.
        builder.setPositiveButton(context.getString(R.string.Sure), okClick);

        builder.setNegativeButton(context.getString(R.string.Cancel),cancelClick);

        builder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击“非输入框”的地方触发了隐藏键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The keyboard is hidden before the event is dispatched, on the down action only, so
            // moves and ups are not affected.
            UIHelper.hideKeyboard(ev, getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
