/*
 * Sends the ad request and image downloads over the OkHttp client that HttpClient shares, and
 * hands every result or error to the caller's listener on the main thread through one Handler.
 * requestJson posts the params map as a JSON body and parses the answer into a JSONObject;
 * loadBitmap fetches an image and decodes it. Each call carries a tag, json or bitmap, which the
 * cancel methods match against the client's queued and running calls, so one kind can be dropped
 * without touching the other. A cancelled call reports nothing to its listener.
 */
package com.dm.sdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dm.sdk.common.util.AdError;
import com.dm.sdk.error.AdErrorFactory;
import com.dm.sdk.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the ad server. Every answer comes back on the main thread, since it builds views.
 */
public class AdRequest {
    public static final String AD_URL = "http://sdk.dm.example/api/splash";
    /**
     * When this system property holds an address on this machine (http://127.0.0.1:8090, say),
     * ad requests go there instead of AD_URL's host, with the path kept.
     */
    public static final String SERVER_PROPERTY = "dm.sdk.server";

    public interface JsonListener {
        void onSuccess(JSONObject jsonObject);

        void onError(AdError error);
    }

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);

        void onError(AdError error);
    }

    private static final String JSON_TAG = "json";
    private static final String BITMAP_TAG = "bitmap";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The same client HttpClient uses for tracker requests; cancel touches only calls tagged json
     * or bitmap.
     */
    private static final OkHttpClient client = HttpClient.getInstance().client;
    /**
     * Bound to the main looper; OkHttp runs callbacks on its own threads, so every listener call
     * is posted through here.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void requestJson(Map<String, Object> params, final JsonListener listener) {
        String server = System.getProperty(SERVER_PROPERTY);
        String url = server == null || server.isEmpty() ? AD_URL
                : HttpUrl.parse(server).newBuilder().encodedPath(HttpUrl.parse(AD_URL).encodedPath()).build().toString();
        Request request = new Request.Builder().url(url).tag(JSON_TAG)
                .post(RequestBody.create(JSON, new JSONObject(params).toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call dropped by cancelJsonRequest fails here too; the check keeps that from
                // reaching the listener as error 50100.
                if (!call.isCanceled()) {
                    postError(listener, 50100);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any non-2xx status and a body that is not a JSON object both end as error
                    // 50002.
                    if (!response.isSuccessful()) {
                        postError(listener, 50002);
                        return;
                    }
                    // The body is read and parsed on the OkHttp thread, so only the finished
                    // object crosses to the main thread.
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(jsonObject);
                        }
                    });
                } catch (JSONException e) {
                    postError(listener, 50002);
                } finally {
                    // Closing in finally frees the connection on every path, including the early
                    // return and the parse failure.
                    response.close();
                }
            }
        });
    }

    public static void loadBitmap(String url, final BitmapListener listener) {
        client.newCall(new Request.Builder().url(url).tag(BITMAP_TAG).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    postError(listener, 50101);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        postError(listener, 50101);
                        return;
                    }
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray returns null for bytes it cannot decode, and that null goes
                    // to onBitmap as is; only network failures and non-2xx statuses give 50101.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmap(bitmap);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    public static void cancelJsonRequest() {
        cancel(JSON_TAG);
    }

    public static void cancelBitmapRequest() {
        cancel(BITMAP_TAG);
    }

    private static void cancel(String tag) {
        // Both lists are walked because a call waits in the queue until the dispatcher has room
        // and then moves to the running list.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * listener is typed Object so one method serves both interfaces; anything that is not a
     * JsonListener is treated as a BitmapListener, and the error is built only when the runnable
     * runs on the main thread.
     */
    private static void postError(final Object listener, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdErrorFactory.createError(code);
                if (listener instanceof JsonListener) {
                    ((JsonListener) listener).onError(error);
                } else {
                    ((BitmapListener) listener).onError(error);
                }
            }
        });
    }
}
