/*
 * Runs a chat with an AI assistant. Messages are kept in the static datas list, which also backs
 * TGRobotChatRoomAdapter. Pressing Done or Enter adds the user's text as a type 2 row.
 * requestSendAllMessage then sends the whole history to TGQWChatSession, and replies come back
 * through OnMessageListener as type 1 rows. updateUIByDatas shows a type 99 tip row while the list
 * is empty and removes it once a real message follows; the Clean button clears the history.
 * requestSendAllMessage2, callWithMessage and requestSendAllMessage3 reach the model directly,
 * through the DashScope Generation API or an HTTP chat-completions request.
 */
package com.example.yeastjun.filesystem;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.aigc.generation.GenerationParam;
import com.alibaba.dashscope.aigc.generation.GenerationResult;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.common.Role;
import com.alibaba.dashscope.exception.ApiException;
import com.alibaba.dashscope.exception.InputRequiredException;
import com.alibaba.dashscope.exception.NoApiKeyException;
import com.alibaba.dashscope.utils.JsonUtils;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.filesystem.utils.TGQianWenRequestBody;
import com.example.yeastjun.filesystem.utils.TGRobotChatRoomAdapter;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.qianwen.TGQianWenManager;
import com.example.yeastjun.utils.qianwen.TGQianWenResponse;
import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;
import com.example.yeastjun.utils.qianwen.version2.TGQWChatSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 智能助手聊天页面
 */
public class TGRobotChatRoomActivity extends TGBaseActivity implements View.OnClickListener{
    private static final String TAG = "TGRobotChatRoomActivity-";

