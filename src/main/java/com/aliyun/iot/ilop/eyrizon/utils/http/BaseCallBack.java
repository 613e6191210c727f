package com.aliyun.iot.ilop.eyrizon.utils.http;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Answers of OkHttpManager, all on the main thread. T is the type the answer body is read into
 * with Gson; it is taken from the type argument the subclass gives.
 */
public abstract class BaseCallBack<T> {

    final Type mType;

    public BaseCallBack() {
        Type superclass = getClass().getGenericSuperclass();
        mType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    /** Before the request goes out. */
    public abstract void onStart(Request request);

    /** The request could not be sent or no answer came. */
    public abstract void onFailure(Call call, IOException e);

    /** An answer came, before its body is read. */
    public abstract void onResponse(Response response);

    public abstract void onProgress(int progress, long total, int id);

    /** HTTP 200 and the body read into T. */
    public abstract void onSuccess(Call call, Response response, T t);

    /** Any other HTTP status, or a body that doesn't fit T; body is the answer as it came. */
    public abstract void onError(Call call, int code, Exception e, String body);
}
