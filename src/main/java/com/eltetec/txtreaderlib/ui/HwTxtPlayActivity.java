/*
 * Opens the file named by the FilePath extra in a TxtReaderView and finishes with a toast when it
 * can't be loaded. A settings fragment is added hidden and is shown when the middle of the page is
 * tapped. A listener is registered under TAG with the shared TGTextToSpeechManager; it starts and
 * stops reading and turns pages through showPageOnUiThread. onDestroy removes that listener and
 * shuts reading down. The public handle methods change text size, bold and theme on the reader
 * view, and handleChapterSummariy streams a summary of the current chapter from TGQianWenManager
 * into a dialog.
 */
package com.eltetec.txtreaderlib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.common.Role;
import com.eltetec.txtreaderlib.R;
import com.eltetec.txtreaderlib.bean.Page;
import com.eltetec.txtreaderlib.interfaces.IChapter;
import com.eltetec.txtreaderlib.main.TxtReaderContext;
import com.eltetec.txtreaderlib.main.TxtReaderView;
import com.eltetec.txtreaderlib.utils.TGTxtSettingBodyAdapter;
import com.eltetec.txtreaderlib.utils.qianwen.TGQianWenManager;
import com.eltetec.txtreaderlib.utils.qianwen.TGRobotChatMessage;
import com.eltetec.txtreaderlib.utils.speech.TGSpeechParagraph;
import com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence;
import com.eltetec.txtreaderlib.utils.speech.TGTextToSpeechManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a text file page by page. A tap in the middle of the page shows the settings panel
 * (TGFTxtSettingFragemnt): read aloud, text size, bold, themes and the chapter summary.
 */
public class HwTxtPlayActivity extends AppCompatActivity {
    private static final String TAG = "HwTxtPlayActivity";
    /**
     * Intent extra key for the file path, set by loadTxtFile and read in onCreate.
     */
    public static final String FilePathKey = "FilePath";

    /**
     * Background and text colours of themes 21-25.
     */
    private static final int[][] ThemeColors = {
            {Color.parseColor("#FFFFFF"), Color.parseColor("#222222")},
            {Color.parseColor("#F5EBD5"), Color.parseColor("#3B2E1E")},
            {Color.parseColor("#CCE8CF"), Color.parseColor("#1E2B1E")},
            {Color.parseColor("#DCE3F0"), Color.parseColor("#1E2430")},
            {Color.parseColor("#1C1C1E"), Color.parseColor("#8E8E93")},
    };
    private static final int FontSizeStep = 2;

    public TxtReaderView mTxtReaderView;
    private TGFTxtSettingFragemnt mSettingFragment;
    private AlertDialog mSummaryDialog;

    /**
     * A null path makes the reader's load fail, so the activity finishes at once.
     */
    public static void loadTxtFile(Context context, String path) {
        Intent intent = new Intent(context, HwTxtPlayActivity.class);
        intent.putExtra(FilePathKey, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_txt_play);
        mTxtReaderView = findViewById(R.id.txt_reader_view);
        FrameLayout settingContainer = findViewById(R.id.setting_container);

        // On failure this returns before any listener is registered, so onDestroy finds nothing
        // under TAG and leaves the shared speech manager alone.
        if (!mTxtReaderView.loadTxtFile(getIntent().getStringExtra(FilePathKey))) {
            Toast.makeText(this, R.string.reader_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The panel starts hidden; a tap on its background hides it again.
        mSettingFragment = new TGFTxtSettingFragemnt();
        // commitNow attaches the fragment right away, so its view can be used by the centre tap
        // listener.
        getSupportFragmentManager().beginTransaction().add(R.id.setting_container, mSettingFragment).commitNow();
        settingContainer.setVisibility(View.INVISIBLE);
        mTxtReaderView.setOnCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingFragment.updateUI();
                settingContainer.setVisibility(View.VISIBLE);
                mSettingFragment.getView().setVisibility(View.VISIBLE);
            }
        });

