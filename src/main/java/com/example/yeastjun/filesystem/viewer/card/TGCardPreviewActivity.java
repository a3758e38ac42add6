/*
 * Shows one card from a file model as HTML text over a cover image or coloured background, with an
 * optional blurred panel, and moves on when a countdown ends or the user swipes left. onCreate
 * reads the "model" extra, then calls createTimer, loadDatas and setupUI in that order. The order
 * matters because setupUI reads the profile that loadDatas fills in, and restartTimer needs the
 * handler and runnable that createTimer builds. popQuestion is the single branching point: a plain
 * page jump, a choice bottom sheet, or a typed-answer dialog. Each branch ends in jumpToNextNode,
 * a toast or closing the activity. The countdown, swipe, question and close paths share the timer
 * handler, its runnable and the elapsed-seconds count.
 */
package com.example.yeastjun.filesystem.viewer.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGFileBaseActivity;
import com.example.yeastjun.filesystem.viewer.utils.TGIEditorImageGetter;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGChoiceOptionItem;
import com.example.yeastjun.utils.file.TGChoiceQustion;
import com.example.yeastjun.utils.file.TGEssayQuestion;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileFontModel;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.view.sheet.TGSheetBottomCommon;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TGCardPreviewActivity extends TGFileBaseActivity implements View.OnClickListener {

    private static final String TAG = "TGCardPreviewActivity-";
    //每个Activity唯一key（类名【TGCardPreviewActivity】-毫秒数）
    private String mCompleteKey = "TGCardPreviewActivity" + '-'
            + new Date().getTime();
    String lastActivityKey = null;
    RelativeLayout rootview;
    EditText input_edittext;
    EditText input_edittext2;
    BlurView blurView;
    TextView tips_timer_text;
    ImageView bg_imgview;
    TGSheetBottomCommon bottom_sheet;

    //传递进来的参数----------------------------------
    TGFileModel fileModel;
    /**
     * Countdown length in seconds. It keeps this default of 10 unless the profile's animation type
     * is 0 (configured seconds) or 1 (600).
     */
    int cardDuration = 10;

    TGFileCard fileCard;
    TGFileCardProfile profile;

    //临时变量------------------------------------------
     List<String> bottomSheetDatas = new ArrayList<>();

     //计时器------------------------------------------------------------
    private Handler mTimerHandler;
    private Runnable mTimerRunable;
    /**
     * Seconds elapsed since the last restartTimer; updateUI shows cardDuration minus this value.
     */
    private Integer mTimerCurrentSeconds=0;
    /**
     * Touch-down and touch-up coordinates in pixels, shared by every touch listener below so that
     * a swipe can be measured between ACTION_DOWN and ACTION_UP.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_preview);

        rootview = (RelativeLayout)findViewById(R.id.rootview);
        bg_imgview = (ImageView)findViewById(R.id.bg_imgview);
        input_edittext = (EditText)findViewById(R.id.input_edittext);
        input_edittext2 = (EditText)findViewById(R.id.input_edittext2);
        blurView = (BlurView)findViewById(R.id.blurView);

        tips_timer_text = (TextView)findViewById(R.id.tips_timer_text);
        bottom_sheet = (TGSheetBottomCommon)findViewById(R.id.bottom_sheet);

        // Both text views are display-only, so focus, click, cursor and the edit underline are all
        // turned off; they still receive touch events for swipe detection.
        input_edittext.setFocusable(false);//禁止EditText获取焦点
        input_edittext.setClickable(false); //禁止EditText点击
        input_edittext.setCursorVisible(false);
        input_edittext.setBackground(null);

        input_edittext2.setFocusable(false);//禁止EditText获取焦点
        input_edittext2.setClickable(false); //禁止EditText点击
        input_edittext2.setCursorVisible(false);
        input_edittext2.setBackground(null);


        // Must be read before loadDatas, which builds the card from this model's relative path and
        // base address type.
        fileModel = (TGFileModel) getIntent().getSerializableExtra("model");

        createTimer();
        loadDatas();
        setupUI();


        //动态添加监听器
        input_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    //当手指按下的时候
                    x1 = event.getX();
                    y1 = event.getY();
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    x2 = event.getX();
                    y2 = event.getY();
                    // Vertical movement is checked first, so a stroke that moves more than 50 px
                    // up or down is ignored even if it also moves sideways. For example, down at
                    // (200,100) and up at (120,130) has a vertical change of 30 and a horizontal
                    // change of 80, so it counts as a left swipe.
                    if(y1 - y2 > 50) {
                        //向上滑：不处理
                    } else if(y2 - y1 > 50) {
                        //向下滑：不处理
                    } else if(x1 - x2 > 50) {
                        Log.i(TAG, "onTouch: 向左滑1");
                        // Without a profile there is nothing to advance to, so a left swipe just
                        // closes the card.
                        if(profile == null){
                            shutDownActivit();
                            return false;
                        }
                        popQuestion();
                        return true;
                    } else if(x2 - x1 > 50) {
                        Log.i(TAG, "onTouch: 向右滑1");
                        shutDownTimer();
                        shutDownActivit();
                        return true;
                    }
                }
                return false;
            }
        });

        input_edittext2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    //当手指按下的时候
                    x1 = event.getX();
                    y1 = event.getY();
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    x2 = event.getX();
                    y2 = event.getY();
                    if(y1 - y2 > 50) {
                        //向上滑：不处理
                    } else if(y2 - y1 > 50) {
                        //向下滑：不处理
                    } else if(x1 - x2 > 50) {
                        Log.i(TAG, "onTouch: 向左滑2");
                        if(profile == null){
                            shutDownActivit();
                            return false;
                        }
                        popQuestion();
                        return true;
                    } else if(x2 - x1 > 50) {
                        Log.i(TAG, "onTouch: 向右滑2");
                        shutDownTimer();
                        shutDownActivit();
                        return true;
                    }
                }
                return false;
            }
        });

        // setOnTouchListener keeps only the last listener set on a view, so this one is the
        // listener that input_edittext2 uses.
        input_edittext2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    //当手指按下的时候
                    x1 = event.getX();
                    y1 = event.getY();
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    //当手指离开的时候
                    x2 = event.getX();
                    y2 = event.getY();
                    if(y1 - y2 > 50) {
                        //向上滑：不处理
                    } else if(y2 - y1 > 50) {
                        //向下滑：不处理
                    } else if(x1 - x2 > 50) {
                        Log.i(TAG, "onTouch: 向左滑2");
                        if(profile == null){
                            shutDownActivit();
                            return false;
                        }
                        popQuestion();
                        return true;
                    } else if(x2 - x1 > 50) {
                        Log.i(TAG, "onTouch: 向右滑2");
                        shutDownTimer();
                        shutDownActivit();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    private void setupUI() {

        tips_timer_text.setVisibility(View.VISIBLE);

        // Optional:
        // Set drawable to draw in the beginning of each blurred frame.
        // Can be used in case your layout has a lot of transparent space and your content
        // gets a too low alpha value after blur is applied.
        Drawable windowBackground = getWindow().getDecorView().getBackground();

        // The blur samples rootview's content each frame at radius 20. Drawing the window
        // background first keeps transparent regions from blurring to a faint result.
        blurView.setupWith(rootview, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground) // Optional
                .setBlurRadius(20f);



        blurView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The panel is clipped to a rectangle with rounded corners of radius 40 px. This
                // needs setClipToOutline(true) below to take effect.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 40);
            }
        });
        blurView.setClipToOutline(true);

        bottom_sheet.setmOnBgClickListener(new TGSheetBottomCommon.OnBgClickListener() {
            @Override
            public void onClick() {
                bottom_sheet.setVisibility(View.GONE);
            }
        });

        bottom_sheet.setmOnItemClickListener(new TGSheetBottomCommon.OnItemClickListener() {
            @Override
            public void onItemClick(String title, int resid) {

                // The tapped title is matched against option names in list order, so with
                // duplicate names the first matching option's bound node wins. The question line
                // is also in the list but matches no option, so tapping it does nothing unless its
                // text equals the cancel label.
                for(TGChoiceOptionItem item : profile.getChoiceQuestion().getAnswerOptions()){
                    if(title.equals(item.getName())){
                        jumpToNextNode(item.getBindNodeName());
                        bottom_sheet.setVisibility(View.GONE);
                        return;
                    }
                }
                if(title.equals("取消")){
                    bottom_sheet.setVisibility(View.GONE);
                    return;
                }
                return;
            }
        });

        // Relies on loadDatas having set profile. For type 2 the countdown never starts, and the
        // card only advances by swipe.
        int animationType = profile.getAnimationType();
        // 2 - 静态效果：不启动计时器
        if (animationType == 2){
            return;
        }

        restartTimer();
    }

    /**
     * Null and empty node names both show a toast and stay on this card. Any other name goes to
     * the two-argument overload, together with the folder that contains the current file.
     */
    public void jumpToNextNode(String nodeName){

        if (nodeName == null){
            Toast.makeText(this,"Not find next node!",Toast.LENGTH_SHORT).show();
            return;
        }
        if (nodeName.isEmpty()){
            Toast.makeText(this,"Not find next node!",Toast.LENGTH_SHORT).show();
            return;
        }
        jumpToNextNode(fileModel.fetchFatherFolder(), nodeName);
    }


    /**
     * Builds the card from fileModel, reads its HTML, and applies the profile's background, panel
     * style, text colour, size and font. It then renders the HTML into whichever text view the
     * blur type selects and derives cardDuration from the animation type. When no profile exists,
     * the raw HTML goes unstyled into the first text view and cardDuration keeps its default.
     */
    private void loadDatas() {

        fileCard = new TGFileCard(fileModel.getRelativePath(), fileModel.getBaseAdressType(), false, "");
        String htmlStr = fileCard.readHtmlFromLocal();
        Log.i(TAG, "loadDatas: 原字符长度=" + htmlStr.length() );
        // Removes U+FFFC, the object replacement character, before parsing. Each standalone img
        // element is then wrapped in a div, so "<img src='a'></img>" becomes "<div><img
        // src='a'></img></div>".
        String htmlStr1 = htmlStr.replace("\uFFFC","");
        htmlStr1 = htmlStr1.replaceAll("<img(.*?)></img>", "<div><img$1></img></div>");
        Log.i(TAG, "loadDatas: 移除特殊字符后长度=" + htmlStr1.length() );
        Log.i(TAG, "loadDatas: htmlString=" + htmlStr1);

        profile = fileCard.fetchCardProfileFile();
        if (profile.jugmentIsExist() == false) {
            Log.i(TAG, "loadDatas: Not find profile.!!");
            input_edittext.setText(Html.fromHtml(htmlStr1, Html.FROM_HTML_MODE_COMPACT));
            return;
        }

        fileCard.fetchCardPackageDirectory();

        File coverFile = fileCard.fetchCardCoverFile();
        // A cover file takes priority. The profile's background hex colour is used only when there
        // is no cover, and a missing leading '#' is added so Color.parseColor accepts it.
        if (coverFile != null && coverFile.exists()) {
            //有封面图片
            Bitmap mbitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
            bg_imgview.setImageBitmap(mbitmap);

        } else { //无封面图片

            bg_imgview.setImageBitmap(null);

            String bgHexColor = profile.getBgHexColorOfText();
            if (bgHexColor != null && !bgHexColor.isEmpty()){
                if (!bgHexColor.startsWith("#")) {
                    bgHexColor = "#" + bgHexColor;
                }
                bg_imgview.setBackgroundColor(Color.parseColor(bgHexColor));
            }

        }

        //处理文本字和背景透明度---------------------------
        EditText last_input_edittext = input_edittext;

        int blurEffectType = profile.getBlurEffectType();
        switch (blurEffectType){
//        0 - 无背景
//        1 - 黑色遮罩背景
//        2 - 白色遮罩背景
            case 0:
                blurView.setVisibility(View.INVISIBLE);
                input_edittext2.setVisibility(View.VISIBLE);
                last_input_edittext = input_edittext2;
                break;
            case 1:
                blurView.setOverlayColor(getColor(R.color.black_4));
                break;
            case 2:
                blurView.setOverlayColor(getColor(R.color.white_2));
                break;
            default:
                break;
        }

        //处理文本字体颜色---------------------------------
        String textColor = profile.getFontHexColorOfText();
        Log.i(TAG, "loadDatas: textColor=" + textColor);
        if (textColor != null && !textColor.isEmpty()){
            if (!textColor.startsWith("#")) {
                textColor = "#" + textColor;
            }

            //1.直接替换
            htmlStr1 = htmlStr1.replaceAll("color:'[^']*'", "color:'" + textColor + "'");

            //2.匹配每一个span标签
            htmlStr1 = replaceSpanColor(htmlStr1, textColor);
            Log.i(TAG, "loadDatas: htmlStr1=" + htmlStr1);
            // The profile colour also becomes the view's default, so text without any inline
            // colour uses it too.
            last_input_edittext.setTextColor(Color.parseColor(textColor));
        }

        //处理文本字体字号---------------------------------
        float textSize = profile.getFontSize();
        // A profile font size of 0 means unset and becomes 30. setTextSize with a bare float uses
        // scaled pixels.
        if (textSize == 0){
            textSize = 30;
        }
        last_input_edittext.setTextSize(textSize);

        //处理文本字体样式---------------------------------
        TGFileFontModel font = profile.getFont();
        if (font != null) {
            int fontType = font.getFontType();
            switch (fontType) {
//                0 - 系统默认字体
//                1 - 剑豪体
//                2 - 毛笔行书字体
//                3 - 拼音字体
//                4 - 楷体字体
                case 0:
                    break;
                case 1:
                    last_input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aa剑豪体.ttf"));
                    break;
                case 2:
                    last_input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/叶根友毛笔行书2版.ttf"));
                    break;
                case 3:
                    last_input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Hanzi-Pinyin-Font.ttf"));
                    break;
                case 4:
                    last_input_edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/XuandongKaishu.ttf"));
                    break;
                default:
                    break;

            }
        }
        ///////////////////-------------------------------------------
        //根据屏幕宽当最大宽度
        int screenWidth = UIHelper.getScreenWidth(this);
        int dp50 = UIHelper.dpTopx(this,50);

        int maxWidth = screenWidth - dp50;

        Log.i(TAG, "loadDatas: screenWidth=" + screenWidth + " blurWidth=" + maxWidth);

        TGIEditorImageGetter editorImageGetter = new TGIEditorImageGetter();
        editorImageGetter.maxWidth = maxWidth;
        editorImageGetter.context = this;
        editorImageGetter.cardImgPackage = fileCard.fetchCardImgsDirectory();
        Log.i(TAG, "loadDatas: htmlStr2=" + htmlStr1);
        // The image getter loads img sources from the card's images directory at no more than
        // maxWidth.
        last_input_edittext.setText(Html.fromHtml(htmlStr1, Html.FROM_HTML_MODE_COMPACT,editorImageGetter,null));


        //处理计时器------------------------------------
        int animationType = profile.getAnimationType();
//        0 - 按配置时长计时
//        1 - 计时600秒
//        2 - 静态效果（不计时）
        switch (animationType){
            case 0:
                cardDuration = profile.getSecondsOfduration();
                break;
            case 1:
                cardDuration = 600;
                break;
            default:
                break;

        }




    }

    /**
     * Static helper that rewrites the colour value inside the style attribute of each matching
     * span tag and leaves all other text as it is. Null and empty input are returned unchanged.
     */
    public static String replaceSpanColor(String html, String newColor) {
        // 如果 HTML 为空，直接返回原内容
        if (html == null || html.isEmpty()) {
            return html;
        }

        // 定义正则：匹配 <span 开始 ... style="..." ... >
        String regex = "<span\\s+([^>]*?)style\\s*=\\s*['\"]([^'\"]*?)['\"]([^>]*)>";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);

        // 用 StringBuffer 存放最终结果
        StringBuffer sb = new StringBuffer();

        // 循环匹配所有 span
        while (matcher.find()) {
            String beforeStyle = matcher.group(1);    // style 之前的属性
            String styleContent = matcher.group(2);   // style 属性内容
            String afterStyle = matcher.group(3);     // style 之后的属性

            // 替换样式中 color 的取值
            String newStyleContent = styleContent.replaceAll(
                    "(?i)(color\\s*:\\s*)[^;]+", // 匹配 color: 后面的内容
                    "$1" + newColor              // 替换成新颜色
            );

            // 拼接回新的 <span> 标签
            String replacement = "<span " + beforeStyle
                    + "style='" + newStyleContent + "'"
                    + afterStyle + ">";

            // Each colour value is replaced up to the next semicolon or the end of the style, e.g.
            // "color: red; font-size:12px" with #00FF00 becomes "color: #00FF00; font-size:12px".
            // The rebuilt tag always single-quotes the style, and it is quoted so that
            // appendReplacement copies $ and backslash literally.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }

        // 拼接剩余内容
        matcher.appendTail(sb);

        return sb.toString();
    }


    /**
     * Called by the timer when the countdown ends and by left swipes. The timer is stopped first
     * so that no further tick can call it again while a question is open.
     */
    public void popQuestion() {
        shutDownTimer();

        if (profile == null) {
            return;
        }

        int interactiveType = profile.getInteractiveType();
//        0 - 普通翻页
//        1 - 选择题
//        2 - 问答题

        switch (interactiveType) {
            case 0:

                // For a plain page, a missing or empty next node ends the card instead of showing
                // the node toast.
                String nextNodeName = profile.getNextNode();
                if (nextNodeName == null) {
                    shutDownActivit();
                    return;
                }
                if (nextNodeName.isEmpty()) {
                    shutDownActivit();
                    return;
                }

                jumpToNextNode(nextNodeName);

                break;
            case 1:
                //选择题
                TGChoiceQustion choiceQuestion = profile.getChoiceQuestion();
                if (choiceQuestion == null) {
                    Toast.makeText(this, "Not find choice question!", Toast.LENGTH_SHORT).show();
                    return;
                }

                String question = choiceQuestion.getQuestion();
                List<TGChoiceOptionItem> optionItems = choiceQuestion.getAnswerOptions();

                bottomSheetDatas.clear();

                // A null question text is skipped, so the sheet then lists only the options.
                if (question != null) {
                    bottomSheetDatas.add(question);
                }

                for (TGChoiceOptionItem item : optionItems) {
                    bottomSheetDatas.add(item.getName());
                }

                bottom_sheet.updateUIBy(bottomSheetDatas);
                bottom_sheet.setVisibility(View.VISIBLE);


                break;
                case 2:

                    //问答题
                    TGEssayQuestion essayQuestion = profile.getEssayQuestion();
                    if (essayQuestion == null) {
                        Toast.makeText(this, "Not find essay question!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String title = essayQuestion.getQuestion();

                    final EditText editText = new EditText(this);//创建一个EditText文本框
                    AlertDialog.Builder builder = new AlertDialog.Builder(this) //创建提示框
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() { //监听确定按钮
                                // AlertDialog positive buttons dismiss the dialog after this runs.
                                // An empty answer therefore shows a toast and closes the dialog,
                                // and the user has to swipe left again to retry.
                                public void onClick(DialogInterface dialog, int which) {
                                    String inputString = editText.getText().toString(); //获取文本框的内容
                                    if (TextUtils.isEmpty(inputString)) {
                                        Toast.makeText(TGCardPreviewActivity.this, "can't empty!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    String answer = essayQuestion.getAnswer();
                                    // With no expected answer, any non-empty input is accepted and
                                    // goes to the right node.
                                    if (TextUtils.isEmpty(answer)) {
                                        jumpToNextNode(essayQuestion.getRightNode());
                                        return;
                                    }

                                    String rightStr = essayQuestion.getRightNode();
                                    if (TextUtils.isEmpty(rightStr)) {
                                        shutDownActivit();
                                        return;
                                    }

                                    int answerType = essayQuestion.getAnswerType();
//                        0 - 输入包含答案即可
//                        1 - 输入与答案互相包含即可
                                    switch (answerType){
                                        case 0:

                                            // Type 0 accepts input that contains the answer: with
                                            // answer "cat", "a cat" passes but "ca" fails. A wrong
                                            // answer goes to the false node, or only shows a toast
                                            // if there is none.
                                            if (inputString.contains(answer)) {
                                                jumpToNextNode(rightStr);
                                            } else {
                                                String nonodeStr = essayQuestion.getFalseNode();
                                                if (TextUtils.isEmpty(nonodeStr)) {
                                                    Toast.makeText(TGCardPreviewActivity.this, getString(R.string.answer_is_wrong), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    jumpToNextNode(nonodeStr);
                                                }
                                            }
                                            break;
                                        case 1:

                                            // Type 1 also accepts input that is contained in the
                                            // answer. With answer "cat", both "ca" and "a cat"
                                            // pass.
                                            if (answer.contains(inputString) || inputString.contains(answer)) {
                                                jumpToNextNode(rightStr);
                                            } else {
                                                String nonodeStr = essayQuestion.getFalseNode();
                                                if (TextUtils.isEmpty(nonodeStr)) {
                                                    Toast.makeText(TGCardPreviewActivity.this, getString(R.string.answer_is_wrong), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    jumpToNextNode(nonodeStr);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            });

                    if (!TextUtils.isEmpty(title)){
                        builder.setTitle(title);
                    }
                    builder.setView(editText);
                    builder.create().show();

                    break;
                default:
                    break;
            }


        }


        public void updateUI() {
            // For example, with a 10-second card the first tick shows 9 and the ninth tick shows
            // 1. The tenth tick pops the question instead.
            String showText = "" + (cardDuration - mTimerCurrentSeconds);
            tips_timer_text.setText(showText);
        }


        public void createTimer() {//初始化timer
            mTimerHandler = new Handler();

            mTimerRunable = new Runnable() {
                @Override
                public void run() {
                    mTimerCurrentSeconds++;
                    Log.d(TAG, "run: mTimerCurrentSeconds" + String.valueOf(mTimerCurrentSeconds));

                    // The next tick is posted before the limit check. On the final tick,
                    // shutDownTimer removes that pending post, so the runnable stops after the
                    // question pops.
                    mTimerHandler.postDelayed(this, 1000);

                    if (mTimerCurrentSeconds >= cardDuration) {

                        tips_timer_text.setVisibility(View.GONE);

                        shutDownTimer();

                        popQuestion();
                    } else {
                        updateUI();
                    }
                }
            };
        }

        public void restartTimer() {
            //这段代码执行前必须执行createTimer();
            shutDownTimer();
            mTimerCurrentSeconds = 0; //归零
            // The first tick comes one second after a restart; shutDownTimer beforehand keeps
            // restarts from leaving two ticks pending.
            mTimerHandler.postDelayed(mTimerRunable, 1000);

        }

        public void shutDownTimer() {

            Log.d(TAG, "shutDownTimer: ");
            mTimerHandler.removeCallbacks(mTimerRunable);
        }

        @Override
        protected void onDestroy() {

            // Removes any pending tick so the runnable does not update views or pop a question
            // after the activity is destroyed.
            shutDownTimer();
            Log.i(TAG, "onDestroy: ");
            super.onDestroy();
        }

        @Override
        public void onClick(View v) {
            // Closes the card when the view with id toolbar_back is clicked.
            if (v.getId() == R.id.toolbar_back) {
                shutDownActivit();
            }
        }


        /**
         * Stops the countdown before finishing, so no tick runs during the finish.
         */
        public void shutDownActivit() {

            shutDownTimer();
            finish();
        }

    }
