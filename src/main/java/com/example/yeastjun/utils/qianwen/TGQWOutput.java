/*
 * Carries a model reply's output data as a plain value object: a list of choice items and a
 * request id, each exposed through a getter and a setter.
 */
package com.example.yeastjun.utils.qianwen;

import com.example.yeastjun.base.TGBaseModel;

import java.util.List;

public class TGQWOutput extends TGBaseModel {

    List<TGQWChoicesItem> choices;
    String requestId;

    public List<TGQWChoicesItem> getChoices() {
        return choices;
    }

    public void setChoices(List<TGQWChoicesItem> choices) {
        this.choices = choices;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
