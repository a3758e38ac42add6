package com.example.yeastjun.utils.gesturelock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
        setContentView(R.layout.activity_tg_gesture_lock);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        tips_text = (TextView) findViewById(R.id.tips_text);
        lockView = (TGGestureLockView) findViewById(R.id.lock_view);
        // The dots are square: as high as they are wide, the screen less 40dp on each side.
        lockView.getLayoutParams().height = UIHelper.getScreenWidth(this) - UIHelper.dpTopx(this, 80);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lockView.setOnPatternListener(this);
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
