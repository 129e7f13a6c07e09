// Stand-in for the common library's NetUtils: requests through one OkHttpClient, callbacks on the main thread.
package cn.idcby.commonlibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** POSTs the map as a JSON object. */
    public static void getDataFromServerByJsonHeader(Context context, String url, Map<String, String> params,
                                                     String token, StringCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(params).toString());
        run(request(url, token).post(body).build(), callback);
    }

    /** GET. */
    public static void getChooses(Context context, String url, StringCallback callback, String token) {
        run(request(url, token).build(), callback);
    }

    /** POSTs the text body as it is. */
    public static void getChooses(String url, StringCallback callback, String token, String body) {
        run(request(url, token).post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body)).build(),
                callback);
    }

    /** GET without a token, e.g. an image. */
    public static void getDataFromServerByGet(Context context, String url, BitmapCallback callback) {
        run(request(url, null).build(), callback);
    }

    private static Request.Builder request(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            builder.header("token", token);
        }
        return builder;
    }

    private static <T> void run(Request request, final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(request, 0);
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T data = callback.parseNetworkResponse(response, 0);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(data, 0);
                        }
                    });
                } catch (Exception e) {
                    fail(main, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler main, final Callback<?> callback, final Call call, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
