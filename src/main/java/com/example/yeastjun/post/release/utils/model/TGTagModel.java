/*
 * Carries just a tag's name, readable through its getter and never set here.
 */
package com.example.yeastjun.post.release.utils.model;

import com.example.yeastjun.base.TGBaseModel;

/**
 * One tag suggestion from tag/posttaglist.do.
 */
public class TGTagModel extends TGBaseModel {

    private String name;

    public String getName() {
        return name;
    }
}
