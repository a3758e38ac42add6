/*
 * Builds and sends asynchronous OkHttp requests against a server base address chosen from an
 * override, the environment flag and the platform type. get and getFullLink send query-string
 * GETs; post and postFullLink send form-encoded POSTs; get and post prepend the base address.
 * getFullLink and post also add the common headers. post2 builds on post: it can encrypt the
 * parameters with AesUtil, then unpacks the JSON envelope of the reply, decrypting it when
 * flagged. It converts the data to the requested class and reports through HttpCallBack, using
 * negative codes for local failures.
 */
package com.example.yeastjun.utils;

import android.util.Log;

import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Http {
         private static final String TAG = "Http-";
        public static Integer enviroment = 1; //0:开发 1:生产
        /**
         * Picks the base address in getBaseUrl and getBaseDomainUrl, where 13 and 16 have their
         * own branches, and is reported through getBaseAddressType.
         */
        public static int TGPlatformType = 16;
        /**
         * Only post applies this as connect and read timeout; getFullLink and postFullLink keep
         * OkHttp's defaults.
         */
        public static int kHttpTimeOut = 15; //超时时间15秒

        public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
        public static final MediaType FormType = MediaType.get("application/x-www-form-urlencoded;charset=utf-8");

        /**
         * Returns a new map on every call, so callers may change it freely; getFullLink and post
         * add these headers, postFullLink does not.
         */
        public static Map<String, Object> publicHeaderMap(){
            Map<String, Object> headMap = new HashMap<>();
            headMap.put("plartform","Android");
            String packageName = Utils.getAppPackageName();
            headMap.put("bundleId",packageName);
            return headMap;
        }

        // Set by TGApplication from its server setting: the addresses below are not called then.
        public static String localServerUrl;

        /**
         * Precedence is override, then development address, then platform 13, then the default;
         * for example enviroment 1 with TGPlatformType 16 reaches the last return.
         */
        public static String getBaseUrl(){
            if (localServerUrl != null) return localServerUrl;
            if (enviroment ==0){
                return "http://192.168.83.102:8888/Comic/";
            }else {
            if (TGPlatformType == 13) {
                return "http://203.0.113.10:8080/Service/";
            }else {
                return "http://203.0.113.20:80/";
            }
            }
        }

        /**
         * Same precedence as getBaseUrl, except platform 16 gets its own host-named address
         * instead of falling through to the default.
         */
        public static String getBaseDomainUrl(){
            if (localServerUrl != null) return localServerUrl;
            if (enviroment==0){
               return "http://192.168.83.102:8888/Comic/";
            }else {
                if (TGPlatformType == 13) {
                    return "http://service-a.example:8080/Service/";
                }else {
                    if (TGPlatformType ==16){
                        return "http://www.service-b.example/";
                    }else {
                    return "http://203.0.113.20:80/";
                }}
            }
        }

        //获取后台使用的类型
        public static int getBaseAddressType() {

            // Platform 4 is reported as 20; every other value passes through unchanged, so 16
            // stays 16.
            int type = TGPlatformType;
            switch (TGPlatformType) {
                case 4:
                    type = 20;
                    break;
                default:
                    break;
            }
            return type;
        }

    public static void get(String path, Map<String, Object> header, Map<String, Object> params , Callback responseCallback){
        String baseUrl = getBaseUrl();
        // Plain string concatenation: base addresses end in a slash, so a path starting with a
        // slash gives a double slash.
        String url = baseUrl + path;
        getFullLink(url,header,params,responseCallback);

    }

    /**
     * url must parse as an http or https URL, since HttpUrl.parse returns null otherwise and
     * newBuilder would then fail.
     */
    public static void getFullLink(String url, Map<String, Object> header, Map<String, Object> params , Callback responseCallback){
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        if (params!=null){
            Set<String> keys = params.keySet();
            for(String key : keys) {
                // String.valueOf turns a null value into the text "null" rather than skipping the
                // parameter.
                urlBuilder.addQueryParameter(key,String.valueOf(params.get(key)));
            }
        }
       Request.Builder requestBuilder =new Request.Builder();
        requestBuilder.url(urlBuilder.build());

        // addHeader appends, so a caller header with the same name as a common header is sent as a
        // second value rather than replacing it.
        Map<String , Object> allProperty = Http.publicHeaderMap();
        Set<String> publicKeys = allProperty.keySet();
        for(String key : publicKeys) {
            requestBuilder.addHeader(key, String.valueOf(allProperty.get(key)));
        }

        if (header!=null){
            Set<String> headerKeys = header.keySet();
            for(String key : headerKeys) {
                requestBuilder.addHeader(key, String.valueOf(header.get(key)));
            }
        }

        Request request = requestBuilder.build();
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not the
        // caller's thread.
        client.newCall(request).enqueue(responseCallback);
   }

    /**
     * Unlike post, takes a full URL, adds no common headers, keeps default timeouts, and logs the
     * final headers and parameters.
     */
    public static void postFullLink(String url, Map<String, Object> header, Map<String, Object> params , Callback responseCallback){
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        FormBody.Builder formBuilder = new FormBody.Builder();

        if (params!=null){
            Set<String> keys = params.keySet();
            for(String key : keys) {
                formBuilder.add(key,String.valueOf(params.get(key)));
            }
        }

        Request.Builder requestBuilder =new Request.Builder() ;
        requestBuilder.url(urlBuilder.build());

        if (header!=null){
            Set<String> headerKeys = header.keySet();
            for(String key : headerKeys) {
                requestBuilder.addHeader(key,String.valueOf(header.get(key)));
            }
        }
        // An empty or null parameter map still sends a POST with an empty form body.
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();

        Log.d(TAG,"post: url="+url+" header:"+request.headers().toString()+" params="+ params);
        client.newCall(request).enqueue(responseCallback);
    }

    /**
     * Same body building as postFullLink, but on the base address with the common headers and
     * kHttpTimeOut timeouts.
     */
    public static void post(String path, Map<String, Object> header, Map<String, Object> params , Callback responseCallback){
        String baseUrl = getBaseUrl();
        String url = baseUrl + path;

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(kHttpTimeOut, TimeUnit.SECONDS)
                .readTimeout(kHttpTimeOut, TimeUnit.SECONDS).build();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        FormBody.Builder formBuilder = new FormBody.Builder();

        if (params!=null){
            Set<String> keys = params.keySet();
            for(String key : keys) {
                formBuilder.add(key,String.valueOf(params.get(key)));
            }
        }
        Request.Builder requestBuilder =new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        Map<String , Object> allProperty = Http.publicHeaderMap();
        Set<String> publicKeys = allProperty.keySet();
        for(String key : publicKeys) {
            requestBuilder.addHeader(key, String.valueOf(allProperty.get(key)));
        }

        if (header!=null){
            Set<String> headerKeys = header.keySet();
            for(String key : headerKeys) {
                requestBuilder.addHeader(key, String.valueOf(header.get(key)));
            }
        }
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(responseCallback);
    }

    public static <T> void post2(String relativePath, Map<String, Object> header, Map<String, Object> params ,  Class<T> clazz, Boolean ency , HttpCallBack responseCallback) {

        Map<String, Object> encryParam =new HashMap<>();
        // When encrypting, the whole parameter map is serialized to JSON, encrypted, and sent as
        // the single form field encryParam.
        if (ency) {
            JSONObject jsonObject = new JSONObject(params);
            String encryptStr = AesUtil.encrypt(jsonObject.toString());
            encryParam.put("encryParam", encryptStr);
        }else{
            encryParam = params;
        }
        // An effectively final copy is needed because encryParam is reassigned above and the
        // anonymous callback must capture it for logging.
        Map<String, Object> finalParams = encryParam;
        post(relativePath, header, encryParam, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Local failure codes: -20 transport error, -23 non-2xx status, -24 unparsable
                // JSON, -25 missing code.
                responseCallback.onFailure(call,e,"exception",-20);
                Log.d(TAG,"post2: path="+relativePath+" params="+ params+"encryParam="+ finalParams+" result="+e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() >= 200 && response.code() < 300) {
                    // The body can be read only once, so the text is kept for both logging and
                    // parsing.
                    String resDocument = response.body().string();
                    Log.d(TAG,"post2: path="+relativePath+" params="+ params+" \n result="+resDocument);

                    try {
                        //先判断解密，获取data，再进行对象转换
                        String dataStr = "";

                        JSONObject resObj = new JSONObject(resDocument);
                        // optString yields an empty string when data is absent; when present,
                        // nextValue below parses it, so arrays and objects are re-serialized and
                        // plain values such as "ok" or 5 are kept as the raw text.
                        String totalStr = resObj.optString("data");
                        if (totalStr!=null && !resObj.optBoolean("isEny")) {
                            //nextValue返回Object
                            Object json = new JSONTokener(totalStr).nextValue();
                            if (json instanceof JSONArray) {
                                dataStr = json.toString();
                            } else if (json instanceof JSONObject) {
                                dataStr = json.toString();
                            }else{
                                dataStr = totalStr;
                            }
                        }
                        // optInt gives 0 for a missing code and optString an empty message, so
                        // these fields have values even when absent.
                        Integer code = resObj.optInt("code");
                        Boolean isEny = resObj.optBoolean("isEny");
                        String msg = resObj.optString("message");
                        // Pagination is filled only when paginationVo is a JSON object; otherwise
                        // null is passed on.
                        JSONObject pageObj = resObj.optJSONObject("paginationVo");
                        TGPaginationVo pagination = null;
                        if (pageObj!=null){
                            pagination = Utils.jsonToObject(pageObj.toString(),TGPaginationVo.class);
                        }

                        if (code==null){
                            responseCallback.onFailure(call,null,"code is null,!",-25);
                            return;
                        }

                        // When isEny is true the data field is ignored and enydata is decrypted
                        // instead.
                        if (isEny!=null && isEny) {

                            dataStr = resObj.optString("enydata");
                            dataStr = AesUtil.decrypt(dataStr);
                        }

                        // Empty data still reports success, with null data but the server's code,
                        // message and pagination.
                        if (dataStr.isEmpty() ){
                            responseCallback.onResponse(call, response, null,pagination,msg,code);
                            return;
                        }

                        // Without a target class the caller receives the data as a JSON string.
                        if (clazz ==null){
                            responseCallback.onResponse(call, response, dataStr,pagination,msg,code);
                            return;
                        }

                        // The data is parsed again only to tell a list from a single object.
                        Object json = new JSONTokener(dataStr).nextValue();

                        Object dataOut = null;
                        // An array becomes a List of clazz and is delivered at once.
                        if (json instanceof JSONArray) {
                            Type listType = new TypeToken<List<T>>(){}.getType();
                            List<T> dataArry = Utils.jsonToObjectList(dataStr, clazz);
                            responseCallback.onResponse(call, response, dataArry,pagination,msg,code);
                            return;
                        } else if (json instanceof JSONObject) {
                            dataOut = Utils.jsonToObject(dataStr, clazz);
                        } else {
                            // A string or number with a target class is logged, and onResponse
                            // then gets null data.
                            Log.d("Http-", "onResponse: data type is error.!!");
                        }

                        responseCallback.onResponse(call, response, dataOut,pagination,msg,code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG,"post2: path="+relativePath+" params="+ params+" result="+e.getLocalizedMessage());
                        responseCallback.onFailure(call,null,"json failture,!",-24);
                    }
                }else {
                    // A non-2xx reply is only logged and reported as a failure; its body is not
                    // parsed.
                    Log.d(TAG,"post2: path="+relativePath+" params="+ params+"encryParam="+ finalParams+" "+" result="+response.body().string());
                    responseCallback.onFailure(call,null,"request failture,!",-23);
                }
            }
        });
    }
}
