/*
 * Holds one process-wide OkHttpClient, also used by AdRequest, and fires GET requests whose
 * answers are ignored: failures are logged with their URL.
 */
package com.dm.sdk.net;

import com.dm.sdk.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fires tracker requests off the main thread; their answers are not read.
 */
public class HttpClient {
    public static final HttpClient INSTANCE = new HttpClient();

    public final OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void get(final String url) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(String.format("SDK track failed, url is %s", url), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response unread releases its connection back to the pool.
                response.close();
            }
        });
    }
}
