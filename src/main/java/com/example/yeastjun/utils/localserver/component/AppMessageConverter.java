/*
 * Converts between Java objects and JSON for the server. A value returned by a handler is wrapped
 * by JsonUtils.successfulJson into a JSON body. An incoming body is read as text and parsed into
 * the requested type.
 */
package com.example.yeastjun.utils.localserver.component;

import com.example.yeastjun.utils.localserver.util.JsonUtils;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class AppMessageConverter implements MessageConverter {
    @Override
    public ResponseBody convert(Object o, MediaType mediaType) {
        return new JsonBody(JsonUtils.successfulJson(o));
    }

    @Override
    public <T> T convert(InputStream inputStream, MediaType mediaType, Type type) throws IOException {
        // The charset comes from the media type when there is one. With no media type, or none
        // named in it, the stream is read with IOUtils' default charset.
        Charset charset = mediaType == null ? null : mediaType.getCharset();
        if (charset == null) {
            return JsonUtils.parseJson(IOUtils.toString(inputStream), type);
        }
        return JsonUtils.parseJson(IOUtils.toString(inputStream, charset), type);
    }
}
