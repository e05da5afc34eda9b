/*
 * Wraps a single OkHttpClient with 30-second connect, read and write timeouts and makes blocking
 * GET and POST calls, each returning the status code and body text as an HttpResponse. Calls go
 * through execute(), so they block the calling thread and must not run on Android's main thread.
 * Any status, including errors, comes back as a normal result for the caller to check; only
 * transport failures throw IOException.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class HttpClient {

    static final class HttpResponse {
        final int code;
        /**
         * null when OkHttp reports no response body.
         */
        @Nullable
        final String body;

        public HttpResponse(int code, @Nullable String body) {
            this.code = code;
            this.body = body;
        }
    }

    private OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @NonNull
    HttpResponse get2(@NonNull String url) throws IOException {
        return getWithHeaders(url, null);
    }

    @NonNull
    HttpResponse getWithHeaders(@NonNull String url,
                                @Nullable Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url).get();
        // header() replaces any earlier value with the same name instead of adding a second one.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        // string() reads the whole body into memory and closes it.
        return new HttpResponse(response.code(), body == null ? null : body.string());
    }

    @NonNull
    HttpResponse post2(@NonNull String url, @NonNull String json) throws IOException {
        return postWithHeaders(url, json, null);
    }

    @NonNull
    HttpResponse postWithHeaders(@NonNull String url, @NonNull String json,
                                @Nullable Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        return new HttpResponse(response.code(), body == null ? null : body.string());
    }

    /**
     * Unlike postWithHeaders, the caller supplies a ready RequestBody, which carries its own
     * content type.
     */
    HttpResponse postBody(@NonNull String url, @NonNull RequestBody requestBody,
                          @Nullable Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url).post(requestBody);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        return new HttpResponse(response.code(), body == null ? null : body.string());
    }
}
