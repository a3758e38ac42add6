package com.example.yeastjun.filesystem.utils;

import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;

import java.util.List;

/**
 * Body of a chat completions request: the model name and the whole conversation.
 */
public class TGQianWenRequestBody {

    public String model;
    public List<TGRobotChatMessage> messages;
}
