/*
 * Streams chat replies from the DashScope qwen-plus model on a background thread and turns each
 * streamed chunk into status callbacks. streamCallWithMessage builds the request with
 * buildGenerationParam, starts a worker thread and feeds every GenerationResult to
 * handleGenerationResult. Chunks are grouped by requestId in dataMap: the first chunk reports
 * MessageAdd, later chunks are appended and reported as MessageUpdate at most once a second, and a
 * finish reason of "stop" reports MessageFinished. Every failure is reported as MessageFail with
 * content starting "error:". Listeners are called on the worker thread, and the throttle timestamp
 * is shared by all requests.
 */
package com.eltetec.txtreaderlib.utils.qianwen;

import android.util.Log;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.aigc.generation.GenerationParam;
import com.alibaba.dashscope.aigc.generation.GenerationResult;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.exception.ApiException;
import com.alibaba.dashscope.exception.InputRequiredException;
import com.alibaba.dashscope.exception.NoApiKeyException;
import com.alibaba.dashscope.utils.JsonUtils;
import com.eltetec.txtreaderlib.utils.Utils;

import io.reactivex.Flowable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TGQianWenManager {

    private static final String TAG = "TGQianWenManager";

    public static String APIKey = "YOUR_API_KEY";

    /**
     * Accumulated reply for each requestId; this class only adds entries and never removes them.
     */
    public Map<String, TGRobotChatMessage> dataMap = new HashMap<>();

    //消息响应
    public static final int MessageAdd = 1;
    /**
     * Status codes given both to OnMessageListener and to the per-message status listener.
     */
    public static final int MessageUpdate = 2;
    public static final int MessageFinished = 3;
    public static final int MessageFail = -1;

    /**
     * Created eagerly when the class loads; the private constructor leaves share() as the only way
     * to reach it.
     */
    private static TGQianWenManager instance = new TGQianWenManager();

    private TGQianWenManager() {
    }

    public static TGQianWenManager share() {
        return instance;
    }

    public interface OnMessageListener {
        void onMessageDidChange(int status, TGRobotChatMessage message);
    }

    /**
     * Time of the last MessageUpdate; one field for the whole singleton, so concurrent streams
     * throttle each other.
     */
    private Date lastUpdateDate = new Date();

    private GenerationParam buildGenerationParam(List<Message> msgs) {
        // Incremental output makes each chunk carry only newly generated text, which is why
        // handleGenerationResult appends chunks instead of replacing them.
        return GenerationParam.builder()
                .apiKey(APIKey)
                .model("qwen-plus")
                .messages(msgs)
                .resultFormat(GenerationParam.ResultFormat.MESSAGE)
                .incrementalOutput(true).enableSearch(true)
                .build();
    }

    /**
     * Synchronized because separate streamCallWithMessage calls run on their own threads but share
     * dataMap and lastUpdateDate.
     */
    private synchronized void handleGenerationResult(GenerationResult message, OnMessageListener listener) {
        String json = JsonUtils.toJson(message);
        // The SDK result is serialised to JSON and parsed back into the local response model so
        // its fields can be read directly.
        TGQianWenStreamResponse QianWenStreamResponse = Utils.jsonToObject(json, TGQianWenStreamResponse.class);

        // Each guard below reports MessageFail with content naming the missing part and drops only
        // this chunk; later chunks of the stream are still processed.
        String requestId = QianWenStreamResponse.getRequestId();
        if (requestId == null) {
            Log.i(TAG, "requestId is null !");
            TGRobotChatMessage msg = new TGRobotChatMessage();
            msg.content = "error:requestId is null";
            listener.onMessageDidChange(MessageFail, msg);
            return;
        }

        //output为空
        if (QianWenStreamResponse.output == null) {
            Log.i(TAG, "handleGenerationResult: not find output.!!");
            TGRobotChatMessage msg = new TGRobotChatMessage();
            msg.content = "error:not find output";
            listener.onMessageDidChange(MessageFail, msg);
            return;
        }
        //choices为空
        if (QianWenStreamResponse.output.getChoices() == null) {
            Log.i(TAG, "handleGenerationResult: not find choices.!!");
            TGRobotChatMessage msg = new TGRobotChatMessage();
            msg.content = "error:not find choices";
            listener.onMessageDidChange(MessageFail, msg);
            return;
        }
        //choices没有item
        if (QianWenStreamResponse.output.getChoices().size() == 0) {
            Log.i(TAG, "handleGenerationResult: not find msg1.!!");
            TGRobotChatMessage msg = new TGRobotChatMessage();
            msg.content = "error:not find msg1";
            listener.onMessageDidChange(MessageFail, msg);
            return;
        }

        //choices第一个item 为空
        if (QianWenStreamResponse.output.getChoices().get(0) == null) {
            Log.i(TAG, "handleGenerationResult: not find msg2.!!");
            TGRobotChatMessage msg = new TGRobotChatMessage();
            msg.content = "error:not find msg2";
            listener.onMessageDidChange(MessageFail, msg);
            return;
        }

        //choices第一个item 的item.message 为空
        if (QianWenStreamResponse.output.getChoices().get(0).getMessage() == null) {
            Log.i(TAG, "handleGenerationResult: not find msg3.!!");
            TGRobotChatMessage msg = new TGRobotChatMessage();
            msg.content = "error:not find msg3";
            listener.onMessageDidChange(MessageFail, msg);
            return;
        }

        TGQWChoicesItem choicesItem = QianWenStreamResponse.output.getChoices().get(0);
        TGRobotChatMessage tempMessage = choicesItem.getMessage();
        TGRobotChatMessage chatMessage = dataMap.get(requestId);
        if (chatMessage == null) {
            // The first chunk's message object itself becomes the stored accumulator, so the
            // listener holds the same object that later chunks extend.
            listener.onMessageDidChange(MessageAdd, tempMessage);
            dataMap.put(requestId, tempMessage);
        } else {
            // Text is appended before the throttle check, so a skipped chunk's text still shows up
            // in the next update that gets through.
            chatMessage.content = chatMessage.content + tempMessage.getContent();
            String finish_reason2 = choicesItem.getFinish_reason();
            // The final chunk bypasses the throttle, so the complete text is always delivered
            // once.
            if (finish_reason2 != null && finish_reason2.equals("stop")) {
                if (chatMessage.getmOnStatusListener() != null) {
                    chatMessage.getmOnStatusListener().onChange(MessageFinished, chatMessage.getContent());
                }
                listener.onMessageDidChange(MessageFinished, chatMessage);

            } else {
                Date now = new Date();
                long detal = now.getTime() - lastUpdateDate.getTime();

                //限制刷新频率，1秒内最多更新一次
                if (detal < 1000) return;

                lastUpdateDate = now;

                if (chatMessage.getmOnStatusListener() != null) {
                    chatMessage.getmOnStatusListener().onChange(MessageUpdate, chatMessage.getContent());
                }
                listener.onMessageDidChange(MessageUpdate, chatMessage);
            }
        }
    }

    /**
     * @param gen     模型对象
     * @param msgs    提问的列表
     */
    public void streamCallWithMessage(Generation gen, List<Message> msgs, OnMessageListener listener) {
        // streamCallWithMessage returns at once; all network work and callbacks happen on this
        // thread.
        Thread robotThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GenerationParam param = buildGenerationParam(msgs);
                Flowable<GenerationResult> result = null;
                try {
                    // Checked exceptions from starting the call end the thread after one
                    // MessageFail.
                    result = gen.streamCall(param);
                } catch (ApiException | NoApiKeyException | InputRequiredException e) {
                    Log.i(TAG, "run: " + e.getMessage());
                    TGRobotChatMessage msg = new TGRobotChatMessage();
                    msg.content = "error:" + e.getMessage();
                    listener.onMessageDidChange(MessageFail, msg);
                    return;
                }

                try {
                    // Blocks this thread until the stream completes; stream errors and exceptions
                    // from handleGenerationResult surface here as RuntimeException.
                    result.blockingForEach(message -> {
                        handleGenerationResult(message, listener);
                    });
                } catch (RuntimeException e) {
                    Log.i(TAG, "run: " + e.getMessage());
                    TGRobotChatMessage msg = new TGRobotChatMessage();
                    msg.content = "error:" + e.getMessage();
                    listener.onMessageDidChange(MessageFail, msg);
                }

            }
        }, "RobotThread");
        robotThread.start();
    }
}
