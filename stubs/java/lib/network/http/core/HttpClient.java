/*
 * Stand-in for the client of the HTTP helper library lib.network.http (not served): an
 * asynchronous GET on OkHttp 3 whose result is reported on the main thread.
 */
package lib.network.http.core;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import lib.network.http.core.callback.HttpCallback;
import lib.network.http.core.response.HttpResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Success means an HTTP 2xx answer; on failure the response is null. */
    public void get(String url, final HttpCallback callback) {
        okHttpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onResult(false, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    HttpResponse result = new HttpResponse(response.body().string());
                    boolean success = response.isSuccessful();
                    mainHandler.post(() -> callback.onResult(success, result));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onResult(false, null));
                } finally {
                    response.close();
                }
            }
        });
    }
}
