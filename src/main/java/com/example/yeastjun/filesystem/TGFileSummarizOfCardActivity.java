/*
 * Shows and edits the stored summary of one chapter card, and can ask a chat model to write a new
 * one. onCreate takes the file model from the shared Constant.modelForFile and builds a card for
 * it. loadDatas then fills the edit box from the card's cached profile, if there is one. The
 * refresh button sends the card's raw text with a fixed summarizing prompt and posts each reply
 * state into the same edit box on the UI thread. The visible progress bar marks a request in
 * flight. Saving writes the edited text into the profile, persists it, notifies the file model and
 * closes the screen.
 */
package com.example.yeastjun.filesystem;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.common.Role;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.filesystem.utils.TGPromptItem;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.qianwen.TGQianWenManager;
import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;
import com.example.yeastjun.utils.qianwen.version2.TGQWChatSession;
import com.example.yeastjun.utils.view.ExpandImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 卡片总结界面
 */
public class TGFileSummarizOfCardActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGFileSummarizOfCardActivity-";

    ExpandImageView toolbar_back;

    TextView toolbar_title_textview;
    EditText ps_input_edittext;
    TextView refresh_text;
    TextView      toolbar_right;
    ProgressBar   progress_bar;

    TGFileCard        cardFile;
    TGFileCardProfile profile;
    TGFileModel       origanlFile;

    private String                    mCompleteKey = TAG + new Date().getTime();
    List<TGBaseItem<TGPromptItem>> datas        = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_summariz_card);

        toolbar_back = (ExpandImageView) findViewById(R.id.toolbar_back);

        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        ps_input_edittext = (EditText) findViewById(R.id.ps_input_edittext);
        refresh_text = (TextView) findViewById(R.id.refresh_text);
        toolbar_right = (TextView)findViewById(R.id.toolbar_right);
        progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
        UIHelper.expendTouchArea(toolbar_back, 20);

        // Depends on the previous screen having set Constant.modelForFile to a TGFileModel before
        // starting this one; another type throws ClassCastException here, and null fails with a
        // NullPointerException in loadDatas.
        origanlFile = (TGFileModel)Constant.modelForFile;
        // Runs after the views are bound because it writes the cached summary into the edit box.
        loadDatas();
        setupUI();

        toolbar_back.setOnClickListener(this);
        refresh_text.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupUI(){
        toolbar_title_textview.setText("总结");
    }

    private void loadDatas(){

        //初始化数据
        cardFile = new TGFileCard(origanlFile.getRelativePath(), origanlFile.getBaseAdressType(), false, "");
        //获取卡片缓存
        profile = cardFile.fetchCardProfileFile();
        // With no cached profile the edit box stays empty and profile stays null, so saving does
        // nothing and a failed request restores empty text.
        if(profile == null){
            return;
        }

        ps_input_edittext.setText(profile.getSummarize());
    }

    /**
     * Builds a two-message conversation, a system message and then a user message holding the
     * instructions plus the chapter text, and streams the model's reply into the edit box.
     */
    public void retryFetchSummarry(TGFileCardProfile aCardProfile, String chapterText){

        List<Message> messages = new ArrayList();
        //设置role
        Message systemMsg = Message.builder().role(Role.SYSTEM.getValue()).content("You are a helpful assistant.").build();
        messages.add(systemMsg);

        //用户构建输入
        String sendContent = "我写了一章节小说，你帮我简短总结一下本章主要讲了什么内容，并且总结时融入这些重要信息：新角色、角色关系进度、角色收获、重要线索、伏笔、限制(比如：物品、技能等有限制条件)等,如果本章没有的信息则不写任何多余文字解释。最好能将这些重要信息在总结中自然的被提及到就行、无需单独说明。你不要再对我反问，如果你也看不懂你直接输出一个句号即可。不要输出其它任何多余文字。"
                + " 章节内容如下："+chapterText;
        Message userMsg = Message.builder().role(Role.USER.getValue()).content(sendContent).build();
        messages.add(userMsg);

        Generation generation = new Generation();
        TGQWChatSession chatSession = new TGQWChatSession();

        //显示圈圈
        progress_bar.setVisibility(View.VISIBLE);
        // The placeholder is replaced by the first reply; the progress bar shown above doubles as
        // the busy flag checked in onClick.
        ps_input_edittext.setText("正在请求中...");

        // Every state change is posted to the UI thread before it touches any view.
        chatSession.requestWithMessage(0, generation, messages, new TGQianWenManager.OnMessageListener() {
            @Override
            public void onMessageDidChange(int messageStatus, TGRobotChatMessage msg) {
                TGFileSummarizOfCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = msg.getContent();
                        // Add and Update only replace the text with the message content; only
                        // Finished and Fail hide the progress bar, which allows another refresh.
                        switch (messageStatus){
                            case TGQianWenManager.MessageAdd:
                                ps_input_edittext.setText(msg.getContent());
                                break;
                            case TGQianWenManager.MessageUpdate:
                                ps_input_edittext.setText(msg.getContent());
                                break;
                            case TGQianWenManager.MessageFinished:
                                ps_input_edittext.setText(msg.getContent());
                                progress_bar.setVisibility(View.GONE);
                                break;
                            case TGQianWenManager.MessageFail:
                                //显示错误信息..
                                ps_input_edittext.setText(aCardProfile != null ? aCardProfile.getSummarize() : "");
                                progress_bar.setVisibility(View.GONE);
                                Toast.makeText(TGFileSummarizOfCardActivity.this, "Request failture!" + msg.getContent(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.refresh_text:
                // Ignores taps while a request is running, so only one request runs at a time.
                if(progress_bar.getVisibility() == View.VISIBLE){
                    return;
                }

                // Passes the current profile so that a failure can restore its summary; the
                // chapter text comes from the card's raw content.
                retryFetchSummarry(profile, cardFile.fetchCardRawStr());
                break;
            case R.id.toolbar_right://保存
                // Saves only when a profile was loaded; otherwise the tap does nothing and the
                // screen stays open.
                if(profile != null){
                    //保存
                    profile.setSummarize(String.valueOf(ps_input_edittext.getText()));
                    profile.saveToLocal();
                    // Tells the file model's listeners that its summary changed, tagged with the
                    // summarize update type, before the screen closes.
                    origanlFile.sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeSummarize, "总结内容发生改变");
                    finish();
                    return;
                }
                break;
        }
    }
}
