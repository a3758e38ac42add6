/*
 * Runs streamed chat requests against several DashScope models, reports progress to a listener,
 * and can cancel the request in flight. requestWithMessage clears the cancel flag, then on a new
 * thread builds parameters for the chosen model type, subscribes to the stream and stores the
 * Disposable so that cancel() can dispose it. Each chunk goes through handleGenerationResult,
 * which accumulates answer and reasoning text per request id in dataMap. It reports the first
 * chunk as MessageAdd, MessageUpdate at most once a second, and MessageFinished on a "stop" finish
 * reason. Each session instance owns its own map, timestamp, model type and cancel state, while
 * APIKey is shared by all sessions.
 */
package com.example.yeastjun.utils.qianwen.version2;

import android.util.Log;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.aigc.generation.GenerationParam;
import com.alibaba.dashscope.aigc.generation.GenerationResult;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.exception.ApiException;
import com.alibaba.dashscope.exception.InputRequiredException;
import com.alibaba.dashscope.exception.NoApiKeyException;
import com.alibaba.dashscope.utils.JsonUtils;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.qianwen.TGQWChoicesItem;
import com.example.yeastjun.utils.qianwen.TGQianWenManager;
import com.example.yeastjun.utils.qianwen.TGQianWenStreamResponse;
import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TGQWChatSession {
    private final static String TAG = "TGQianWenManager";
    /**
     * Static, so it is shared by every session and read when each request's parameters are built.
     */
    public static String APIKey = "YOUR_DASHSCOPE_API_KEY";
    /**
     * Keyed by request id. It holds the object first reported with MessageAdd, which later chunks
     * extend in place.
     */
    public Map<String,TGRobotChatMessage> dataMap = new HashMap<>();
    private Date lastUpdateDate = new Date();

    public static final int MessageFail = -1;
    public static final int MessageAdd = 1;
    public static final int MessageUpdate = 2;
    public static final int MessageFinished = 3;

    /**
     * Model type codes passed to requestWithMessage. fetchCurrentAitypeName maps each code to a
     * model name.
     */
    public static final int AITypeQWPlus = 0;//qwen-plus
    public static final int AITypeQWMax = 1;//qwen-max
    public static final int AITypeQWTurbo = 2; //qwen-turbo
    public static final int AITypeQWLong = 3; //qwen-long

    public static final int AITypeQWDeepSeekR1 = 20; //deepseek-r1
    public static final int AITypeQWQPlus = 21; //qwq-plus
    public static final int AITypeQWDeepSeekV3 = 30; //deepseek-v3
    //当前Session可能使用的ai
    public int currentAiType = AITypeQWPlus;
    /**
     * Subscription of the latest request. It is written on the worker thread and read by cancel()
     * from another thread, hence volatile. Only the most recent request's subscription is kept.
     */
    private volatile Disposable currentRequestDisposable;

    /**
     * Set by cancel() and cleared when requestWithMessage() starts a new request. While set, chunks
     * and errors of requests on this session are dropped.
     */
    private Boolean isCancelRequest = false;
    public interface OnMessageListener{
        void onMessageDidChange(int status,TGRobotChatMessage message);
    }

    /**
     * Any code not listed, for example 99, falls through to the default and yields "qwen-plus".
     */
    public String fetchCurrentAitypeName(){
        String model = "qwen-plus";
        switch (this.currentAiType){
            case AITypeQWMax:
                model = "qwen-max";
                break;
            case AITypeQWTurbo:
                model = "qwen-turbo";
                break;
            case AITypeQWLong:
                model = "qwen-long";
                break;
            case AITypeQWDeepSeekR1:
                model = "deepseek-r1";
                break;
            case AITypeQWQPlus:
                model = "qwq-plus";
                break;
            case AITypeQWDeepSeekV3:
                model = "deepseek-v3";
                break;
            default:
                break;
        }
        return model;
    }

    /**
     * Also stores aitype as currentAiType, so the log line that follows reports the requested
     * model. deepseek-r1 and qwq-plus get an 8000 token cap and no search setting; deepseek-v3 has
     * search off; all other types have search on.
     */
    private GenerationParam buildGenerationParam(int aitype,List<Message> messages) {
        this.currentAiType = aitype;
        Boolean useEnableSearch = true;
        if(aitype == AITypeQWDeepSeekR1 || aitype == AITypeQWQPlus){//deepSeek-r1 or qwenQPlus
            return GenerationParam.builder()
                    .apiKey(APIKey)
                    .model(fetchCurrentAitypeName())
                    .messages(messages)
                    .resultFormat(GenerationParam.ResultFormat.MESSAGE)
                    .incrementalOutput(true)
                    .maxTokens(8000)
                    .build();
        }
        if(aitype == AITypeQWDeepSeekV3){//deepSeek-v3
            useEnableSearch = false;
        }

        return GenerationParam.builder()
                .apiKey(APIKey)
                .model(fetchCurrentAitypeName())
                .messages(messages)
                .resultFormat(GenerationParam.ResultFormat.MESSAGE)
                .incrementalOutput(true)
                .enableSearch(useEnableSearch)
                // 设置是否开启联网搜索，true为开启，false为关闭。
                .build();
    }

    /**
     * Sets the flag first so that chunks or errors already on their way are dropped, then disposes
     * the stored subscription if it is still active. With no request, or on a repeated call, it
     * only sets the flag.
     */
    public void cancel(){
        this.isCancelRequest = true;
        if (this.currentRequestDisposable != null && !this.currentRequestDisposable.isDisposed()){
            this.currentRequestDisposable.dispose();
        }

    }


    private void handleGenerationResult(GenerationResult message, TGQianWenManager.OnMessageListener onMessageListener) {
        // Returns at once while the session is cancelled, so no callback or map change happens for
        // chunks after cancel().
        if(this.isCancelRequest)//取消操作
        {
            return;
        }
        // The SDK result is serialized and parsed again into TGQianWenStreamResponse. Each check
        // below reports MessageFail for the first missing piece and stops.
        TGQianWenStreamResponse response = Utils.jsonToObject(JsonUtils.toJson(message),TGQianWenStreamResponse.class);
        String reqId = response.getRequestId();
        if(reqId == null){
            Log.i(TAG,"requestId is null !");
            TGRobotChatMessage _msg = new TGRobotChatMessage();
            _msg.content = "error:requestId is null";
            onMessageListener.onMessageDidChange(MessageFail,_msg);
            return;
        }
        if(response.output == null){
            Log.i(TAG,"handleGenerationResult: not find output.!!");
            TGRobotChatMessage _msg = new TGRobotChatMessage();
            _msg.content = "error:not find output";
            onMessageListener.onMessageDidChange(MessageFail,_msg);
            return;
        }
        if (response.output.getChoices() == null) {
            Log.i(TAG,"handleGenerationResult: not find choices.!!");
            TGRobotChatMessage _msg = new TGRobotChatMessage();
            _msg.content = "error:not find choices";
            onMessageListener.onMessageDidChange(MessageFail,_msg);
            return;
        }

        if (response.output.getChoices().size() == 0) {
            Log.i(TAG,"handleGenerationResult: not find msg1.!!");
            TGRobotChatMessage _msg = new TGRobotChatMessage();
            _msg.content = "error:not find msg1";
            onMessageListener.onMessageDidChange(MessageFail,_msg);
            return;
        }

        if (response.output.getChoices().get(0) == null) {
            Log.i(TAG,"handleGenerationResult: not find msg2.!!");
            TGRobotChatMessage _msg = new TGRobotChatMessage();
            _msg.content = "error:not find msg2";
            onMessageListener.onMessageDidChange(MessageFail,_msg);
            return;
        }

        if (response.output.getChoices().get(0).getMessage() == null) {
            Log.i(TAG,"handleGenerationResult: not find msg3.!!");
            TGRobotChatMessage _msg = new TGRobotChatMessage();
            _msg.content = "error:not find msg3";
            onMessageListener.onMessageDidChange(MessageFail,_msg);
            return;
        }

        TGQWChoicesItem item = response.output.getChoices().get(0);
        TGRobotChatMessage msg = item.getMessage();
        TGRobotChatMessage cacheMsg = dataMap.get(reqId);
        // First chunk for this request id: it is reported and cached as the same object, and it
        // becomes the base that later chunks extend.
        if(cacheMsg == null){
            onMessageListener.onMessageDidChange(MessageAdd,msg);
            dataMap.put(reqId,msg);
            return;
        }
        // Reasoning text and answer text are appended separately; with answer chunks "A" then "B",
        // content becomes "AB".
        cacheMsg.reasoning_content = cacheMsg.reasoning_content + msg.getReasoning_content();
        cacheMsg.content = cacheMsg.content + msg.getContent();
        String finishReason = item.getFinish_reason();
        // A "stop" finish reason is reported at once, bypassing the throttle, first to the
        // message's own status listener and then to the caller's listener.
        if(finishReason != null && finishReason.equals("stop")){
            if (cacheMsg.getmOnStatusListener() != null){
                cacheMsg.getmOnStatusListener().onChange(MessageFinished,cacheMsg);
            }
            onMessageListener.onMessageDidChange(MessageFinished,cacheMsg);
            return;
        }
        Date nowDate = new Date();
        // Throttle for non-final chunks: with the last update at 2000 ms, a chunk at 2999 is only
        // appended (999 < 1000), while a chunk at 3000 delivers the accumulated text.
        if(nowDate.getTime() - lastUpdateDate.getTime() < 1000){
            return;
        }
        lastUpdateDate = nowDate;
        if (cacheMsg.getmOnStatusListener() != null){
            cacheMsg.getmOnStatusListener().onChange(MessageUpdate,cacheMsg);
        }
        onMessageListener.onMessageDidChange(MessageUpdate,cacheMsg);
        return;
    }

    /**
     * Returns immediately; work runs on a new "RobotThread". Clearing the flag here, before the
     * thread starts, lets a request run after an earlier cancel(), and a cancel() made later
     * suppresses this request's callbacks through the flag.
     */
    public void requestWithMessage(int aitype, Generation gen, List<Message> messages, TGQianWenManager.OnMessageListener onMessageListener) {
        this.isCancelRequest = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Flowable<GenerationResult> response = null;
                // Runs on the worker thread and updates currentAiType as a side effect.
                GenerationParam param = buildGenerationParam(aitype, messages);
                Log.i(TAG,"requestWithMessage: aiType="+fetchCurrentAitypeName());
                try {
                    response = gen.streamCall(param);
                    // 保存返回的Disposable对象
                    currentRequestDisposable = response.subscribe(
                            message -> {
                                // Each chunk is dropped if cancel() was called after the
                                // subscription was made.
                                if (!isCancelRequest) {
                                    handleGenerationResult(message, onMessageListener);
                                }
                            },
                            throwable -> {
                                // A stream error is logged and reported as MessageFail only if the
                                // session has not been cancelled.
                                if (!isCancelRequest) {
                                    Log.e(TAG, "Error: " + throwable.getMessage());
                                    TGRobotChatMessage _msg = new TGRobotChatMessage();
                                    _msg.content = "error:" + throwable.getMessage();
                                    onMessageListener.onMessageDidChange(MessageFail, _msg);
                                }
                            },
                            () -> Log.i(TAG, "run: finish reqeust.!!")
                    );
                } catch (NoApiKeyException | ApiException | InputRequiredException e) {
                    // streamCall throws these checked SDK exceptions before the subscription
                    // exists; they are reported as MessageFail unless the session was cancelled
                    // meanwhile.
                    Log.i(TAG, "run: "+e.getMessage());
                    TGRobotChatMessage _msg = new TGRobotChatMessage();
                    _msg.content = "error:" + e.getMessage();
                    if (isCancelRequest){
                        Log.i(TAG, "run: cancel this operation。！！");
                        return;
                    }
                    onMessageListener.onMessageDidChange(MessageFail,_msg);
                }
            }
        },"RobotThread").start();
    }
}