        // The manager is shared; it is given this view's context, so reading aloud follows the
        // same pages as the screen.
        TGTextToSpeechManager.share().initAll(this, mTxtReaderView.getTxtReaderContext());
        // Registered under TAG; onDestroy removes the same key.
        TGTextToSpeechManager.share().mOnOpreationListenerMap.put(TAG, new TGTextToSpeechManager.OnOpreationListener() {
            @Override
            public void OnParagraphStatus(TGSpeechParagraph paragraph) {
            }

            @Override
            public void OnPageFinished(TGSpeechParagraph paragraph, TGSpeechSentence finishedSentence) {
                // A page that ends with a whole sentence turns here: show the queued page after it.
                Page finishedPage = finishedSentence.getSource().get();
                // The sentence's source page can be gone, and then get() yields null and no page
                // is turned.
                if (finishedPage == null) {
                    return;
                }
                Page nextPage = TGTextToSpeechManager.share().findNextPageBy(finishedPage);
                if (nextPage != null) {
                    showPageOnUiThread(nextPage);
                }
            }

            @Override
            public void onOperation(int operationType, Boolean newIsPlaying, int playSpeed) {
                TGTextToSpeechManager manager = TGTextToSpeechManager.share();
                // Even when speech failed to start up, the error is shown and a start from the
                // page on screen is still tried.
                if (newIsPlaying) {
                    if (manager.getCurrentStatus() == TGTextToSpeechManager.StatusInitFailture) {
                        Toast.makeText(HwTxtPlayActivity.this, manager.errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    manager.startWithCurrentPage(mTxtReaderView.getTxtReaderContext());
                } else {
                    manager.stopSpeak();
                }
            }

            @Override
            public void OnNeedShowPage(Page page) {
                // Speech callbacks can arrive off the main thread, so the page is shown through
                // runOnUiThread.
                showPageOnUiThread(page);
            }
        });
    }

    private void showPageOnUiThread(Page page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtReaderView.showPage(page);
            }
        });
    }

    @Override
    protected void onDestroy() {
        TGTextToSpeechManager manager = TGTextToSpeechManager.share();
        // Shutdown runs only when this activity's listener was still registered.
        if (manager.mOnOpreationListenerMap.remove(TAG) != null) {
            // Reading stops with the reader: the switch goes off and the listening service ends.
            if (manager.getAutoPlaying()) {
                manager.setAutoPlaying(false);
            }
            manager.stopAndCleanAllDatas();
            manager.shutDown();
        }
        // The summary dialog belongs to this window and is dismissed with it.
        if (mSummaryDialog != null) {
            mSummaryDialog.dismiss();
        }
        super.onDestroy();
    }

    public void handleClickFontSizeReduce() {
        // Steps of 2sp; the view clamps the result to 12..40.
        mTxtReaderView.setTextSize(mTxtReaderView.getTextSize() - FontSizeStep);
    }

    public void handleClickFontSizeAdd() {
        mTxtReaderView.setTextSize(mTxtReaderView.getTextSize() + FontSizeStep);
    }

    public void handleFontBold() {
        Boolean isBold = mTxtReaderView.getTxtReaderContext().getTxtConfig().Bold;
        mTxtReaderView.setTextBold(!isBold);
    }

    /**
     * @param styleType TGTxtSettingBodyAdapter.ClickTypeThemeStyle1 (21) to ClickTypeThemeStyle5 (25)
     */
    public void handleClickStyle(int styleType) {
        // Style 23 gives index 2, the third row of ThemeColors; a style outside 21..25 changes
        // nothing.
        int index = styleType - TGTxtSettingBodyAdapter.ClickTypeThemeStyle1;
        if (index < 0 || index >= ThemeColors.length) {
            return;
        }
        // The style number is kept in the config along with the colours the view applies.
        mTxtReaderView.getTxtReaderContext().getTxtConfig().styleType = styleType;
        mTxtReaderView.setStyle(ThemeColors[index][0], ThemeColors[index][1]);
    }

    /**
     * Asks DashScope for a short summary of the current chapter (of the page on screen when the
     * text has no chapters) and streams the answer into a dialog.
     */
    public void handleChapterSummariy() {
        TxtReaderContext readerContext = mTxtReaderView.getTxtReaderContext();
        IChapter chapter = readerContext.getCurrentChapter();
        // With no chapter, the file name is used as the dialog title.
        String title = chapter != null ? chapter.getTitle() : readerContext.getFileMsg().FileName;
        String content = readerContext.fetchCurrentChapterText();

        List<Message> messages = new ArrayList<>();
        messages.add(Message.builder().role(Role.SYSTEM.getValue()).content("You are a helpful assistant.").build());
        String promptStr = "请简短总结一下下面这一章主要讲了什么内容，不要输出其它任何多余文字。";
        // The prompt asks for a brief summary of what the chapter covers and nothing else,
        // followed by the chapter text.
        promptStr += " 章节内容如下：" + content;
        messages.add(Message.builder().role(Role.USER.getValue()).content(promptStr).build());

        // A new request replaces the open dialog.
        if (mSummaryDialog != null) {
            mSummaryDialog.dismiss();
        }
        mSummaryDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.reader_summary_title, title))
                .setMessage(R.string.reader_summary_waiting)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // The local copy ties each stream to its own dialog, so late updates from an earlier
        // request never overwrite the newest dialog.
        AlertDialog dialog = mSummaryDialog;
        TGQianWenManager.share().streamCallWithMessage(new Generation(), messages, new TGQianWenManager.OnMessageListener() {
            @Override
            public void onMessageDidChange(int status, TGRobotChatMessage message) {
                // The text is taken on the callback's thread and set on the dialog on the UI
                // thread.
                String text = message.getContent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Add, update, finished and failure ("error:...") all show the text so far.
                        dialog.setMessage(text);
                    }
                });
            }
        });
    }
}
