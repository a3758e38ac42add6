package com.eltetec.txtreaderlib.utils.qianwen;

import java.util.Map;

/**
 * One streamed chunk, read from the JSON of the SDK's GenerationResult:
 * {"requestId", "usage", "output": {"choices": [...]}}.
 */
public class TGQianWenStreamResponse extends TGBaseModel {

    String requestId;
    public TGQWOutput output;
    /** Token counts (input_tokens, output_tokens, total_tokens). */
    Map<String, Object> usage;

    public String getRequestId() {
        return requestId;
    }
}
