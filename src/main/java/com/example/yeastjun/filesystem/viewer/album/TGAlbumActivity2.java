/*
 * Plays the image files of a folder passed in the launching intent as a timed slideshow in a
 * single ImageView. onCreate binds views and listeners, then loadDatas starts an asynchronous
 * folder load. When it finishes, reloadImageDatas keeps only the images in datas, shows one, and
 * chains playNextPicture calls through delayed messages on mDelayHandler; each delay comes from
 * the stored duration in the shown picture's profile. Tapping or swiping the image sets
 * stopAutoPlay, which ends that chain, and swipes then step through the pictures by hand. A
 * control panel edits the current picture's duration and tile mode and saves them to its profile;
 * a switch copies both to every picture, and currentIndex is the state all these paths share.
 */
package com.example.yeastjun.filesystem.viewer.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFilePictureProfile;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 实现电子相册
public class TGAlbumActivity2 extends TGBaseActivity implements View.OnClickListener {
    
    private static final String TAG = "TGAlbumActivity2-";
    /**
     * Built from TAG plus the creation time in milliseconds, so instances created at different
     * milliseconds get different keys.
     */
    private String mCompleteKey = TAG + new Date().getTime();
    
    String lastActivityKey = null;
    
    ImageView toolbar_back;
    TextView toolbar_title_textview;
    ImageView content_img;
    RelativeLayout controller_bg;
    SeekBar seek_bar;
    Switch switch_apply_all;
    TextView tile_model_normal_text;
    TextView tile_model_scaleFill_text;
    TextView tile_model_fitFill_text;
    
    TGFolderModel folder;
    /**
     * Holds only the folder's image entries, rebuilt by reloadImageDatas; every read casts an
     * element to TGFileModel.
     */
    List<TGFileBaseModel> datas = new ArrayList<TGFileBaseModel>();
    /**
     * Index into datas of the picture on screen, moved by autoplay and swipes and read by every
     * control handler.
     */
    int currentIndex = 0;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity; onDestroy clears everything queued on it.
     */
    private Handler mDelayHandler = new Handler();
    
    public Boolean isCanPlayNext = true;//是否能进入播放下一张
    /**
     * It is set to true by a tap on the image or by a swipe and is never reset in this class, so
     * after the first touch every pending playNextPicture returns early.
     */
    public Boolean stopAutoPlay = false; //是否手动干预了播放（手动干预后结束整个播放过程）
    
    /**
     * Order matters: views are bound before setupUI and listeners use them, folder is read from
     * the intent before setupUI dereferences it, and loading starts last because its callback
     * updates views.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_album);
    
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        content_img = (ImageView) findViewById(R.id.content_img);
        controller_bg = (RelativeLayout) findViewById(R.id.controller_bg);
        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        switch_apply_all = (Switch) findViewById(R.id.switch_apply_all);
        tile_model_normal_text = (TextView) findViewById(R.id.tile_model_normal_text);
        tile_model_scaleFill_text = (TextView) findViewById(R.id.tile_model_scaleFill_text);
        tile_model_fitFill_text = (TextView) findViewById(R.id.tile_model_fitFill_text);
    
        //extend the back button's touch area
        UIHelper.expendTouchArea(toolbar_back, 20);
        
        //data
        folder = (TGFolderModel) getIntent().getSerializableExtra("model");
    
        setupUI();
    
        toolbar_back.setOnClickListener(this);
        content_img.setOnClickListener(this);
        tile_model_scaleFill_text.setOnClickListener(this);
        tile_model_normal_text.setOnClickListener(this);
        tile_model_fitFill_text.setOnClickListener(this);
        
        // Installs the swipe handler on the image, the duration seek bar listener and the
        // apply-to-all switch listener.
        monitorSliderEvent();
    
        loadDatas();
    }
    
    private void setupUI() {
        this.toolbar_title_textview.setText(folder.fetchName());
    }
    
    /**
     * Returns without changes while currentIndex is outside datas, e.g. before loading finishes,
     * when size - 1 is -1 and index 0 exceeds it; otherwise moves the seek bar to the stored
     * duration and recolours the tile labels.
     */
    void updateControlUI() {
        if (currentIndex < 0) {
            return;
        }
    
        if (currentIndex > datas.size() - 1) {
            return;
        }
        
        TGFileModel imgModel = (TGFileModel) datas.get(currentIndex);
        TGFilePictureProfile pictureProfile = imgModel.fetchPictureProfile(true);
    
        //init slider position
        float percentage = (pictureProfile.getDuration() - 0.5f) / 19.5f;
    
        // Maps the duration in seconds to a 0..100 progress. For example, (10.25 s - 0.5) / 19.5 =
        // 0.5, which gives progress 50.
        int progress = Math.round(percentage * 100);
        this.seek_bar.setProgress(progress);
        //update tile mode
    
        updateTileModelUIBy(pictureProfile);
    }
    
