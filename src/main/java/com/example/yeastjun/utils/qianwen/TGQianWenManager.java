/*
 * Streams a chat completion from the DashScope Generation API on a background thread and turns
 * each incremental chunk into callbacks on an OnMessageListener. streamCallWithMessage builds the
 * request with buildGenerationParam, then blocks its worker thread on the stream and passes each
 * chunk to handleGenerationResult. That method keeps one accumulated message per request id in
 * dataMap. The first chunk is reported as MessageAdd and stored, and later chunks are appended to
 * it. Updates are throttled to one per second until a "stop" finish reason yields MessageFinished.
 * The singleton's dataMap and lastUpdateDate are shared by every call made through share().
 */
package com.example.yeastjun.utils.qianwen;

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

import io.reactivex.Flowable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TGQianWenManager {
    private static final String TAG = "TGQianWenManager";
    /**
     * Static and mutable, and read each time buildGenerationParam runs, so a new value takes
     * effect for requests started after it is set.
     */
    public static String APIKey = "YOUR_DASHSCOPE_API_KEY";
    /**
     * Created eagerly and returned by share(); the private constructor keeps other classes from
     * making more instances.
     */
    private static TGQianWenManager instance = new TGQianWenManager();
    /**
     * Keyed by request id, it holds the very message object first reported with MessageAdd. Later
     * chunks mutate that object in place, so a listener that kept it sees the growing text.
     */
    public Map<String,TGRobotChatMessage> dataMap = new HashMap<>();
    /**
     * Moved forward only when a MessageUpdate is actually delivered; it is shared by all requests
     * of the singleton.
     */
    private Date lastUpdateDate = new Date();

    /**
     * Status codes passed as the first argument of onMessageDidChange and of a message's own
     * status listener.
     */
    public static final int MessageFail = -1;
    public static final int MessageAdd = 1;
    public static final int MessageUpdate = 2;
    public static final int MessageFinished = 3;

    private TGQianWenManager(){

    }

    public static TGQianWenManager share(){
        return instance;
    }

    /**
     * Incremental output makes each streamed chunk carry only the new text, which
     * handleGenerationResult appends. The MESSAGE format places that text in the first choice's
     * message.
     */
    private GenerationParam buildGenerationParam(List<Message> messages) {
        return GenerationParam.builder()
                .apiKey(APIKey)
                .model("qwen-plus")
                .messages(messages)
                .resultFormat(GenerationParam.ResultFormat.MESSAGE)
                .incrementalOutput(true)
                .enableSearch(true)
                // 设置是否开启联网搜索，true为开启，false为关闭。
                .build();
    }

    /**
     * Each check below stops at the first missing piece and reports MessageFail with a fresh
     * message whose content names the gap, so later checks can index into choices without failing.
     */
    private void handleGenerationResult(GenerationResult message,OnMessageListener onMessageListener) {
        // The SDK result is serialized and parsed again into TGQianWenStreamResponse, so that
        // class's field names must match the JSON the SDK produces.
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
        // Appends the incremental piece; with chunks "Hel" then "lo", the cached content becomes
        // "Hello".
        cacheMsg.content = cacheMsg.content + msg.getContent();
        String finishReason = item.getFinish_reason();
        // A "stop" finish reason is reported at once, bypassing the throttle below, first to the
        // message's own status listener and then to the caller's listener.
        if(finishReason != null && finishReason.equals("stop")){
            if (cacheMsg.getmOnStatusListener() != null){
                cacheMsg.getmOnStatusListener().onChange(MessageFinished,cacheMsg);
            }
            onMessageListener.onMessageDidChange(MessageFinished,cacheMsg);
            return;
        }
        Date nowDate = new Date();
        // A non-final chunk is delivered only if at least 1000 ms have passed since the last
        // delivered update. With the last update at 5000 ms, a chunk at 5600 is only appended,
        // while a chunk at 6100 delivers all the text accumulated so far.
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
     * Returns immediately, and every callback runs on the new "RobotThread". Listeners must
     * therefore move to the Android main thread themselves before touching views.
     */
    public void streamCallWithMessage(Generation gen, List<Message> messages,OnMessageListener onMessageListener)
    {   new Thread(new Runnable() {

            @Override
            public void run() {
                Flowable<GenerationResult> response = null;
                GenerationParam param = buildGenerationParam(messages);
                try {
                    // streamCall throws these checked SDK exceptions before any chunk arrives;
                    // they are reported as a single MessageFail, and the thread ends.
                    response =gen.streamCall(param);
                } catch (NoApiKeyException | ApiException | InputRequiredException e) {
                    Log.i(TAG, "run: "+e.getMessage());
                    TGRobotChatMessage _msg = new TGRobotChatMessage();
                    _msg.content = "error:" + e.getMessage();
                    onMessageListener.onMessageDidChange(MessageFail,_msg);
                    return;
                }
                // Blocks this thread until the stream ends and handles chunks in order. An error
                // raised by the stream is reported as MessageFail.
                try {
                    response.blockingForEach(message -> {
                        handleGenerationResult(message,onMessageListener);
                    });
                } catch (RuntimeException e) {
                    Log.i(TAG, "run: "+e.getMessage());
                    TGRobotChatMessage _msg = new TGRobotChatMessage();
                    _msg.content = "error:" + e.getMessage();
                    onMessageListener.onMessageDidChange(MessageFail,_msg);
                }
            }
        },"RobotThread").start();
    }

    public interface OnMessageListener{
        void onMessageDidChange(int status, TGRobotChatMessage message);
    }
}
