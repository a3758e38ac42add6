/*
 * Shows a card's stored HTML as editable rich text over a blurred background, styles it from the
 * card's profile, and writes edits back when the activity stops. onCreate takes the file model
 * from the static Constant.modelForFile, then loadDatas builds the card, reads its HTML and
 * profile, and fills the EditText. setupUI sets up the blur, and monitorEvent counts edits into
 * fields that onStop later reads. On stop, those counters decide whether the HTML is saved and
 * whether a summary is stored, either directly or through a chat session whose callback writes it
 * into the profile. A right swipe on the text closes the activity.
 */
package com.example.yeastjun.filesystem.viewer.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.common.Role;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGFileBaseActivity;
import com.example.yeastjun.filesystem.viewer.utils.TGIEditorImageGetter;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileFontModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.qianwen.TGQianWenManager;
import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;
import com.example.yeastjun.utils.qianwen.version2.TGQWChatSession;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TGCardEditorActivity extends TGFileBaseActivity implements View.OnClickListener  {

    private String mCompleteKey = "TGCardEditorActivity-"+ new Date().getTime();
    RelativeLayout rootview;
    ImageView bg_imgview;
    EditText input_edittext;
    BlurView blurView;
    TGFileCard fileCard;
    TGFileModel fileModel;
    TGFileCardProfile profile;

    private static final String TAG = "TGCardEditorActivity-";

    String lastActivityKey  = null;
    /**
     * Kept at 10 unless the profile's animation type is 0 or 1.
     */
    int cardDuration = 10;

    List<String> bottomSheetDatas = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_editor);

        this.rootview = findViewById(R.id.rootview);
        this.bg_imgview = findViewById(R.id.bg_imgview);
        this.input_edittext = findViewById(R.id.input_edittext);
        this.blurView = findViewById(R.id.blurView);

        //去掉原生下划线以及背景
        this.input_edittext.setBackground(null);

        getIntent();

        //加载数据
        fileModel = (TGFileModel) (Constant.modelForFile);
        // loadDatas must run before monitorEvent. Otherwise its setText calls would reach the text
        // watcher and count the whole loaded text as added characters, so every stop would save
        // and could request a summary.
        loadDatas();
        setupUI();
        this.monitorEvent();

        // A gesture is judged only from its down and up points, which are stored in the
        // x1/y1/x2/y2 fields.
        input_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    x1 = event.getX();
                    y1 = event.getY();
                }
                // Vertical movement is tested first, so only a mostly horizontal right swipe
                // closes. For example, down at (100,200) and up at (180,220) gives a 20 px
                // vertical change and an 80 px rightward one, which closes; up at (180,300) counts
                // as a downward swipe instead.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    x2 = event.getX();
                    y2 = event.getY();

                    //判定是上下滑动还是左右滑动
                    if(y1 - y2 > 50){
                        //向上滑
                        return false;
                    }else if(y2 - y1 > 50){
                        //向下滑
                        return false;
                    }else if(x1 - x2 > 50){
                        //向左滑
                        return false;
                    }else if(x2 - x1 > 50){
                        //向右滑
                        Log.i(TAG, "onTouch: 向右滑1");
                        // Returning true consumes the up event, so the EditText does not also
                        // handle it.
                        shutDownActivit();
                        return true;
                    }
                }
                // Every other case returns false, so the EditText keeps its normal touch handling
                // such as cursor placement and scrolling.
                return false;
            }
        });
    }
    private void setupUI()
    {
        //设置模糊
        final float radius = 20f;
        final Drawable windowBackground = this.getWindow().getDecorView().getBackground();
        // The blur draws the content of rootview behind blurView, and the window background is
        // used to clear each frame.
        blurView.setupWith(rootview, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(radius);
        // The outline is built from the view's size each time it is requested, with a 40 px corner
        // radius. setClipToOutline below makes the blurred content follow those rounded corners.
        blurView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 40);
            }
        });
        blurView.setClipToOutline(true);
    }

    public void updateUI()
    {

    }

    /**
     * Only net length changes are counted, not characters touched.
     */
    public void monitorEvent()
    {

        // 监听文本变化
        input_edittext.addTextChangedListener(new TextWatcher() {

            // 用于存储之前的文本，以便比较
            private String previousText = "";

            // The text is saved before each change, so onTextChanged can compare lengths.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 在文本改变之前保存之前的文本
                previousText = s.toString();
            }

            // Pasting 5 characters adds 5 to addedCount. Replacing 3 selected characters with 1
            // adds 2 to deletedCount. Replacing "ab" with "cd" adds 1 to modifiedCount.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentText = s.toString();
                // 文本改变时触发，此时文本的长度已经改变
                if (currentText.length() > previousText.length()) {
                    // 文本增加了字符
                    addedCount += currentText.length() - previousText.length();
                } else if (currentText.length() < previousText.length()) {
                    // 文本删除了字符

                    deletedCount += previousText.length() - currentText.length();
                } else {
                    // 修改了字符
                    modifiedCount++;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 在文本改变之后触发，此时text对象已经获取到了最新的文本
                Log.i(TAG, "afterTextChanged: " + "Added: " + addedCount + "Modified: " + modifiedCount + "Deleted: " + deletedCount);
            }
        });
    }

    /**
     * Null and empty names are both rejected with the same toast before the fetchFatherFolder
     * overload is reached.
     */
    public void jumpToNextNode(String fileName)
    {
        if(fileName == null)
        {
            Toast.makeText(this, "Not find next node!", Toast.LENGTH_SHORT).show();
            return;
        }

        if(fileName.isEmpty())
        {
            Toast.makeText(this, "Not find next node!", Toast.LENGTH_SHORT).show();
            return;
        }

        this.jumpToNextNode(this.fileModel.fetchFatherFolder(), fileName);
    }

    private void loadDatas() {
        //1.显示内容
        fileCard = new TGFileCard(fileModel.getRelativePath(), fileModel.getBaseAdressType(), false, "");
        String htmlString = fileCard.readHtmlFromLocal();
        // Before parsing, U+FFFC object replacement characters are stripped and each img element
        // is wrapped in a div. For example, <img src="a.png"></img> becomes <div><img
        // src="a.png"></img></div>. The non-greedy match handles each tag separately, and only
        // tags with an explicit closing tag match.
        Log.i(TAG, "loadDatas: 原字符长度="+htmlString.length());
        // 移除Unicode对象替换字符
        htmlString = htmlString.replace("\uFFFC", "");
        // 用div包裹每个img标签
        htmlString = htmlString.replaceAll("<img(.*?)></img>", "<div><img$1></img></div>");
        Log.i(TAG, "loadDatas: 移除特殊字符后长度="+htmlString.length());
        Log.i(TAG, "loadDatas: htmlString="+htmlString);

        // The remaining steps all need an existing profile.
        profile = fileCard.fetchCardProfileFile();
        // Without a profile only the text is shown, without card images; no background, font or
        // duration loads.
        if (profile.jugmentIsExist() == false)
        {
            Log.i(TAG, "loadDatas: Not find profile.!!");
            this.input_edittext.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT));
            return;
        }

        //2.1 加载背景图
        fileCard.fetchCardPackageDirectory();
        // A cover image takes priority. The profile's background colour is applied only when there
        // is no cover file.
        File coverFile = fileCard.fetchCardCoverFile();
        if (coverFile != null && coverFile.exists())
        {
            Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
            this.bg_imgview.setImageBitmap(bitmap);
        }
        else
        {
            this.bg_imgview.setImageBitmap(null);
            //2.2 加载背景颜色
            String bgHexColorString = profile.getBgHexColorOfText();
            if (bgHexColorString != null && !bgHexColorString.isEmpty())
            {
                // Hex values may be stored with or without a leading '#'; for example, "FF8800"
                // becomes "#FF8800".
                if (!bgHexColorString.startsWith("#"))
                {
                    bgHexColorString = "#" + bgHexColorString;
                }
                // Color.parseColor throws IllegalArgumentException for a value it cannot parse.
                this.bg_imgview.setBackgroundColor(Color.parseColor(bgHexColorString));
            }
        }

        // The overlay colour is applied whether a cover image or a background colour was used.
        this.blurView.setOverlayColor(this.getColor(R.color.white_2));

        //3.1加载字体颜色
        String fontColorHexString = profile.getFontHexColorOfText();
        if (fontColorHexString != null && !fontColorHexString.isEmpty())
        {
            if (!fontColorHexString.startsWith("#"))
            {
                fontColorHexString = "#" + fontColorHexString;
            }
            this.input_edittext.setTextColor(Color.parseColor(fontColorHexString));
        }

        //3.2加载字体大小,默认为30
        float fontSize = profile.getFontSize();
        // A size of 0 means unset and becomes 30; setTextSize treats the value as sp.
        if (fontSize == 0)
        {
            fontSize = 30;
        }
        this.input_edittext.setTextSize(fontSize);

        //3.3加载字体类型
        TGFileFontModel font = profile.getFont();
        if (font != null)
        {
            // Type 0, or any value not listed, keeps the EditText's default typeface.
            switch (font.getFontType()){

                case 0:
                    break;
                case 1:
                    this.input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aa剑豪体.ttf"));
                    break;
                case 2:
                    this.input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/叶根友毛笔行书2版.ttf"));
                    break;
                case 3:
                    this.input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Hanzi-Pinyin-Font.ttf"));
                    break;
                case 4:
                    this.input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/XuandongKaishu.ttf"));
                    break;

            }
        }

        //获取屏幕宽度
        int screenWidth = UIHelper.getScreenWidth(this);
        //屏幕宽度-50dp
        int showImgWidth = screenWidth - UIHelper.dpTopx(this, 50);
        Log.i(TAG, "loadDatas: screenWidth="+screenWidth+" blurWidth="+showImgWidth);

        //4.加载图片等
        TGIEditorImageGetter imageGetter = new TGIEditorImageGetter();
        // Images are limited to the screen width minus 50 dp. For example, if dpTopx returns 150,
        // a 1080 px screen gives 930.
        imageGetter.maxWidth = showImgWidth;
        imageGetter.context = this;
        imageGetter.cardImgPackage = fileCard.fetchCardImgsDirectory();

        // Html.fromHtml asks the getter for a drawable for each img tag, and the getter resolves
        // sources against the card's image directory.
        Spanned spanned = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
        this.input_edittext.setText(spanned);

        //5.加载动效
        int animationType = profile.getAnimationType();
        // Type 0 takes the profile's duration and type 1 fixes it at 600; any other type keeps the
        // current value.
        if (animationType == 0)
        {
            cardDuration = profile.getSecondsOfduration();
        }
        else if (animationType == 1)
        {
            cardDuration = 600;
        }
    }

    /**
     * A system message and a user message that wraps the text in a summary instruction are sent.
     * The result is written into theProfile, not into the profile field.
     */
    public void retryFetchSummarry(TGFileCardProfile theProfile, String dataString)
    {
        List<Message> messages = new ArrayList<>();
        messages.add(
                Message.builder().role(Role.SYSTEM.getValue())
                        .content("You are a helpful assistant.").build());


        String systemString = "我写了一章节小说，你帮我简短总结一下本章主要讲了什么内容，并且总结时融入这些重要信息：新角色、角色关系进度、角色收获、重要线索、伏笔、限制(比如：物品、技能等有限制条件)等,如果本章没有的信息则不写任何多余文字解释。最好能将这些重要信息在总结中自然的被提及到就行、无需单独说明。你不要再对我反问，如果你也看不懂你直接输出一个句号即可。不要输出其它任何多余文字。 章节内容如下："+dataString;

        messages.add(
                Message.builder().role("user")
                        .content(systemString).build());

        Generation generation = new Generation();
        TGQWChatSession session = new  TGQWChatSession();
        // Status callbacks may arrive off the main thread, so each one is posted to the UI thread
        // before the profile is touched.
        session.requestWithMessage(0, generation, messages, new TGQianWenManager.OnMessageListener() {
            @Override
            public void onMessageDidChange(int status, TGRobotChatMessage msg) {
                // 修改UI代码块
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msg.getContent();
                        // Intermediate updates are only logged. Only the finished message is
                        // stored and saved.
                        if (status == TGQianWenManager.MessageUpdate){
                            Log.i(TAG, "run: MessageUpdate");
                        }else if(status == TGQianWenManager.MessageFinished)
                        {
                            Log.i(TAG, "run: summarize content is " + msg.getContent());
                            theProfile.setSummarize(msg.getContent());
                            theProfile.saveToLocal();
                            // The model is notified after the save, so listeners see the new
                            // summary.
                            fileModel.sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeSummarize, "总结内容发生改变");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: ");
        // Both steps read the current EditText text. The counters are never reset, so after the
        // first counted edit, every later stop of this instance saves again and checks the summary
        // again.
        this.saveOrUpdateFile();
        this.jugementIsNeedSummarize();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the view with id toolbar_back is handled; clicks from any other id do nothing.
        if (v.getId() == R.id.toolbar_back)
        {
            shutDownActivit();
        }
    }

    public void shutDownActivit()
    {
        finish();
    }


    //上下滑动的判断
    float x1 = 0,x2 = 0;
    /**
     * Set on ACTION_DOWN and ACTION_UP and compared against a 50 px threshold in the touch
     * listener.
     */
    float y1 = 0,y2 = 0;

    //对文件进行编辑统计
    private int addedCount = 0;
    /**
     * Filled by the text watcher and read on stop by saveOrUpdateFile and jugementIsNeedSummarize.
     */
    private int modifiedCount = 0;
    private int deletedCount = 0;

    private void saveOrUpdateFile() {
        // Any counted edit triggers a save, including edits that keep the same length.
        if (addedCount + deletedCount + modifiedCount == 0) {
            return;
        }
        Editable text = this.input_edittext.getText();
        // A null text stores an empty file.
        if (text == null) {
            TGFileUtil.saveStingToLocal(this.fileCard.fetchFile(), "");
            return;
        }
        // The spans are written back with the text, so the card's images and styles stay. Loading
        // ends the text with a line break, which is not stored again.
        int end = text.length() > 0 && text.charAt(text.length() - 1) == '\n' ? text.length() - 1 : text.length();
        // For example, "Hi\n" (length 3) is converted as "Hi". The subsequence of an Editable
        // keeps its spans, so the cast to Spanned holds. Each line is written as its own
        // paragraph.
        String htmlContent = Html.toHtml((Spanned) text.subSequence(0, end), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
        TGFileUtil.saveStingToLocal(this.fileCard.fetchFile(), htmlContent);
        Log.i(TAG, "saveOrUpdateFile: htmlContent="+htmlContent);
    }

    private void jugementIsNeedSummarize() {
        // Only added and deleted counts matter here. For example, 20 added plus 10 deleted is
        // exactly 30 and is skipped, while 31 goes on.
        if (addedCount + deletedCount <= 30){
            return;
        }

        Editable text = this.input_edittext.getText();
        if (text == null) {
            profile.setSummarize("");
            profile.saveToLocal();
            return;
        }
        String originDatas = String.valueOf(text);
        // Short text becomes the summary as it is, with no request; for example, a 420-character
        // text is stored verbatim.
        if (originDatas.length() < 500) {
            profile.setSummarize(originDatas);
            profile.saveToLocal();
            return;
        }

        // Longer text is sent for summarising only when the profile allows automatic summaries.
        if (profile.getAutoSummarize() == false) {
            return;
        }
        Log.i(TAG, "shutDownActivit: start summarize.!");
        retryFetchSummarry(profile, originDatas);
    }
}
