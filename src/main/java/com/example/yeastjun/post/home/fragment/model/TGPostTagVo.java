package com.example.yeastjun.post.home.fragment.model;

import java.io.Serializable;

/**
 * One tag of a post ({id, name} in postTagVos). Serializable because the post travels in intents.
 */
public class TGPostTagVo implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
