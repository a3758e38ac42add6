/*
 * A floating music widget that wraps the inflated disk layout, which holds a song-name label and a
 * circular progress view. The song-name label spins continuously. Tapping the content asks
 * TGMusicManager for the current model and opens TGMusicalHallActivity for that model's parent
 * folder. Showing, hiding and the visibility check all act on the inflated inner layout rather
 * than on this view.
 */
package com.example.yeastjun.utils.musical.floatview;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.viewer.TGMusicalHallActivity;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.TGMusicManager;

public class TGWindowFloatView extends TGDragViewLayout {

    private static final String TAG = "TGWindowFloatView- ";

    RelativeLayout floatView;

    public TextView textView;

    public TGCircleProgressView2 progress_view;

    public TGWindowFloatView(final Context context) {
        super(context);

        this.setClickable(true);

        LayoutInflater inflate = LayoutInflater.from(context);
        floatView = (RelativeLayout) inflate.inflate(R.layout.float_musical_disk, null);
        textView = floatView.findViewById(R.id.song_name);
        progress_view = floatView.findViewById(R.id.progress_view);
        AssetManager mgr = context.getAssets();
        // The typeface is loaded from the app assets on every construction.
        // Typeface.createFromAsset throws if the font file is absent.
        Typeface tf = Typeface.createFromAsset(mgr, "fonts/Aa剑豪体.ttf");
        textView.setTypeface(tf);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(floatView, params);

        // The listener sits on the inflated content, so taps on it start the activity.
        floatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
                // Nothing opens when nothing is current or the current model has no parent folder.
                // The tap is only logged.
                if (currentModel == null) {
                    Log.i(TAG, "currentModel is null.!!");
                    return;
                }
                TGFolderModel folderModel = currentModel.fetchFatherFolder();
                if (folderModel == null) {
                    Log.i(TAG, "folderModel is null.!!");
                    return;
                }
                Intent intent = new Intent(context, TGMusicalHallActivity.class);
                // putExtra requires TGFolderModel to be Serializable or Parcelable, and the
                // activity reads it back under the key "model".
                intent.putExtra("model", folderModel);
                intent.putExtra("enterModel", TGMusicalHallActivity.EnterModelFloatView);
                TGWindowFloatView.this.getContext().startActivity(intent);
            }
        });

        // Only the song-name label spins, not the progress ring.
        rotate(textView);
    }

    /**
     * Reports only the inner layout's visibility, which hideView sets to INVISIBLE.
     */
    public Boolean jugementIsShow() {
        if (floatView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void showView() {
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        // INVISIBLE keeps the layout's space, so the widget's size does not change when hidden.
        floatView.setVisibility(View.INVISIBLE);
    }

    public void rotate(View targetView) {
        // Rotates about the view's own centre, one full turn every 20 seconds. The linear
        // interpolator keeps the speed constant, and the animation repeats without end.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(20000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        targetView.setAnimation(animation);
        targetView.startAnimation(animation);
    }
}
