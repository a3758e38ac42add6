package com.example.yeastjun.utils.qianwen;

import com.example.yeastjun.base.TGBaseModel;

/**
 * One choice of a response: finish_reason is "null" while streaming and "stop" on the last chunk.
 */
public class TGQWChoicesItem extends TGBaseModel {

    String finish_reason;
    Integer index;
    TGRobotChatMessage message;

    public String getFinish_reason() {
        return finish_reason;
    }

    public TGRobotChatMessage getMessage() {
        return message;
    }
}
