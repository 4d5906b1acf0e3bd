/*
 * Sends JSON bodies by POST on its own OkHttpClient and hands each outcome to an OnOkHttpCallback
 * on the main thread. Before sending, serverUrl may swap the URL's scheme, host and port for the
 * server named in the system property. A transport failure goes to onFailure with the IOException,
 * a non-2xx status to onFailure with the response body as text, and a success to onSuccessful with
 * the body; a JSONException thrown by onSuccessful is logged and goes no further.
 */
package com.ml.fengcha.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Posts JSON to the server and answers on the main thread.
 */
public class OkHttpUtils {
    /**
     * When this system property holds an address on this machine (http://127.0.0.1:8080, say),
     * every request goes there with its path kept; unset, each URL goes out as written.
     */
    public static final String SERVER_PROPERTY = "fengcha.server";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnOkHttpCallback {
        void onFailure(IOException e);

        void onFailure(String message);

        void onSuccessful(String json) throws JSONException;
    }

    public static void postJson(Context context, String url, String json, final OnOkHttpCallback callback) {
        Request request = new Request.Builder().url(serverUrl(url)).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status and body are both read on the OkHttp thread before posting; string() also
                // closes the body, so the response needs no separate close.
                final boolean successful = response.isSuccessful();
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!successful) {
                            callback.onFailure(body);
                            return;
                        }
                        try {
                            callback.onSuccessful(body);
                        } catch (JSONException e) {
                            LogUtils.i("json error-->" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private static HttpUrl serverUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl serverUrl = HttpUrl.parse(server);
        return httpUrl.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
    }
}
