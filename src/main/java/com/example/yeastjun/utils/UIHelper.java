/*
 * Collects UI helpers: static unit conversion, measuring, sizing, screen metrics, window flags,
 * keyboard control and touch-area expansion, plus instance methods on the shared singleton that
 * show, update and dismiss a loading dialog and a progress dialog. The dialog methods hand their
 * work to runOnUiThread, so any thread may call them, and they keep the current dialog in public
 * fields so a later update or dismiss reaches it. Showing again dismisses the previous dialog of
 * the same kind first; the loading and progress dialogs use separate fields, so one of each can be
 * open at once.
 */
package com.example.yeastjun.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yeastjun.R;

// UI一些操作
public class UIHelper {
    private static final String TAG = "UIHelper- ";

    /**
     * Eagerly created single instance; dialog state lives in its fields, so show, update and
     * dismiss calls must all go through share() to reach the same dialog.
     */
    private static UIHelper instance = new UIHelper();

    private UIHelper(){

    }

    public static UIHelper share() {
        return instance;
    }

    public static int dpTopx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input; e.g. 10 dp at
        // density 2.75 is 27.5, which becomes 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxTodp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction; e.g. 28 px at density 2.75 is about 10.18 dp, and
        // 10.68 truncates to 10.
        return (int) (px / scale + 0.5f);
    }

    public static Size getWidgetSize(View v) {
        //测量
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);

        //测量结果即为view的宽高
        int height = v.getMeasuredHeight();
        int width = v.getMeasuredWidth();

        return new Size(width, height);
    }

    // 设置view的宽
    public static void setWidth(View view, int width) {
        // The copy constructor takes only width and height, so parent-specific fields such as
        // margins or weights are not in the new params; the view must already have layout params
        // or the copy throws.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(view.getLayoutParams());
        layoutParams.width = width; ;
        view.setLayoutParams(layoutParams);
    }

    // 设置view的高
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(view.getLayoutParams());
        // Same copy as in setWidth; only the height changes.
        layoutParams.height = height; ;
        view.setLayoutParams(layoutParams);
    }

    // 获取手机屏幕宽度 px.
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    // 获取手机屏幕高度 px.
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // 设置全屏, 无标题
    public static void setNoTitle_FullScreen(Activity context, boolean fullScreen, boolean noTitle ) {
        if ( fullScreen ) context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before the activity sets its content view, otherwise
        // Android throws, so call this early in onCreate.
        if ( noTitle ) context.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // 收起键盘
    public static void hideKeyboard(MotionEvent ev, View focusView, Activity context) {
        try {
            // Acts only when the focused view is an EditText; the keyboard is hidden when the
            // touch lands outside the field's rectangle, so taps on the field itself leave it
            // open.
            if (focusView != null && focusView instanceof EditText) {
                //输入框的左、上坐标
                int[] leftTop = {0, 0};
                //获取输入框当前的location位置
                focusView.getLocationInWindow(leftTop);
                // The rectangle uses window coordinates while the touch uses raw screen
                // coordinates; the two line up when the window sits at the screen origin.
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + focusView.getHeight();
                int right = left + focusView.getWidth();
                if (ev.getRawX() < left || ev.getRawX() > right || ev.getRawY() < top || ev.getRawY() > bottom) {
                    // 隐藏键盘
                    IBinder token = focusView.getWindowToken();
                    InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with a forced show
                    // request.
                    manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, so the caller's touch dispatch carries on.
            e.printStackTrace();
        }
    }

    // 弹出键盘
    public static void showKeyboardFromWindow(Activity context, EditText editText) {
        //弹出键盘
        editText.setFocusable(true);
        // Being focusable in touch mode lets requestFocus succeed while the device is in touch
        // mode, and showSoftInput only opens the keyboard for the view that holds focus.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Installs a TouchDelegate on the parent that routes touches within expendSize px around the
     * view to it; the work is posted to the parent so getHitRect reads bounds after layout. A
     * parent holds a single delegate, so a later call for a sibling replaces this one.
     */
    public static void expendTouchArea(View bigView, int expendSize){
        if (bigView == null) return;
        final View view = (View) bigView.getParent();
        view.post(new Runnable() {
            public void run() {
                // The bounds for the smaller view
                Rect bounds = new Rect();
                bigView.getHitRect(bounds);
                // Extend the touch area of the smaller view by expendSize on each side
                bounds.left -= expendSize;
                bounds.top -= expendSize;
                bounds.right += expendSize;
                bounds.bottom += expendSize;
                view.setTouchDelegate(new TouchDelegate(bounds, bigView));
            }
        });
    }

    /**
     * Loading-dialog state, read and reset only inside the UI-thread runnables below.
     */
    public AlertDialog mAlertDialog = null;
    public View     mDialogView = null;
    public void showLoadingDialog(Activity context, String tips) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mAlertDialog != null  ) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                    mDialogView = null;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                mAlertDialog = alertDialogBuilder.create();
                mDialogView = View.inflate(context, R.layout.dialog_loading_text, null);
                mAlertDialog.setView(mDialogView);
                //设置整个弹窗的背景颜色透明
                Window window = mAlertDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // 黑暗程度
                    window.setDimAmount(0.5f);
                }
                mAlertDialog.show();
                mTipsTextView = mDialogView.findViewById(R.id.dialog_tips);
                mTipsTextView.setText(tips);
            }
        });
    }

    /**
     * Public so callers can change the tip text while the loading dialog is open.
     */
    public TextView mTipsTextView = null;
    /**
     * Dismisses whichever loading dialog is current; when none is shown it does nothing.
     */
    public void dismissLoadingDialog(Activity context ) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mAlertDialog != null  ) {
                    Log.i(TAG, "run: 确实隐藏了");
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                    mDialogView = null;
                }
            }
        });
    }

    // 角度转换到弧度
    public static double angleToRadians(double angle) {
        // e.g. 180 degrees gives PI and 90 gives about 1.5708.
        double PI = 3.141592653589793;
        return angle * PI / 180.0;
    }

    public AlertDialog mAlertDialog2 = null;
    public View     mDialogView2 = null;
    public TextView mTipsTextView2 = null;
    /**
     * ProgressBar of the current progress dialog, set each time the String overload of
     * showProgressDialog2 runs.
     */
    ProgressBar progressBar2;
    /**
     * Same steps as showLoadingDialog with the progress layout, but with no transparent background
     * or dim change, and the bar is reset to 0.
     */
    public void showProgressDialog2(Activity context, String tips) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mAlertDialog2 != null  ) {
                    mAlertDialog2.dismiss();
                    mAlertDialog2 = null;
                    mDialogView2 = null;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                mAlertDialog2 = alertDialogBuilder.create();
                mDialogView2 = View.inflate(context, R.layout.dialog_progress_text, null);
                mAlertDialog2.setView(mDialogView2);
                mAlertDialog2.show();
                mTipsTextView2 = mDialogView2.findViewById(R.id.dialog_tips);
                mTipsTextView2.setText(tips);
                progressBar2 = mDialogView2.findViewById(R.id.dialog_progress);
                progressBar2.setProgress(0);
            }
        });
    }


    /**
     * This overload only moves the existing bar and drops the update when no progress dialog is
     * open. Calls from one thread are queued in order, so an update sent right after the show call
     * still finds the dialog.
     */
    public void showProgressDialog2(Activity context, int progress ) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mAlertDialog2 == null  ) return;
                progressBar2.setProgress(progress);
            }
        });
    }


    /**
     * Clears the dialog and view fields but not progressBar2, so the update overload's guard
     * depends on mAlertDialog2 being null.
     */
    public void dismissProgressDialog2(Activity context ) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mAlertDialog2 != null  ) {
                    Log.i(TAG, "run: 确实隐藏了");
                    mAlertDialog2.dismiss();
                    mAlertDialog2 = null;
                    mDialogView2 = null;
                }
            }
        });
    }
}
