/*
 * Holds the output part of a streamed chat response: the list of generated choices and the request
 * id, with plain accessors.
 */
package com.eltetec.txtreaderlib.utils.qianwen;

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