    /**
     * Maps tile mode 0 to FIT_CENTER with the normal label highlighted, 1 to CENTER_CROP with the
     * fitFill label, 2 to FIT_XY with the scaleFill label; the other two labels are greyed, and
     * any other value changes nothing.
     */
    void updateTileModelUIBy(TGFilePictureProfile pictureProfile) {
        int tileMode = pictureProfile.getTileMode();
        switch (tileMode) {
            case 0:
                content_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tile_model_normal_text.setTextColor(getColor(R.color.TGColorTheamMain));
                tile_model_fitFill_text.setTextColor(getColor(R.color.TGColorTextGraySystem));
                tile_model_scaleFill_text.setTextColor(getColor(R.color.TGColorTextGraySystem));
                break;
            case 1:
                content_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tile_model_fitFill_text.setTextColor(getColor(R.color.TGColorTheamMain));
                tile_model_normal_text.setTextColor(getColor(R.color.TGColorTextGraySystem));
                tile_model_scaleFill_text.setTextColor(getColor(R.color.TGColorTextGraySystem));
                break;
            case 2:
                content_img.setScaleType(ImageView.ScaleType.FIT_XY);
                tile_model_scaleFill_text.setTextColor(getColor(R.color.TGColorTheamMain));
                tile_model_fitFill_text.setTextColor(getColor(R.color.TGColorTextGraySystem));
                tile_model_normal_text.setTextColor(getColor(R.color.TGColorTextGraySystem));
                break;
        }
    }
    
