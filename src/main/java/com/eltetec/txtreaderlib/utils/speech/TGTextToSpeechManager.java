/*
 * Reads reader pages aloud through Android's TextToSpeech engine, using one shared instance. Pages
 * are turned into sentences and then into paragraphs that wait in a list. startSpeak sends the
 * head paragraph to the engine under its unique id. The TtsProgress listener finds the paragraph
 * by that id, updates read statuses, notifies listeners, removes the finished paragraph and calls
 * startSpeak again to continue the chain. A one-second timer calls requestNextPageData to queue
 * the following pages. initAll must run first because it creates both the engine and the timer
 * handler.
 */
package com.eltetec.txtreaderlib.utils.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import com.eltetec.txtreaderlib.bean.Page;
import com.eltetec.txtreaderlib.interfaces.IPage;
import com.eltetec.txtreaderlib.main.TxtReaderContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TGTextToSpeechManager {
    public static final int StatusUnknow = 0; //未知
    public static final int StatusInitFailture = 9;
    public static final int StatusInitFinished = 10;
    public static final int StatusPreparedPlay = 20; //准备好需要去播放了
    public static final int StatusPlaying = 21;
    public static final int StatusCancel = 23;
    public static final int StatusCancelByDeveloper = 24;
    public static final int StatusFinished = 98;
    public static final int StatusShutdown = 99;

    /**
     * Created eagerly, and the constructor is private, so share() is the only way to get an
     * instance.
     */
    private static TGTextToSpeechManager instance = new TGTextToSpeechManager();

    public static TGTextToSpeechManager share() {
        return instance;
    }

    private TGTextToSpeechManager() {

    }

    private static final String TAG = "TGTextToSpeechManager";

    /**
     * Set when initialization or language selection fails, and set to null by
     * cleanParagraphsDatas, so readers of this field must handle both null and text.
     */
    public String errorMsg = "";
    /**
     * Holds one of the Status constants and should change only through setCurrentStatus, so that
     * status listeners are notified.
     */
    private int currentStatus = 0;
    public Boolean isAutoPlaying = false;

    /**
     * Keyed by caller-chosen strings, so registering under an existing key replaces the earlier
     * listener; TtsProgress and setAutoPlaying loop over its values.
     */
    public Map<String, OnOpreationListener> mOnOpreationListenerMap = new HashMap<>();
    public TGSpeechParagraph currentReadingParagraph = null;
    /**
     * Head of this list is always the next paragraph to speak, because onDone and onError remove
     * finished ones. The default copy-on-write list lets callbacks remove entries while other code
     * iterates without a ConcurrentModificationException.
     */
    private List<TGSpeechParagraph> paragraphs = new CopyOnWriteArrayList<>(); //要读取的 段落数据
    private Map<String, OnStatusListener> statusChangeBlockDict = new HashMap<>();

    public interface OnStatusListener {
        public void onStatus(int newStatus);
    }

    /**
     * Putting under a key that already exists replaces the previous listener.
     */
    public void addStatusEvent(String AddedKey, OnStatusListener newstatusEvent) {
        statusChangeBlockDict.put(AddedKey, newstatusEvent);
    }

    /**
     * Pushes the current status, not a passed value, to every status listener. Called by
     * setCurrentStatus and again by startSpeak.
     */
    public void sendNotiEvent() {
        for (OnStatusListener callback : statusChangeBlockDict.values()) {
            callback.onStatus(currentStatus);
        }
    }

    public TxtReaderContext readerContext; //配置文件

    /**
     * 初始化参数，创建本实例后第一时间调用
     */
    public void initAll(Context context, TxtReaderContext readerContext) {
        this.context = context;
        this.readerContext = readerContext;
        // The timer needs a Handler, and the no-argument Handler constructor binds to the calling
        // thread's Looper, so initAll must be called on a looper thread such as the main thread.
        share().createTimer(); // 初始化定时器
        paragraphs.clear();
        // 初始化
        ttSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    // The engine reported success but has no engines installed, which is still
                    // treated as an init failure.
                    if (ttSpeech.getEngines().size() == 0) {
                        Log.i(TAG, "onInit: " + "Not find tts engines.!!");
                        errorMsg = "未找到tts引擎、请到设置中确认";
                        setCurrentStatus(StatusInitFailture);
                        return;
                    }
                    setCurrentStatus(StatusInitFinished);
                } else if (status == TextToSpeech.ERROR) {
                    errorMsg = "tts引擎初始化失败!";
                    setCurrentStatus(StatusInitFailture);
                }
            }
        });
        // 设置回调进度条
        ttSpeech.setOnUtteranceProgressListener(new TtsProgress());
    }

    /**
     * 换语言
     *
     * @param withChinese 是否使用中文
     */
    @SuppressLint("LongLogTag")
    public void changeLanguage(Boolean withChinese) {
        // Chinese is tried only if the engine reports it available; otherwise the engine falls
        // back to English, and errorMsg is set only if English fails too.
        if (withChinese) {
            int availability = ttSpeech.isLanguageAvailable(Locale.CHINESE);
            if (availability == TextToSpeech.LANG_COUNTRY_AVAILABLE || availability == TextToSpeech.LANG_AVAILABLE) {
                int result = ttSpeech.setLanguage(Locale.CHINESE);
                if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                    Log.i(TAG, "onInit: " + "不支持中文!!");
                }
            } else {
                // 尝试切换英语、
                int result = ttSpeech.setLanguage(Locale.ENGLISH);
                if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                    Log.i(TAG, "onInit: " + "不支持英文");
                    errorMsg = "tts中文和英文都不支持";
                    // Leaves the engine on whatever language it had before.
                    return;
                }

            }
        } else {
            int result = ttSpeech.setLanguage(Locale.ENGLISH);
            if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                Log.i(TAG, "onInit: " + "不支持英文");
            }
        }
    }

    /**
     * Null until initAll and again after shutDown; synchronousSpeechRate, stopSpeak and shutDown
     * check for null, while changeLanguage and cacheParagraphToSpeech assume initAll has run.
     */
    TextToSpeech ttSpeech;
    Context context;

    /**
     * 从头开始用tts进行播报
     */
    @SuppressLint("LongLogTag")
    public void startSpeak(Boolean autoNext) {
        if (getParagraphs().size() == 0) {
            Log.i(TAG, "startSpeak: " + "Not find any can play.");
            return;
        }
        // This guard is why onDone and onError set the status to Finished before calling
        // startSpeak; otherwise the chain would stop here.
        if (getCurrentStatus() == StatusPlaying) {
            Log.i(TAG, "startSpeak: " + "isPlaying cancel this operation.!");
            return;
        }
        setCurrentStatus(StatusPreparedPlay);

        TGSpeechParagraph paragraph = getParagraphs().get(0);
        if (paragraph.getUniqueid() == null) {
            Log.i(TAG, "startSpeak: " + "sendtenc uniqueid is null.!!");
            return;
        }
        // Status 10 is set by cacheParagraphToSpeech when the paragraph is handed to the engine,
        // so a second call before onDone does not queue it twice.
        if (paragraph.getReadStatus() == 10) {
            Log.i(TAG, "startSpeak: " + "已经喂给朗读器了--无需重复添加");
            return;
        }
        // setCurrentStatus already broadcast PreparedPlay; this sends the same status to listeners
        // once more.
        sendNotiEvent();
        cacheParagraphToSpeech(paragraph);
    }

    @SuppressLint("LongLogTag")
    private void cacheParagraphToSpeech(TGSpeechParagraph paragraph) {
        // 确认朗读语言
        String canReadText = paragraph.fetchCanReadText();
        // Language is chosen per paragraph: any character in the CJK range switches to Chinese,
        // otherwise English is used.
        if (isContainsChinese(canReadText)) {
            changeLanguage(true);
        } else {
            changeLanguage(false);
        }
        // Marked before speaking so that startSpeak skips it and appendSentence no longer merges
        // new sentences into it, since merging needs status 0.
        paragraph.setReadStatus(10);
        synchronousSpeechRate(); // 同步速度
        Log.i(TAG, "prepare to read:" + canReadText + " utteranceId=" + paragraph.getUniqueid());
        // QUEUE_ADD appends after whatever the engine is already saying; the unique id becomes the
        // utterance id that TtsProgress passes to fetchParagraphBy.
        ttSpeech.speak(canReadText, TextToSpeech.QUEUE_ADD, null, paragraph.getUniqueid()); // 让朗读器开始朗读 并监听进度
    }

    /**
     * 判断是否包含中文
     */
    public boolean isContainsChinese(String str) {
        // matches() must cover the whole string, so the surrounding .* lets a single character in
        // U+4E00–U+9FA5 match; because . does not match line terminators, text that contains a
        // line break never matches.
        String regEx = ".*[\\u4e00-\\u9fa5].*";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        boolean flg = false;
        if (matcher.matches()) {
            flg = true;
        }
        return flg;
    }


    /**
     * 同步速度
     */
    @SuppressLint("LongLogTag")
    private void synchronousSpeechRate() {
        if (ttSpeech == null) {
            Log.i(TAG, "synchronousSpeechRate: " + "ttSpeech is null.!!");
            return;
        }
        //设置语速
        float tempSpeed = ((float) getPlaySpeed() / 100) * 10; //值的大小
        if (tempSpeed < 0.01f) {
            tempSpeed = 0.01f;
        }
        if (tempSpeed > 10) {
            tempSpeed = 10;
        }
        if (tempSpeed <= 5) {
            tempSpeed = 0.2f + (tempSpeed / 5) * 0.8f;
        }
        if (tempSpeed > 5 && tempSpeed <= 10) {
            tempSpeed = 1 + (tempSpeed - 5) / 2;
        }
        Log.i(TAG, "synchronousSpeechRate: " + "tempSpeed=" + tempSpeed);
        ttSpeech.setSpeechRate(tempSpeed);
    }

    /**
     * 追加一页到队列中
     */
    @SuppressLint("LongLogTag")
    public void appendAPageToQueue(Page page) {
        // 不重复添加页面
        if (isJoinPlayQueue(page)) {
            Log.i(TAG, "appendCurrentPageDataToSpeech: " + "同一个界面不重复添加");
            return;
        }

        //保存最后播放的页面
        mLastPlayingPage.add(page);
        appendSentence(page.fetchListeningSentences());
    }


    /**
     * 追加单位
     */

    @SuppressLint("LongLogTag")
    private void appendSentence(List<TGSpeechSentence> targets) {
        // Also protects the get(0) below from an empty list.
        if (targets.size() == 0) {
            Log.i(TAG, "appendSentence: " + "no data.!");
            return;
        }
        List<TGSpeechSentence> newSentences = new ArrayList<>();
        newSentences.addAll(targets);
        int count = getParagraphs().size();
        if (count > 0) {
            TGSpeechParagraph lastParagragh = getParagraphs().get(count - 1);
            // The first new sentence joins the last paragraph only if that paragraph is not marked
            // complete and has not been sent to the engine (status 0). Each remaining sentence
            // becomes a paragraph of its own.
            if (lastParagragh.isComplet == false && lastParagragh.getReadStatus() == 0) {
                //从已有的最后一段 先开始拼起来
                lastParagragh.appendASentence(newSentences.get(0));
                newSentences.remove(0);
            }
        }
        //依次追加新段
        for (TGSpeechSentence sentenceItem : newSentences) {
            TGSpeechParagraph paragraph = new TGSpeechParagraph();
            paragraph.appendASentence(sentenceItem);
            getParagraphs().add(paragraph);
        }
    }


    /**
     * 从当前正在阅读的页面进行播放
     */
    @SuppressLint("LongLogTag")
    public void startWithCurrentPage(TxtReaderContext readerParentContext) {
        // Stops speech and the timer, then clears all queued data, so playback restarts from the
        // visible middle page only.
        this.readerContext = readerParentContext;
        stopSpeak();
        //先清空数据
        cleanParagraphsDatas();
        //开始播放
        IPage currentPage = readerContext.getPageData().MidPage();
        if (currentPage == null) {
            Log.i(TAG, "Not find current visible page content.");
            return;
        }
        appendAPageToQueue((Page) currentPage);
        startSpeak(true);
        // stopSpeak shut the timer down, so it is restarted here to keep prefetching pages after
        // the first one.
        restartTimer(); //启动计时器
    }

    /**
     * 请求下一页数据
     */
    @SuppressLint("LongLogTag")
    public void requestNextPageData() {
        // Prefetch stops once more than five pages are tracked; it resumes as TtsProgress removes
        // pages that have been read.
        if (mLastPlayingPage.size() == 0) {
            Log.i(TAG, "requestNextPageData: " + "not find last page datas.!!!");
            return;
        }
        if (mLastPlayingPage.size() > 5) {
            Log.i(TAG, "requestNextPageData: " + "total page cout is over 5.");
            return;
        }
        //获取到最后一页
        int psoition = mLastPlayingPage.size() - 1;
        Page lastPage = mLastPlayingPage.get(psoition);
        // Only a full page can have a following page. The next page starts one character after the
        // last one, so a last character at paragraph 3, char 40 gives a start of (3, 41).
        if (lastPage != null && lastPage.isFullPage()) {
            Page nextPage = (Page) readerContext.getPageDataPipeline().getPageStartFromProgress(lastPage.getLastChar().ParagraphIndex, lastPage.getLastChar().CharIndex + 1);
            // appendAPageToQueue skips a page it already tracks, so repeated timer ticks do not
            // queue the same page twice.
            appendAPageToQueue(nextPage);
        } else {
            Log.i(TAG, "requestNextPageData: " + "it is last page.!");
            return;
        }
    }

    /**
     * 找到上一页
     */
    @SuppressLint("LongLogTag")
    public Page findPreviousPageBy(Page thisPage) {
        // Returns the tracked page just before the matching one; returns null if the match is
        // first or nothing matches.
        for (int i = 0; i < mLastPlayingPage.size(); i++) {
            Page page = mLastPlayingPage.get(i);
            if (page.isEqualToThis(thisPage)) {
                int preIndex = i - 1;
                if (preIndex >= 0) {
                    return mLastPlayingPage.get(preIndex);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 找到下一页
     */
    @SuppressLint("LongLogTag")
    public Page findNextPageBy(Page thisPage) {
        // Mirror of findPreviousPageBy: returns null if the match is the last tracked page or
        // nothing matches.
        for (int i = 0; i < mLastPlayingPage.size(); i++) {
            Page page = mLastPlayingPage.get(i);
            if (page.isEqualToThis(thisPage)) {
                int nextIndex = i + 1;
                if (nextIndex < mLastPlayingPage.size()) {
                    return mLastPlayingPage.get(nextIndex);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 看本页是否已经在队列中
     */
    public Boolean isJoinPlayQueue(Page targetPage) {
        for (Page page : mLastPlayingPage) {
            if (page.isEqualToThis(targetPage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pages whose sentences were queued, kept in the order they were added.
     */
    List<Page> mLastPlayingPage = new CopyOnWriteArrayList<>();

    /**
     * 传进来一页数据 可能是自动下一页之后删除前一页或者主动往上翻一页删除下一页
     */
    public void removePage(Page page) {
        // Uses equals through contains and remove, unlike the isEqualToThis comparison used by the
        // other page lookups.
        if (mLastPlayingPage.contains(page)) {
            mLastPlayingPage.remove(page);
        }
    }


    /**
     * 清空所有的
     */
    @SuppressLint("LongLogTag")
    public void cleanParagraphsDatas() {
        getParagraphs().clear();
        mLastPlayingPage.clear();
        // Sets errorMsg to null, not to an empty string.
        errorMsg = null;
    }

    /**
     * 清空所有并停止朗读
     */
    @SuppressLint("LongLogTag")
    public void stopAndCleanAllDatas() {
        mLastPlayingPage.clear();
        cleanParagraphsDatas();
        stopSpeak();
    }

    /**
     * 停止朗读
     */
    @SuppressLint("LongLogTag")
    public void stopSpeak() {
        if (ttSpeech != null) {
            // stop() drops everything the engine has queued; the paragraph list itself is cleared
            // only by the callers that need it.
            ttSpeech.stop();
        }
        //停止定时器
        shutDownTimer();
        // Also makes startSpeak's Playing guard pass on the next call.
        setCurrentStatus(StatusCancelByDeveloper);
    }


    @SuppressLint("LongLogTag")
    public void shutDown() {
        if (context != null) {
            context = null;
        }
        // After this, ttSpeech is null and initAll must run again before speaking. The status
        // changes only if an engine existed.
        if (ttSpeech != null) {
            ttSpeech.shutdown();
            ttSpeech = null;
            setCurrentStatus(StatusShutdown);
        }
    }

    /**
     * 返回进度播放状态
     */
    public Boolean getAutoPlaying() {
        return isAutoPlaying;
    }

    /**
     * 设置播放状态
     */
    public void setAutoPlaying(Boolean autoPlaying) {
        isAutoPlaying = autoPlaying;
        // Every operation listener receives type 1 with the new flag and the current stored speed.
        for (OnOpreationListener callback : mOnOpreationListenerMap.values()) {
            callback.onOperation(OperateTypeUserOperatePlayButton, autoPlaying, getPlaySpeed());
        }
    }

    //region 保存值到本地
    public static final String USERINFO = "USERINFO_Speech";
    public static final int OperateTypeUserOperatePlayButton = 1;

    /**
     * 通信
     */
    public interface OnOpreationListener {
        void OnParagraphStatus(TGSpeechParagraph paragraph);

        void OnPageFinished(TGSpeechParagraph paragraph, TGSpeechSentence finishedSentence);

        void onOperation(int operationType, Boolean newIsPlaying, int playSpeed);

        void OnNeedShowPage(Page page);
    }

    /**
     * 保存到本地
     */
    @SuppressLint("LongLogTag")
    public void saveToLocalByKey(String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // An empty key is only logged, and nothing is written.
        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "saveUserInfo: " + key);
            return;
        }
        editor.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * 读取
     */
    String fetchValueByKey(String key) {
        if (context == null) {
            // Without a context this returns an empty string, which getPlaySpeed turns into the
            // default of 50.
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * 设置播放速度
     */
    public void setPlaySpeed(int progress) {
        saveToLocalByKey("PlaySpeed", String.valueOf(progress));
        // Saves the value first, because synchronousSpeechRate reads the speed back from storage.
        synchronousSpeechRate();
    }

    /**
     * 读取播放速度
     */
    public int getPlaySpeed() {
        String speed = fetchValueByKey("PlaySpeed");
        if (TextUtils.isEmpty(speed)) {
            return 50;
        }
        // Values written by setPlaySpeed are decimal ints; any other stored text would make
        // parseInt throw.
        return Integer.parseInt(speed);
    }

    //endregion

    //播放进度监听
    @SuppressLint("LongLogTag")
    class TtsProgress extends UtteranceProgressListener {
        @SuppressLint("LongLogTag")
        @Override
        public void onStart(String s) {
            Log.i(TAG, "onStart: 朗读开始:" + s);
            // A null result means the paragraph was already removed, for example by
            // cleanParagraphsDatas, while the engine still spoke it.
            TGSpeechParagraph paragraph = fetchParagraphBy(s);
            if (paragraph == null) {
                Log.i(TAG, "onStart: Not find this Sentence:" + s);
                return;
            }
            currentReadingParagraph = paragraph;
            paragraph.setReadStatus(11);
            setCurrentStatus(StatusPlaying);

            //开启播放
            for (TGTextToSpeechManager.OnOpreationListener callback : mOnOpreationListenerMap.values()) {
                callback.OnParagraphStatus(paragraph);
            }
        }


        @SuppressLint("LongLogTag")
        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {
            // start is an offset into the paragraph's read text. Each sentence whose
            // endIndexOfSpeechParagraph is at or before start is marked 21 once. For example, a
            // first sentence ending at 10 is finished when start reaches 10.
            super.onRangeStart(utteranceId, start, end, frame);
            //准备开始去读取段落
            TGSpeechParagraph currentParagraph = fetchParagraphBy(utteranceId);
            if (currentParagraph == null) {
                Log.i(TAG, "onStart: Not find this paragraph:" + utteranceId);
                return;
            }
            String paragraphText = currentParagraph.fetchCanReadText();
            // A single-sentence paragraph is handled entirely in onDone.
            if (currentParagraph.isOnlyOneSentence()) {
                return;
            }
            for (TGSpeechSentence sentence : currentParagraph.getSentences()) {

                if (sentence.getReadStatus() == 21) {
                    continue;
                }
                if (start >= sentence.endIndexOfSpeechParagraph) {
                    sentence.setReadStatus(21);
                    // 如果这是本页的最后一句 触发自动换页
                    if (sentence.isLastSentenceOfPage == true) {
                        Log.i(TAG, "onRangeStart: 本段是两个句子拼接 有一个句子是最后一句");
                        // The page to show is taken from the paragraph's last sentence, while the
                        // page removed below is the one belonging to the finished sentence.
                        Page newPage = currentParagraph.getSentences().get(currentParagraph.getSentences().size() - 1).getSource().get();
                        for (OnOpreationListener callback : mOnOpreationListenerMap.values()) {
                            callback.OnNeedShowPage(newPage);
                        }
                        // 移除上一页数据
                        Page shouldRemovePage = sentence.getSource().get();
                        if (shouldRemovePage != null) {
                            removePage(shouldRemovePage);
                        }
                    }
                }
            }

            // substring assumes the engine's range falls within fetchCanReadText.
            Log.i(TAG, "onRangeStart: weill Read Text:" + paragraphText.substring(start, end));
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onDone(String s) {
            Log.i(TAG, "onDone: 朗读完成");
            // Set before anything else so that the final startSpeak call is not blocked by the
            // Playing guard.
            setCurrentStatus(StatusFinished);
            // 查找这个句子
            TGSpeechParagraph currentParagraph = fetchParagraphBy(s);
            if (currentParagraph == null) {
                Log.i(TAG, "onStart: Not find this paragraph:" + s);
                return;
            }
            currentParagraph.setReadStatus(21); //已读完成

            //最后一句触发调用
            if (currentParagraph.isExistSentenceIsLastSentenceOfPage()) {
                Log.i(TAG, "onDone: 本段有一句是本页最后一句");
                // The sentence reported as finished is always the paragraph's first one, and its
                // page is the one removed from tracking.
                TGSpeechSentence lastSentence = currentParagraph.getSentences().get(0);
                for (OnOpreationListener callback : mOnOpreationListenerMap.values()) {
                    callback.OnPageFinished(currentParagraph, lastSentence);
                }
                Page page = lastSentence.getSource().get();
                if (page != null) {
                    removePage(page); // 删除页面
                }
            }
            if (currentParagraph == TGTextToSpeechManager.this.currentReadingParagraph) {
                currentReadingParagraph = null;
            }
            // 从播放队列中删除
            if (getParagraphs().contains(currentParagraph)) {
                // Removing the paragraph makes the next one the head that startSpeak picks up.
                getParagraphs().remove(currentParagraph);
            }
            //递归 去处理自动
            startSpeak(false);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onError(String s) {
            Log.i(TAG, "onStart: 朗读出错");
            // Same removal and chaining as onDone, but without page callbacks or removal of pages
            // from tracking.
            TGSpeechParagraph errParagraph = fetchParagraphBy(s);
            if (errParagraph == null) {
                return;
            }
            if (errParagraph == TGTextToSpeechManager.this.currentReadingParagraph) {
                currentReadingParagraph = null;
            }
            getParagraphs().remove(errParagraph);
            setCurrentStatus(StatusFinished);
            startSpeak(false);
        }
    }

    public List<TGSpeechParagraph> getParagraphs() {
        return paragraphs;
    }

    /**
     * Replaces the default copy-on-write list with the caller's list, which may behave differently
     * when modified during iteration.
     */
    public void setParagraphs(List<TGSpeechParagraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        // Listeners run synchronously on whichever thread changes the status, including TTS
        // callback threads.
        this.currentStatus = currentStatus;
        sendNotiEvent(); //状态变化 先通知一遍
    }

    //region 计时器
    private Handler mTimerHandler;
    private Runnable mTimerRunable;
    private Integer mTimerCurrentSeconds = 0;

    public void createTimer() {
        mTimerHandler = new Handler();
        mTimerRunable = new Runnable() {
            @Override
            public void run() {
                // Each tick increments the counter, tries to queue one more page, and reposts
                // itself 1000 ms later, so the loop runs until shutDownTimer removes it.
                mTimerCurrentSeconds++;
                requestNextPageData();
                mTimerHandler.postDelayed(this, 1000);
            }
        };
    }

    public void restartTimer() {
        // Removing before posting keeps a single tick chain running even when restart is called
        // repeatedly.
        shutDownTimer();
        mTimerCurrentSeconds = 0;
        mTimerHandler.postDelayed(mTimerRunable, 1000);
    }

    @SuppressLint("LongLogTag")
    public void shutDownTimer() {
        //去除handler和定时任务
        Log.d(TAG, "shutDownTimer: ");
        // mTimerRunable and mTimerHandler are both assigned in createTimer, so a non-null runnable
        // means the handler exists too.
        if (mTimerRunable != null) {
            mTimerHandler.removeCallbacks(mTimerRunable);
        }
    }

    //endregion

    public TGSpeechParagraph fetchParagraphBy(String uniqueid) {
        // Linear scan by utterance id; returns null for ids no longer in the list.
        for (TGSpeechParagraph paragraph : getParagraphs()) {
            if (paragraph.getUniqueid().equals(uniqueid)) {
                return paragraph;
            }
        }
        return null;
    }
}
