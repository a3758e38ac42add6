package com.example.yeastjun.utils.gesturelock;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.activityblockmanager.TGActivityBlockManager;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.gesturelock.cache.ACache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Shared part of the gesture screens: the dot view, the stored pattern (ACache "GesturePassword",
 * kept as a SHA-256 of the dot order) and the success report. A caller with "lastActivityKey" is
 * told through TGActivityBlockManager; otherwise the folder in Constant.modelForFile gets
 * UpdateTypeGesturePassword with Boolean.TRUE.
 */
public abstract class TGGestureLockBaseActivity extends TGBaseActivity implements TGGestureLockView.OnPatternListener {

    public static final int MinDotCount = 4;

    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView tips_text;
    TGGestureLockView lockView;
    String lastActivityKey = null;
    TGFolderModel folder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastActivityKey = getIntent().getStringExtra("lastActivityKey");
        // Only a caller without a key hands a folder over; the static field may be stale then.
        if (lastActivityKey == null && Constant.modelForFile instanceof TGFolderModel) {
            folder = (TGFolderModel) Constant.modelForFile;
        }
        setContentView(createContentView());
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lockView.setOnPatternListener(this);
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setFitsSystemWindows(true);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIHelper.dpTopx(this, 12);
        toolbar.setPadding(padding, 0, padding, 0);
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIHelper.dpTopx(this, 48)));
        toolbar_back = new ImageView(this);
        toolbar_back.setImageResource(R.drawable.abc_ic_ab_back_material);
        toolbar_back.setColorFilter(Color.BLACK);
        toolbar.addView(toolbar_back, new LinearLayout.LayoutParams(UIHelper.dpTopx(this, 24), UIHelper.dpTopx(this, 24)));
        toolbar_title_textview = new TextView(this);
        toolbar_title_textview.setText(R.string.gesture_password);
        toolbar_title_textview.setTextColor(Color.BLACK);
        toolbar_title_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        toolbar_title_textview.setGravity(Gravity.CENTER);
        toolbar.addView(toolbar_title_textview, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        toolbar.addView(new View(this), new LinearLayout.LayoutParams(UIHelper.dpTopx(this, 24), 1));

        tips_text = new TextView(this);
        tips_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips_text.setTextColor(Color.BLACK);
        tips_text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.topMargin = UIHelper.dpTopx(this, 48);
        root.addView(tips_text, tipsParams);

        lockView = new TGGestureLockView(this);
        int side = UIHelper.getScreenWidth(this) - UIHelper.dpTopx(this, 80);
        LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams(side, side);
        lockParams.topMargin = UIHelper.dpTopx(this, 32);
        root.addView(lockView, lockParams);
        return root;
    }

    public void showTips(int strId) {
        tips_text.setTextColor(Color.BLACK);
        tips_text.setText(strId);
        lockView.clearPattern();
    }

    /**
     * The drawn pattern stays red for a moment, then the dots are cleared for the next try.
     */
    public void showError(int strId) {
        tips_text.setTextColor(Color.parseColor("#E53935"));
        tips_text.setText(strId);
        lockView.setError(true);
        lockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockView.clearPattern();
            }
        }, 800);
    }

    public static byte[] patternToHash(List<Integer> pattern) {
        byte[] raw = new byte[pattern.size()];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) pattern.get(i).intValue();
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(raw);
        } catch (NoSuchAlgorithmException e) {
            return raw;
        }
    }

    public boolean isStoredPattern(List<Integer> pattern) {
        byte[] stored = ACache.get(this).getAsBinary(Constant.GESTURE_PASSWORD);
        return stored != null && stored.length > 0 && Arrays.equals(stored, patternToHash(pattern));
    }

    public void storePattern(List<Integer> pattern) {
        ACache.get(this).put(Constant.GESTURE_PASSWORD, patternToHash(pattern));
    }

    public void notifySuccessAndFinish() {
        if (lastActivityKey != null) {
            TGActivityBlockManager.share().sendNoti(lastActivityKey, TGActivityBlockManager.TypeActivityComplete, Boolean.TRUE);
        } else if (folder != null) {
            folder.sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeGesturePassword, Boolean.TRUE);
        }
        finish();
    }

    public void showToast(int strId) {
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
    }
}
