package com.jalronia.download.result;

import com.jalronia.download.api.CloudApi.ResultCallback;

/**
 * Hands a result to a callback that may be null.
 */
public class ResultUtils {

    public static <T> void notifySuccess(ResultCallback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public static void notifyError(ResultCallback<?> callback, Exception e) {
        if (callback != null) {
            callback.onError(e.toString());
        }
    }
}
