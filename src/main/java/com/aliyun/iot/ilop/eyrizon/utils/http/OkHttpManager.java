/*
 * One shared client sends requests asynchronously. postRequest and postUploadSingleImage build a
 * POST whose URL is rewritten by backendUrl. send then calls onStart on the caller's thread,
 * queues the call, reads the body on an OkHttp worker thread and posts the result to the main
 * looper. There, deliver calls onResponse and then exactly one of onError or onSuccess, while
 * transport and body-read failures go to onFailure.
 */
package com.aliyun.iot.ilop.eyrizon.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to the app's backend. Every URL gets the scheme, host and port of the string resource
 * backend_base_url, its path and query stay. Answers are read with Gson into the callback's type
 * and handed to the callback on the main thread.
 */
public class OkHttpManager {

    /**
     * Content-Type for every postRequest body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpManager INSTANCE = new OkHttpManager();

    /**
     * One client serves every request, so connections and threads are reused. Connecting times out
     * after 15 s and reading after 30 s.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    /** Posts body as JSON to url. */
    public <T> void postRequest(String url, BaseCallBack<T> callBack, JSONObject body, Context context) {
        Request request = new Request.Builder()
                .url(backendUrl(url, context))
                .post(RequestBody.create(JSON, body == null ? "{}" : body.toJSONString()))
                .build();
        send(request, callBack);
    }

    /** Posts the file as the multipart part named fileKey, with params as form fields. */
    public <T> void postUploadSingleImage(String url, BaseCallBack<T> callBack, File file, String fileKey, Map<String, String> params) {
        // FORM makes the body multipart/form-data. Null field values are sent as empty strings,
        // and the file part comes after all the fields.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder()
                .url(backendUrl(url, AApplication.getInstance()))
                .post(builder.build())
                .build();
        send(request, callBack);
    }

    /** url with the scheme, host and port of backend_base_url. */
    static HttpUrl backendUrl(String url, Context context) {
        HttpUrl base = HttpUrl.get(context.getString(R.string.backend_base_url));
        return HttpUrl.get(url).newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
    }

    private <T> void send(Request request, final BaseCallBack<T> callBack) {
        // Every later callback reaches the main thread through this handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // onStart runs synchronously before the call is queued, so when send is called from the
        // main thread, LoadCallBack can show its dialog before the request leaves.
        callBack.onStart(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    // The body is read here, on the worker thread, because string() does I/O and
                    // can be read only once; a missing body counts as "".
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A failed body read is handled like a network failure and ends in onFailure
                    // on the main thread.
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(call, response, body, callBack);
                    }
                });
            }
        });
    }

    private <T> void deliver(Call call, Response response, String body, BaseCallBack<T> callBack) {
        callBack.onResponse(response);
        // Only exactly 200 counts as success. A 201 or 204 goes to onError with a made-up
        // IOException and the raw body.
        if (response.code() != 200) {
            callBack.onError(call, response.code(), new IOException("HTTP " + response.code()), body);
            return;
        }
        T result;
        try {
            // mType is the subclass's type argument. Gson returns null for an empty body, so
            // onSuccess can receive null, while JSON that does not fit throws JsonSyntaxException
            // and ends in onError.
            result = gson.fromJson(body, callBack.mType);
        } catch (RuntimeException e) {
            callBack.onError(call, response.code(), e, body);
            return;
        }
        callBack.onSuccess(call, response, result);
    }
}
