/*
 * Posts a message body synchronously to the configured business server. It returns the response
 * body as a string, or null when the call throws IOException.
 */
package com.evvobex.friend.az.payment;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /**
     * Set only through setBusiness, which must run before any httpPost. The URL is built as server
     * plus api by plain concatenation, and each api path here starts with a slash, so the server
     * value should not end with one.
     */
    private static String mBusinessServer;
    private static String mBusinessKey;
    private static String mBusinessToken;

    public static void setBusiness(String key, String token, String server) {
        mBusinessKey = key;
        mBusinessToken = token;
        mBusinessServer = server;
    }

    public static String httpPost(String api, String message) {
        MediaType mediaType
                = MediaType.parse("text/x-markdown; charset=utf-8");

        Request request = new Request.Builder()
                .url(mBusinessServer + api)
                .addHeader("X-CC-KEY", mBusinessKey)
                .addHeader("X-CC-TOKEN", mBusinessToken)
                .post(RequestBody.create(mediaType, message))
                .build();
        OkHttpClient client = new OkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            // A non-success HTTP status still returns its body; only an IOException yields null.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
