/*
 * Receives post2 results: onFailure gets a message and negative local code; onResponse gets
 * converted data, pagination, message and code.
 */
package com.example.yeastjun.utils;

import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface  HttpCallBack {

    void onFailure(Call call, IOException e, String msg,Integer code);

    void onResponse(Call call, Response response, Object data, TGPaginationVo pagination, String msg,Integer code) throws IOException;

}
