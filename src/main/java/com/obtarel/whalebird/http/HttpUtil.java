/*
 * Sends blocking HTTP requests with OkHttp and returns the response body as a String, or null when
 * the request fails. Both methods log the URL through LogUtil and build a fresh OkHttpClient for
 * each call. Each call runs with execute(), which blocks the calling thread.
 */
package com.obtarel.whalebird.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {

    public static String get(String path) {
        //初始化okhttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        LogUtil.log("get " + path);
        //通过封装的Request类获取Request对象
        Request.Builder builder = new Request.Builder().url(path);
        builder.method("GET", null);
        Request request = builder.build();
        //创建Call对象
        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response != null) {
                // Returns the body for any status code, error responses included. Only an
                // IOException leads to null.
                return response.body().string();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String post(String url, String bodyContent) {
        LogUtil.log("post " + url);

        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = null;
        // A null or empty bodyContent attaches no body, so the request keeps the builder's default
        // GET method.
        if (!TextUtils.isEmpty(bodyContent)) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyContent);
        }
        Request.Builder builder = new Request.Builder()
                .url(url);
        if (body != null) {
            builder.post(body);
        }

        System.out.println("bodyContent " + bodyContent);

        Request request = builder.build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            // Unlike get, a non-2xx status here also yields null, which is the same result as a
            // network failure.
            if (response.isSuccessful()) {

                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    return responseBody.string();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("eeeeee "  + e.getMessage());
        }
        return null;
    }

}
