/*
 * Sends GETs for whole URLs through one lazily built Retrofit interface and hands each result to a
 * main-thread listener, either as a parsed JSON object or as a file written to disk with progress.
 * Each request passes through redirect, which reads the server property at call time, so setting
 * or clearing it affects the next request. Failures of any kind, from a bad URL to an unreadable
 * body, end in the same listener call with success false.
 */
package com.zalbeto.googlemap.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Plain GET requests through Retrofit. The work runs off the main thread and every callback comes
 * on the main thread. When the system property pilot.server holds a URL (for example
 * http://127.0.0.1:8080), every request goes to that server instead: scheme, host and port are
 * replaced, path and query kept.
 */
public class RetrofitCalls {

    public static final String SERVER_PROPERTY = "pilot.server";

    interface Api {
        /**
         * Streaming keeps Retrofit from reading the whole body into memory, so downloadUrl can
         * copy it in chunks.
         */
        @Streaming
        @GET
        Call<ResponseBody> get(@Url String url);
    }

    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static Api sApi;

    private static synchronized Api api() {
        if (sApi == null)
            sApi = new Retrofit.Builder().baseUrl("http://localhost/").build().create(Api.class);
        return sApi;
    }

    static String redirect(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) return url;
        HttpUrl to = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    private static void get(String url, Callback<ResponseBody> callback) {
        try {
            api().get(redirect(url)).enqueue(callback);
        } catch (Exception e) {
            // Building the call, including redirect, can throw, and reporting that as onFailure
            // gives listeners one failure path. The callbacks never read call, so null is passed.
            callback.onFailure(null, e);
        }
    }

    public static void getJSON(String url, OnResponseJSON listener) {
        get(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject json = null;
                // The body is closed after reading. A non-2xx reply, an empty body or text that is
                // not a JSON object leaves json null and so success false.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) json = new JSONObject(body.string());
                } catch (Exception ignored) {
                }
                final JSONObject result = json;
                sMain.post(() -> listener.onResponse(result != null, result));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sMain.post(() -> listener.onResponse(false, null));
            }
        });
    }

    /**
     * The body is written to dest only once it has arrived whole; a failed download leaves dest as
     * it was.
     */
    public static void downloadUrl(String url, File dest, OnResponseDownload listener) {
        get(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean success = false;
                // Writing into dest plus .part and renaming only at the end is what keeps dest
                // untouched until the body has arrived.
                File part = new File(dest.getPath() + ".part");
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        // OkHttp reports -1 when the length is unknown, and onProgress receives
                        // that as total.
                        long total = body.contentLength();
                        long read = 0;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                read += n;
                                final long done = read;
                                sMain.post(() -> listener.onProgress(done, total));
                            }
                        }
                        success = (!dest.exists() || dest.delete()) && part.renameTo(dest);
                    }
                } catch (Exception ignored) {
                }
                // After a successful rename the .part file no longer exists; otherwise this
                // removes the partial copy.
                part.delete();
                final boolean result = success;
                sMain.post(() -> listener.onResponse(result, dest));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sMain.post(() -> listener.onResponse(false, dest));
            }
        });
    }
}
