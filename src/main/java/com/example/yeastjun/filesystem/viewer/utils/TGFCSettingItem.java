package com.example.yeastjun.filesystem.viewer.utils;

import java.io.Serializable;

/**
 * A tab of the comic reader's settings panel.
 */
public class TGFCSettingItem implements Serializable {

    public String name;

    public String getName() {
        return name;
    }
}
