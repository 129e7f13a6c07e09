package com.zalvatra.safe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.NetUtils;

import com.zalvatra.safe.model.DbControllerDao;
import com.zalvatra.safe.model.DbExaminationDao;
import com.zalvatra.safe.util.SPUtil;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.SafeServer;

/** Test helpers: the stand-in server at the address UrlUtil is built from, and main-looper waits. */
public final class Backend {
    public static final String PAYS = "13800000001";
    public static final String UNPAID = "13800000002";
    private static SafeServer server;
    private static int port;

    /** Starts a stand-in server with the seed's state, on the one port the app's UrlUtil knows. */
    public static synchronized void fresh() throws Exception {
        if (server != null) {
            settle();
            server.stop();
        }
        server = SafeServer.start(port, "stubs/server/seed.json");
        if (port == 0) {
            port = server.port();
            System.setProperty("safe.server", "http://127.0.0.1:" + port + "/");
        }
        for (Class<?> c : new Class<?>[]{DbControllerDao.class, DbExaminationDao.class}) {
            Field f = c.getDeclaredField("mDbController");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps each authority's roots from the first use; every test has new app dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Stops the server, so that the app's requests fail as with no network (fresh() starts it again). */
    static void down() throws Exception {
        settle();
        server.stop();
        server = null;
    }

    /** Lets the requests still in flight answer (before their server goes away, or their test ends). */
    static void settle() throws Exception {
        Field f = NetUtils.class.getDeclaredField("CLIENT");
        f.setAccessible(true);
        final Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
        // An answer handled while idling may start another request: repeat until idling starts none.
        do {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return d.runningCallsCount() + d.queuedCallsCount() == 0;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        } while (d.runningCallsCount() + d.queuedCallsCount() > 0);
    }

    public static String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** POSTs a JSON body straight to the server and returns the parsed answer. */
    public static JSONObject call(String api, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "api/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return new JSONObject(buf.toString("UTF-8"));
    }

    /** Logs the account in at the server and saves the token as LoginActivity does. */
    public static String signIn(String account) throws Exception {
        JSONObject data = call("Login", null, "{\"account\":\"" + account + "\",\"password\":\"123456\"}")
                .getJSONObject("data");
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtil.putString(ctx, "token", data.getString("Token"));
        SPUtil.putString(ctx, "user_type", data.getString("CertTypeName"));
        SPUtil.putString(ctx, "language", "1");
        return data.getString("Token");
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the latest toast says the text. */
    public static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Writes a plain JPEG picture of that size, as a camera or crop app would. */
    public static void picture(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Every visible text under the view, joined by '|'. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
