/*
 * Gathers UI helpers for Android screens. Static methods convert between dp and px, measure a
 * view, set its width or height, read screen size, set window flags, hide or show the soft
 * keyboard, enlarge a touch area and turn degrees into radians. The single instance returned by
 * share() holds state for two dialogs: a text loading dialog and a progress dialog. Every dialog
 * call runs on the activity's UI thread. Showing a dialog first dismisses any earlier one of the
 * same kind, so at most one of each is held. Progress updates have an effect only between
 * showProgressDialog2 with tips and dismissProgressDialog2.
 */
package com.eltetec.txtreaderlib.utils;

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

import com.eltetec.txtreaderlib.R;

/**
 * UI控制
 *
 */

public class UIHelper {

    /**
     * Created eagerly; the dialog fields live on this one object, so show and dismiss must both go
     * through share().
     */
    private static UIHelper instance = new UIHelper();
    private static final String TAG = "UIHelper- ";

    private UIHelper() {

    }


    public static UIHelper share() {
        return instance;
    }

    /**
     * Adds 0.5 before truncating, which rounds positive results to the nearest pixel: 10dp at
     * density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpTopx(Context context, float dp){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    /**
     * 将px转换为dp
     *
     * @param context
     * @param px
     * @return
     */
    public static int pxTodp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 100px at density 3 gives 33.33 + 0.5 = 33.83, so
        // 33.
        return (int) (px / density + 0.5f);
    }

    /***
     * 获取一个不可见控件的大小
     * @param childView
     * @return
     */
    public static Size getWidgetSize(View childView) {
        // UNSPECIFIED on both axes lets the view report the size it wants with no parent limit, so
        // it also works on a view that has not been laid out yet.
        childView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int msgHeight = childView.getMeasuredHeight();
        int msgWidth = childView.getMeasuredWidth();
        return new Size(msgWidth, msgHeight);
    }


    public static void setWidth(View view,int width){
        // The new object is a base ViewGroup.LayoutParams that copies only width and height from
        // the current params before width is replaced.
        ViewGroup.LayoutParams subParams = new ViewGroup.LayoutParams(view.getLayoutParams());
        subParams.width = width;
        view.setLayoutParams(subParams);
    }


    public static void setHeight(View view,int height){
        // Builds base params the same way as setWidth, here replacing only the height.
        ViewGroup.LayoutParams subParams = new ViewGroup.LayoutParams(view.getLayoutParams());
        subParams.height = height;
        view.setLayoutParams(subParams);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Reads the pixel width of the default display from the WindowManager of the given
        // context.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 设置全屏或是无标题
     * @param activity
     * @param fullScreen
     * @param noTitle
     */
    public static  void setNoTitle_FullScreen(Activity activity,boolean fullScreen,boolean noTitle){

        if(fullScreen){
            // The mask equals the flag, so only the fullscreen bit changes and other window flags
            // stay as they are.
            activity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置成全屏
        }
        if(noTitle){
            // Android needs requestWindowFeature before the activity's content view is set, so
            // call this method early in onCreate.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        }
    }

    /**
     * 隐藏键盘
     * 当显示键盘的时候点击输入框以外区域应该隐藏键盘
     *
     * @param ev
     * @param v 当前输入框
     */
    public static void hideKeyboard(MotionEvent ev, View v,Activity activity) {

        try {
            // The instanceof test also rejects null, so only an EditText is checked.
            if (v != null && v instanceof EditText) {
                int[] leftTop = {0, 0};
                //获取输入框当前的location位置
                v.getLocationInWindow(leftTop);
                // Builds the field's rectangle from its position and size; with left 40, top 200,
                // width 300 and height 100 it spans x 40–340 and y 200–300, so a touch at raw x 20
                // is outside and hides the keyboard.
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                if (ev.getRawX() < left || ev.getRawX() > right || ev.getRawY() < top || ev.getRawY() > bottom) {
                    IBinder token = v.getWindowToken();
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it
                    // explicitly.
                    inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 显示键盘
     * @param activity
     * @param editText
     */
    public static void showKeyboardFromWindow(Activity activity, EditText editText) {
        // Makes the field focusable and focused first, because showSoftInput works on the view
        // that has focus.
        editText.setFocusable(true);//获取焦点
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

   /**
     * Description 增加点击区域
     */
    public static void expendTouchArea(final View view, final int expendSizeDp) {
        // A null view does nothing; the parent is cast to View and receives the delegate.
        if (view != null) {
            View parentView = (View) view.getParent();
            final View finalParentView = parentView;
            // Posting to the parent delays the work until after layout; before layout getHitRect
            // would give an empty rectangle.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    view.getHitRect(bounds);
                    // The amount is applied as given, in pixels: a hit rect of 100,100,140,140
                    // with 20 becomes 80,80,160,160.
                    bounds.left -= expendSizeDp;
                    bounds.top -= expendSizeDp;
                    bounds.right += expendSizeDp;
                    bounds.bottom += expendSizeDp;

                    // A view holds a single TouchDelegate, so expanding another child of the same
                    // parent replaces this one.
                    finalParentView.setTouchDelegate(new TouchDelegate(bounds, view));
                }
            });
        }
    }







    /*-----------loading dialog-----------*/
    public AlertDialog mAlertDialog = null;
    /**
     * State of the loading dialog: the inflated view and its tips text, both replaced on each
     * show.
     */
    public View mDialogView;
    public TextView mTipsTextView = null;

    /**
     * 显示加载框并提示
     * @param context
     * @param tips
     */
    public void showLoadingDialog(final Activity context,final String tips){
        // runOnUiThread lets background threads call this; on the UI thread it runs at once.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the earlier dialog first, so calling show twice replaces the dialog
                // instead of stacking a second one.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                    mDialogView = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                mAlertDialog = builder.create();
                mDialogView = View.inflate(context, R.layout.dialog_loading_text, null);
                mAlertDialog.setView(mDialogView);
                mAlertDialog.show();
                mTipsTextView = (TextView) mDialogView.findViewById(R.id.dialog_tips);
                // The tips text is found in the newly inflated view, so it always belongs to the
                // dialog just shown.
                mTipsTextView.setText(tips);

            }
        });
    }

    /**
     * 隐藏加载框
     * @param context
     */
    public void dismissLoadingDialog(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog is held, so extra dismiss calls are harmless.
                if (mAlertDialog != null) {
                    Log.i(TAG, "run: 确实隐藏了");
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                    mDialogView = null;
                }
            }
        });
    }



    /*-----------loading2 progress dialog-----------*/

    public AlertDialog mAlertDialog2 = null;
    /**
     * State of the progress dialog, kept apart from the loading dialog so both can be open at
     * once.
     */
    public View mDialogView2;
    public TextView mTipsTextView2 = null;

    /**
     * Found again on each show and left in place after dismiss; progress updates check the dialog
     * field, not this one.
     */
    ProgressBar progressBar2;
    /**
     * 显示进度dialog控件并提示
     * @param context
     * @param tips
     */
    public void showProgressDialog2(final Activity context,final String tips){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog2 != null) {
                    mAlertDialog2.dismiss();
                    mAlertDialog2 = null;
                    mDialogView2 = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                mAlertDialog2 = builder.create();
                mDialogView2 = View.inflate(context, R.layout.dialog_progress_text, null);
                mAlertDialog2.setView(mDialogView2);

                mAlertDialog2.show();
                mTipsTextView2 = (TextView) mDialogView2.findViewById(R.id.dialog_tips);
                mTipsTextView2.setText(tips);
                progressBar2 = (ProgressBar) mDialogView2.findViewById(R.id.dialog_progress);
                // Each new progress dialog starts at zero.
                progressBar2.setProgress(0);
            }
        });
    }

    /**
     * 更新进度值
     * @param context
     * @param progress
     */
    public void showProgressDialog2(Activity context,int progress){
        // This overload updates the bar; being posted to the UI thread, it runs after a show
        // posted earlier from the same thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates that arrive before a show or after a dismiss are dropped.
                if(mAlertDialog2 == null){
                    return;
                }
                progressBar2.setProgress(progress);
            }
        });
    }

    /**
     * 隐藏进度框
     * @param context
     */
    public void dismissProgressDialog2(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog2 != null) {
                    Log.i(TAG, "run: 确实隐藏了");
                    mAlertDialog2.dismiss();
                    mAlertDialog2 = null;
                    mDialogView2 = null;
                }
            }
        });
    }

    //角度转换弧度
    public static double angleToRadians(double angle){
        // Multiplies by π/180: 90 degrees gives π/2 ≈ 1.5708.
        return (angle * Math.PI) / 180.0d;
    }



}
