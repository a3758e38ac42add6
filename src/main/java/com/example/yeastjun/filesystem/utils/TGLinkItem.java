package com.example.yeastjun.filesystem.utils;

import java.io.Serializable;

/**
 * A suggested web link from weblink/all.do: {title, url}.
 */
public class TGLinkItem implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