    ImageView toolbar_back;
    TextView toolbar_title_textview, toolbar_right;
    public RecyclerView recyclerview;
    public TGRobotChatRoomAdapter mAdapter;
    /**
     * Static, so the conversation is shared by every instance of this screen and survives finish()
     * for as long as the process lives; reopening the screen shows the earlier messages.
     */
    public static List<TGBaseItem<TGRobotChatMessage>> datas = new ArrayList<>();
    EditText input_edittext;
    private String mCompleteKey = TAG + new Date().getTime();
    String lastActivityKey = null;
    /**
     * Holds the Integer extra "AIType" read in onCreate; requestSendAllMessage maps it to a
     * session model type.
     */
    public int aiModeType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_chat_room);

        toolbar_back = (ImageView)findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView)findViewById(R.id.toolbar_title_textview);
        toolbar_right = (TextView)findViewById(R.id.toolbar_right);
        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        input_edittext = (EditText)findViewById(R.id.input_edittext);
        int minSize = 20;
        UIHelper.expendTouchArea(toolbar_back,minSize);

        // The launching Intent must carry an Integer under "AIType"; unboxing a missing extra
        // throws NullPointerException.
        aiModeType = (Integer) getIntent().getSerializableExtra("AIType");

        setupUI();

        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Adds the tip row again whenever the history is empty, for example after the list was
        // cleared on an earlier visit.
        updateUIByDatas();
    }



    private void setupUI(){
        toolbar_title_textview.setText(getString(R.string.Intelligent_Assistant));
        toolbar_right.setText(getString(R.string.Clean));


        // 设置LinearLayout
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        mAdapter = new TGRobotChatRoomAdapter(datas, TGRobotChatRoomActivity.this);
        mAdapter.setOnItemClickLitener(new TGRobotChatRoomAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerview.setAdapter(mAdapter);

        input_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //如果未设置imeOptions属性，则event判断是否为Enter键
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String sendMsg = input_edittext.getText().toString();
                    Log.i(TAG, "onEditorAction: 按下完成按钮.!");
                    if (sendMsg == null) {
                        Log.i(TAG, "onEditorAction: input text is null.!!");
                        return false;
                    }
                    // Returning false leaves the event unconsumed, so empty input sends nothing.
                    if (sendMsg.isEmpty()) {
                        Log.i(TAG, "onEditorAction: input text is empty.!!");
                        return false;
                    }


                    TGRobotChatMessage sendModel = new TGRobotChatMessage();
                    sendModel.role = "user";
                    sendModel.content = sendMsg;
                    // Type 2 marks user rows, 1 marks assistant replies and 99 marks the tip row.
                    TGBaseItem<TGRobotChatMessage> sendSourceObj = new TGBaseItem<>(2,sendModel);
                    datas.add(sendSourceObj);
                    input_edittext.setText("");
                    // Trace: after a resume on an empty history the list holds only the tip row
                    // (size 1); adding the user row makes size 2, so updateUIByDatas removes the
                    // tip at index 0 before the history is sent.
                    updateUIByDatas();
                    scrollToBottom();

                    //向服务器发送聊天内容
                    requestSendAllMessage();

                    return true;
                }
                return false;
            }
        });
    }

    private void updateUIByDatas() {
        // The tip row is flagged with setDataEmpty(true), uses role "system" and shows the
        // robot_chat_room_tips text.
        if (datas.size() == 0) {
            TGRobotChatMessage chatModel = new TGRobotChatMessage();
            chatModel.setDataEmpty(true);
            chatModel.role = "system";
            chatModel.content = getString(R.string.robot_chat_room_tips);
            TGBaseItem<TGRobotChatMessage> tipsItem = new TGBaseItem<>(99,chatModel);
            datas.add(tipsItem);
            mAdapter.notifyDataSetChanged();
        }
        else if (datas.size() == 1){
            // With one row there is nothing to remove: it is either the tip or a single real
            // message.
            mAdapter.notifyDataSetChanged();
        }
        else {//大于一个
            // Only index 0 is checked, because the tip is only ever added to an empty list and so
            // always sits first.
            TGBaseItem<TGRobotChatMessage> tipsItem = datas.get(0);
            if(tipsItem.getType() == 99){
                datas.remove(tipsItem);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    private void requestSendAllMessage(){
        // The request history is a fixed system prompt followed by every row in datas with its
        // role and content; the tip row is already gone at this point, because sending needs at
        // least two rows.
        List<Message> list = new ArrayList<>();
        Message systemMsg = Message.builder()
                .role(Role.SYSTEM.getValue())
                .content("You are a helpful assistant.")
                .build();
        list.add(systemMsg);
        for(TGBaseItem<TGRobotChatMessage> messageObj:datas){

            Message chatMsg = Message.builder()
                    .role(messageObj.getObj().getRole())
                    .content(messageObj.getObj().getContent())
                    .build();
            list.add(chatMsg);
        }
        // aiModeType 1, 2 and 3 become 20, 21 and 30. Any other value sends 0.
        int sessionModelType = 0;
        if(this.aiModeType == 1){
            sessionModelType = 20;
        } else if (aiModeType == 2) {
            sessionModelType = 21;
        } else if (aiModeType == 3) {
            sessionModelType = 30;
        }
        // A new Generation and TGQWChatSession are created for each send, and this class keeps no
        // reference to either.
        Generation gen = new Generation();

        TGQWChatSession chatSession = new TGQWChatSession();

        chatSession.requestWithMessage(sessionModelType, gen, list, new TGQianWenManager.OnMessageListener() {
            @Override
            public void onMessageDidChange(int status, TGRobotChatMessage msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener may be called off the main thread, so the switch runs in
                        // runOnUiThread; a failure shows a toast with msg's content, each
                        // MessageAdd appends a new type 1 row, and MessageFinished only scrolls.
                        switch (status){
                            case TGQianWenManager.MessageFail:{
                                //request failed
                                Toast.makeText(TGRobotChatRoomActivity.this,"Request failture!" + msg.getContent(), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case TGQianWenManager.MessageAdd:{
                                //callback data.
                                TGBaseItem<TGRobotChatMessage> receivedSourceObj = new TGBaseItem<>(1,msg);
                                datas.add(receivedSourceObj);
                                updateUIByDatas();
                                scrollToBottom();
                                break;
                            }
                            case TGQianWenManager.MessageFinished:{
                                scrollToBottom();
                                break;
                            }
                        }
                    }
                });
            }
        });

    }

    public void scrollToBottom() {
        // The size check skips scrolling when the list has no rows.
        if (datas.size()> 0){
            recyclerview.smoothScrollToPosition(datas.size());
        }
    }

    private void requestSendAllMessage2(){
        try {
            // callWithMessage runs on the calling thread and returns the result directly; the
            // result is printed as JSON, and API, key or input errors are printed to stderr.
            GenerationResult result = callWithMessage();
            System.out.println("qianwenResult=" + JsonUtils.toJson(result));
        } catch (ApiException | NoApiKeyException | InputRequiredException e) {
            System.err.println("An error occurred while calling the generation service: " + e.getMessage());
        }
    }

    /**
     * Builds a fixed two-message conversation (system prompt and a set user question) for the
     * qwen-plus model, asks for MESSAGE-format results and returns what gen.call gives back.
     */
    public GenerationResult callWithMessage() throws ApiException, NoApiKeyException, InputRequiredException {
        Generation gen = new Generation();
        Message systemMsg = Message.builder()
                .role(Role.SYSTEM.getValue())
                .content("You are a helpful assistant.")
                .build();
        Message userMsg = Message.builder()
                .role(Role.USER.getValue())
                .content("你是谁？")
                .build();
        GenerationParam param = GenerationParam.builder()
                .apiKey("YOUR_DASHSCOPE_API_KEY")
                .model("qwen-plus")
                .messages(Arrays.asList(systemMsg, userMsg))
                .resultFormat(GenerationParam.ResultFormat.MESSAGE)
                .build();
        return gen.call(param);
    }

    private void requestSendAllMessage3(){
        // With an empty history nothing is sent.
        if(datas.size() == 0)
        {
            Log.i(TAG, "requestSendAllMessage: no any message to send.!!");
            return;
        }
        List<TGRobotChatMessage> sendList = new ArrayList<>();

        TGRobotChatMessage systeminfo = new TGRobotChatMessage();
        systeminfo.role = "system";
        systeminfo.content = "You are a helpful assistant.";
        sendList.add(systeminfo);

        // Unlike requestSendAllMessage, this adds the stored TGRobotChatMessage objects unchanged,
        // so a tip row still in the list would be sent too.
        for(TGBaseItem<TGRobotChatMessage> messageModel : datas)
        {
            sendList.add(messageModel.getObj());
        }


        Map<String, Object> headers = new HashMap<>();
        String Bearer = "Bearer " + "YOUR_DASHSCOPE_API_KEY";
        // The Authorization header uses the Bearer scheme expected by the chat-completions
        // endpoint.
        headers.put("Authorization",Bearer);
        headers.put("Content-Type", "application/json");

        TGQianWenRequestBody modelBody = new TGQianWenRequestBody();
        modelBody.model = "qwen-plus";
        modelBody.messages = sendList;

        // The body is turned into JSON and then back into a Map because Http.postFullLink takes
        // its body as a Map.
        String bodyJson = Utils.objectToJson(modelBody,TGQianWenRequestBody.class);
        Map<String, Object> bodyMap = Utils.jsonToMap(bodyJson);

        Log.i(TAG, "requestSendAllMessage: bodyJson=" + bodyJson);

        // The loading dialog opened here is closed on the UI thread in both onFailure and
        // onResponse.
        UIHelper.share().showLoadingDialog(this,getString(R.string.Loading));



        Http.postFullLink("https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions", headers, bodyMap, new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGRobotChatRoomActivity.this);
                        showFailtureUI("获取失败、请检查网络.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status reads the body, parses it into TGQianWenResponse and logs it;
                // the parsed model is not added to datas.
                if(response.code() >= 200 && response.code() < 300){
                    String responseBody = response.body().string();
                    TGQianWenResponse bodyModel = Utils.jsonToObject(responseBody, TGQianWenResponse.class);
                    Log.i(TAG, "onResponse: " + responseBody);
                }

                // Closes the loading dialog and shows a success toast whatever the status code
                // was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.share().dismissLoadingDialog(TGRobotChatRoomActivity.this);
                        try {
                            String responseBody = response.body().string();
                            Log.i(TAG, "onResponse2: " + responseBody);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Toast.makeText(TGRobotChatRoomActivity.this,"请求成功",Toast.LENGTH_LONG).show();

                    }
                });
            }

        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.toolbar_back){
            finish();
        }else if(id == R.id.toolbar_right){
            //清空列表、更新ui、结束
            datas.clear();
            // After the list is cleared, updateUIByDatas adds the tip row again; since datas is
            // static, this also wipes the history kept for later visits.
            updateUIByDatas();
        }
    }

    private void loadDatas(){

    }

}
