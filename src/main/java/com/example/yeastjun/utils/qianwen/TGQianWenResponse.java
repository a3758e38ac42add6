package com.example.yeastjun.utils.qianwen;

import com.example.yeastjun.base.TGBaseModel;

import java.util.List;
import java.util.Map;

/**
 * Whole (not streamed) reply of the compatible-mode chat completions endpoint.
 */
public class TGQianWenResponse extends TGBaseModel {

    String id;
    String model;
    List<TGQWChoicesItem> choices;
    /** Token counts (prompt_tokens, completion_tokens, total_tokens). */
    Map<String, Object> usage;
}