    /**
     * Returns before any loading when the folder has no backing file; otherwise syncs its profile
     * and asks it to load its children asynchronously.
     */
    private void loadDatas() {
        File repositoryFile = folder.fetchFile();
        if (repositoryFile == null) {
            Log.i(TAG, "loadDatas: Noft find file.!!");
            return;
        }
    
        //Update the directory profile
        folder.syncProfileFile();
    
        Log.i(TAG, "repository path: " + folder.fetchFile().getAbsolutePath());
    
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel model) {
                switch (loadStatus) {
                    // Only load status 2 is handled; all other statuses are ignored. runOnUiThread is used
                    // because reloadImageDatas touches views.
                    case TGFolderModel.OnLoadBlockStatusFinished:
                        //Load successfully
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadImageDatas();
                            }
                        });
                        break;
                }
            }
        });
    }
    
    /**
     * Runs on the UI thread once loading finishes. After filtering, it shows the picture at
     * currentIndex and schedules exactly one playNextPicture after that picture's duration, e.g.
     * 2.5 s becomes 2500 ms; the int cast drops fractions, so 0.5005 s gives 500 ms.
     */
    private void reloadImageDatas() {
        datas.clear();
        for (TGFileBaseModel childModel : folder.getFiles()) {
            //10: picture files
            if (childModel.getFileType() == TGFileBaseModel.FileTypeImage) {
                datas.add(childModel);
            }
        }
    
        // With no images, nothing is shown and no timer is started.
        if (datas.size() == 0) {
            Log.i(TAG, "reloadImageDatas: datas is zero!!");
            return;
        }
    
        //try play first picture
        refreshCurrentImage();
    
        // refreshCurrentImage has already clamped currentIndex through fetchCurrentImgFile, so
        // this get stays in range for a non-empty list.
        TGFileModel fileModel = (TGFileModel) datas.get(currentIndex);
        TGFilePictureProfile pictureProfile = fileModel.fetchPictureProfile(true);
    
        float duration = pictureProfile.getDuration();
    
        //schedule the next picture automatically
        asyDelay((int) (duration * 1000), new Runnable() {
            @Override
            public void run() {
                //自动播放下一张
                playNextPicture();
            }
        });
    }
    
    //刷新当前的图片吧
    public void refreshCurrentImage() {
        // Each early return leaves the previously shown bitmap in place. The tile mode is applied
        // before the new bitmap is set, so the picture never appears with the old scale type.
        TGFileModel imgModel = fetchCurrentImgFile();
        if (imgModel == null) {
            Log.i(TAG, "refreshCurrentImage: Not find file.!!");
            return;
        }
    
        File originFile = imgModel.fetchFile();
        if (!originFile.exists()) {
            Log.i(TAG, "refreshCurrentImage: file isn't exist.!!");
            return;
        }
    
        // The whole file is decoded at full size on the UI thread; decodeFile returns null when
        // the data can't be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(originFile.getAbsolutePath());
        if (bitmap == null) {
            Log.i(TAG, "refreshCurrentImage: decode file failture.!!");
            Toast.makeText(this, "decode file failture.!!", Toast.LENGTH_LONG).show();
            return;
        }
    
        TGFilePictureProfile pictureProfile = imgModel.fetchPictureProfile(true);
    
        if (pictureProfile != null) {
            updateTileModelUIBy(pictureProfile);
        }
    
        content_img.setImageBitmap(bitmap);
    }
    
    //自动播放下一张图片吧
    public void playNextPicture() {
        // Guards run in order: a halted slideshow, a blocked step, then an empty list.
        if (this.stopAutoPlay) {
            Log.i(TAG, "playNextPicture: has stop.!!");
            return;
        }
    
        if (!this.isCanPlayNext) {
            Log.i(TAG, "playNextPicture: can't play next.!!");
            return;
        }
    
        if (datas.size() == 0) {
            Log.i(TAG, "playNextPicture: data is nil.!!");
            return;
        }
    
        //最后一张播放完后结束
        if (currentIndex >= datas.size() - 1) {
            finish();
            return;
        }
    
        //前进到下一张
        this.currentIndex += 1;
        // The next picture's profile is read here because its duration sets the delay scheduled
        // below.
        TGFileModel nextFileModel = (TGFileModel) datas.get(currentIndex);
        TGFilePictureProfile pictureProfile = nextFileModel.fetchPictureProfile(true);
    
        //Update the UI
        refreshCurrentImage();
    
        //schedule the next picture automatically
        asyDelay((int) (pictureProfile.getDuration() * 1000), new Runnable() {
            @Override
            public void run() {
                //自动播放下一张
                playNextPicture();
            }
        });
    }
    
    /**
     * Every timer goes through the one shared handler, so a single removeCallbacksAndMessages call
     * cancels all of them.
     */
    public void asyDelay(Integer milliscond, Runnable block) {
        // The Handler is bound to the looper of the thread that created the activity, the UI thread.
        // Message.obtain sets block as the callback, so the handler runs it when the delay has
        // passed.
        Handler handler = mDelayHandler;
    
        //使用延迟，效果和timer一样
        handler.sendMessageDelayed(Message.obtain(handler, block), milliscond);
    }
    
    @Override
    protected void onDestroy() {
        // Null as the token removes every pending callback and message, so no playNextPicture can
        // run after the activity is destroyed.
        mDelayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * Clamps currentIndex into 0..size-1 and writes it back. Returns null when the list is
     * empty.
     */
    TGFileModel fetchCurrentImgFile() {
        if (datas.size() == 0) {
            return null;
        }
    
        if (currentIndex < 0) {
            currentIndex = 0;
        }
    
        if (currentIndex > datas.size() - 1) {
            Log.i(TAG, "fetchCurrentImgFile: current index is over the bounds.!!");
            currentIndex = datas.size() - 1;
        }
    
        TGFileModel imgModel = (TGFileModel) datas.get(currentIndex);
        return imgModel;
    }
    
    
    /**
     * Clamps into 0..size-1, e.g. with 5 pictures 4 + 1 becomes 4 and 0 - 1 becomes 0; with an
     * empty list the upper clamp leaves -1.
     */
    public void setCurrentIndex(int newCurrentIndex) {
        this.currentIndex = newCurrentIndex;
    
        if (currentIndex < 0) {
            this.currentIndex = 0;
        }
    
        if (currentIndex > datas.size() - 1) {
            Log.i(TAG, "fetchCurrentImgFile: current index is over the bounds.!!");
            this.currentIndex = datas.size() - 1;
        }
    }
    
    /**
     * Start and end coordinates of the latest gesture on content_img, in view pixels, written by
     * DOWN and UP respectively.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    
    public void monitorSliderEvent() {
        content_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The start is recorded on DOWN, and the decision is made on UP against a 50 pixel
                // threshold. Vertical movement is checked first, so a diagonal with more than 50
                // px vertically is only logged. For example, down at (100,100) and up at (30,130)
                // gives y2 - y1 = 30 and x1 - x2 = 70, which is a left swipe to the previous
                // picture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
            
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    x2 = event.getX();
                    y2 = event.getY();
                
                    if (y1 - y2 > 50) {
                        Log.i(TAG, "onTouch: 向上滑");
                    } else if (y2 - y1 > 50) {
                        Log.i(TAG, "onTouch: 向下滑");
                    } else if (x1 - x2 > 50) {
                        //向左滑，播放上一张
                        stopAutoPlay = true;
                        setCurrentIndex(currentIndex - 1);
                        refreshCurrentImage();
                        // Returning true consumes the UP, so the view raises no click for a swipe;
                        // every other event returns false, so a plain tap still reaches onClick.
                        return true;
                    } else if (x2 - x1 > 50) {
                        //向右滑，播放下一张
                        stopAutoPlay = true;
                        setCurrentIndex(currentIndex + 1);
                        refreshCurrentImage();
                        return true;
                    }
                }
            
                return false;
            }
        });
    
        //监听UI的改变事件
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
        
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0..100 becomes a fraction and then 0.5 + 19.5 * fraction seconds, e.g.
                // 50 gives 10.25 s, the inverse of updateControlUI. It runs only when the drag
                // ends, so each drag saves once.
                float percentage = (float)(seekBar.getProgress() / 100.0);
    
                TGFileModel imgModel = fetchCurrentImgFile();
                if (imgModel == null) {
                    Log.i(TAG, "onStopTrackingTouch: Not find orignal file.!!");
                    return;
                }
    
                //save the new duration
                TGFilePictureProfile pictureProfile = imgModel.fetchPictureProfile(true);
                pictureProfile.setDuration((float) (0.5 + 19.5 * percentage));
                pictureProfile.saveToLocal();
            }
        });
    
        // Only switching on acts; switching off changes nothing. The current picture's tile mode
        // and duration are copied to every entry in datas, including itself, and each profile is
        // saved.
        switch_apply_all.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
    
                    TGFileModel imgModel = fetchCurrentImgFile();
                    if (imgModel == null) {
                        Log.i(TAG, "onStopTrackingTouch: Not find orignal file.!!");
                        return;
                    }
    
                    //apply the current picture's settings to all pictures
                    TGFilePictureProfile pictureProfile = imgModel.fetchPictureProfile(true);
                
                    for (TGFileBaseModel dataModel : datas) {
                        TGFileModel childFileModel = (TGFileModel) dataModel;
                    
                        TGFilePictureProfile childPictureProfile = childFileModel.fetchPictureProfile(true);
                    
                        childPictureProfile.setTileMode(pictureProfile.getTileMode());
                        childPictureProfile.setDuration(pictureProfile.getDuration());
                        childPictureProfile.saveToLocal();
                    }
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        
            case R.id.content_img:
                // Any tap on the image also halts the slideshow, whichever way the panel toggles.
                this.stopAutoPlay = true;
                // The seek bar and tile labels are synced from the current picture only on the
                // branch that shows the panel.
                if (controller_bg.getVisibility() == View.VISIBLE) {
                    controller_bg.setVisibility(View.INVISIBLE);
                } else {
                    controller_bg.setVisibility(View.VISIBLE);
                
                    //Update ui
                    updateControlUI();
                }
                break;
        
            // Each label writes a fixed mode (normal 0, scaleFill 2, fitFill 1) matching
            // updateTileModelUIBy, saves the profile, then refreshes the scale type and label
            // colours.
            case R.id.tile_model_normal_text: {
                //update current image model
                TGFileModel imgModel = fetchCurrentImgFile();
                if (imgModel == null) {
                    // With no pictures loaded the tap does nothing.
                    break;
                }
                TGFilePictureProfile pictureProfile = imgModel.fetchPictureProfile(true);
                pictureProfile.setTileMode(0);
                pictureProfile.saveToLocal();
                //刷新当前显示
                updateTileModelUIBy(pictureProfile);
            }
                break;
        
            case R.id.tile_model_scaleFill_text: {
                //update current image model
                TGFileModel imgModel = fetchCurrentImgFile();
                if (imgModel == null) {
                    break;
                }
                TGFilePictureProfile pictureProfile = imgModel.fetchPictureProfile(true);
                // Mode 2 selects FIT_XY in updateTileModelUIBy.
                pictureProfile.setTileMode(2);
                pictureProfile.saveToLocal();
                //刷新当前显示
                updateTileModelUIBy(pictureProfile);
            }
                break;
        
            case R.id.tile_model_fitFill_text: {
                //update current image model
                TGFileModel imgModel = fetchCurrentImgFile();
                if (imgModel == null) {
                    break;
                }
                TGFilePictureProfile pictureProfile = imgModel.fetchPictureProfile(true);
                // Mode 1 selects CENTER_CROP in updateTileModelUIBy.
                pictureProfile.setTileMode(1);
                pictureProfile.saveToLocal();
                //刷新当前显示
                updateTileModelUIBy(pictureProfile);
            }
                break;
        }
    }
}
