package com.example.yeastjun.filesystem.utils;

import java.io.Serializable;

/**
 * A tool of the file editor's bottom bar.
 */
public class TGFileEditorToolItem implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
