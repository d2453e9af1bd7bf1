package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.async.TaskExecutorFactory;
import app.io.util.FileUtils;
import app.util.NetworkUtils;

import com.quanevik.hidemaster.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * Talks to the app's server: each request is a POST of a JSON body to baseUrl + group + "/" +
 * endpoint, run on a background thread. The callback always runs on the main thread.
 */
public class ApiClient {
    public static final String TAG = ApiClient.class.getSimpleName();

    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 15 * 1000;

    /**
     * Server address ending with "/". When null it is read from the string resource api_base_url
     * on the first request; tests and the start set it to their own server.
     */
    public static String baseUrl;

    public static ExecutorService executor = TaskExecutorFactory.newBuilder().name("api").build();

    public interface ApiCallback {
        void onSuccess(String data);

        void onFailure(Exception e);
    }

    public static String getBaseUrl(Context context) {
        if (baseUrl == null) {
            baseUrl = context.getString(R.string.api_base_url);
        }
        return baseUrl;
    }

    /**
     * A 2xx answer hands its body to onSuccess; any other status, a network error or no network
     * at all reaches onFailure. A null params sends an empty body.
     */
    public static void sendRequest(Context context, int group, String endpoint, final String params, final ApiCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            deliverFailure(callback, new IOException(context.getString(R.string.please_check_the_network_connection_and_try_again)));
            return;
        }
        final String url = getBaseUrl(context) + group + "/" + endpoint;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    byte[] body = params == null ? new byte[0] : params.getBytes(StandardCharsets.UTF_8);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();

                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        deliverSuccess(callback, readAll(conn.getInputStream()));
                    } else {
                        String text = readAll(conn.getErrorStream());
                        Logger.warn(TAG, "%s -> %d %s", url, code, text);
                        deliverFailure(callback, new IOException(text.isEmpty() ? "HTTP " + code : text));
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "%s -> %s", url, e.getMessage());
                    deliverFailure(callback, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileUtils.copyStream(in, bytes, true);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void deliverSuccess(final ApiCallback callback, final String data) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private static void deliverFailure(final ApiCallback callback, final Exception e) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
