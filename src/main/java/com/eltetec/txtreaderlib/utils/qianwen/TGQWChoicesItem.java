package com.eltetec.txtreaderlib.utils.qianwen;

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
