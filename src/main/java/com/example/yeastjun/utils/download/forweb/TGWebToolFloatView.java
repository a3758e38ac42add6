/*
 * Builds a draggable panel from the float_web_tools layout and keeps handles to its text, menu
 * image and circular progress view, giving the text a font from the app assets. Showing, hiding
 * and the visibility check act on the inflated panel, not on the drag layout around it, so the
 * outer layout stays attached while the panel is invisible. rotate starts an endless linear spin
 * on any view passed in.
 */
package com.example.yeastjun.utils.download.forweb;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.musical.floatview.TGCircleProgressView2;
import com.example.yeastjun.utils.musical.floatview.TGDragViewLayout;

/**
 *  网页工具浮层 --
 */
public class TGWebToolFloatView extends TGDragViewLayout {

    private static final String TAG = "TGWebToolFloatView- ";


    public RelativeLayout floatView;
    public TextView textView;
    public ImageView menu_img;
    public TGCircleProgressView2 progress_view;



    public TGWebToolFloatView(Context context) {
        super(context);
        // Marks the drag layout as clickable so it takes click events itself.
        this.setClickable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's layout attributes from XML are not applied. The
        // wrap_content params added below set its size instead.
        floatView = (RelativeLayout) inflater.inflate(R.layout.float_web_tools, null);
        textView = floatView.findViewById(R.id.song_name);
        progress_view = floatView.findViewById(R.id.progress_view);
        menu_img = floatView.findViewById(R.id.menu_img);

        // The font is read from the assets each time a panel is built.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Aa剑豪体.ttf");
        textView.setTypeface(face);


        RelativeLayout.LayoutParams params_v = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        this.addView(floatView, params_v);


    }


    /**
     * Only the inflated panel's state counts: INVISIBLE and GONE both give false.
     */
    public Boolean jugementIsShow(){
        if (floatView.getVisibility() == VISIBLE) {
            return true;
        }else{
            return false;
        }
    }


    /**
     * 显示当前View
     */
    public void showView(){
        floatView.setVisibility(VISIBLE);
    }


    /**
     * 隐藏当前View
     */
    public void hideView(){
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        floatView.setVisibility(INVISIBLE);
    }


    public void rotate(View img){
        // The pivot is at half the view's own width and height, so it spins about its centre.
        RotateAnimation rotate = new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(20000);//设置动画时间间隔(20秒转一圈)
        rotate.setInterpolator(new LinearInterpolator());//不停顿
        // -1 is Animation.INFINITE, so the spin repeats until the animation is cleared.
        rotate.setRepeatCount(-1);
        img.setAnimation(rotate);
        //开始播放
        img.startAnimation(rotate);
    }


}
