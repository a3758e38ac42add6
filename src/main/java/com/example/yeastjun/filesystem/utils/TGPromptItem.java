/*
 * Serializable holder of one prompt's two strings, data and des, read through getters.
 */
package com.example.yeastjun.filesystem.utils;

import java.io.Serializable;

/**
 * A prompt from prompt/list.do: {data, des}.
 */
public class TGPromptItem implements Serializable {

    private String data;
    private String des;

    public String getData() {
        return data;
    }

    public String getDes() {
        return des;
    }
}
