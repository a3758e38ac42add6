package com.example.yeastjun.filesystem.local.fragment.model;

/**
 * The decrypted JSON of the app's own QR link, e.g. {"type":120,"postId":5}.
 */
public class TGQRResultModel {

    private int type;
    private Integer postId;

    public int getType() {
        return type;
    }

    public Integer getPostId() {
        return postId;
    }
}
