package ru.zenrenix.www.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.zenrenix.www.Preferences;

/**
 * HTTP requests with JSON answers for the app's HTTP clients (ApiWrapper, PayGateAPI): each request runs on
 * its own thread, its listener is called on the main thread.
 */
public final class JsonHttp {

    /** code is the HTTP status, or -1 when no answer came; json is null for an empty or non-JSON body. */
    public interface IResponseListener {
        void onResponse(int code, JSONObject json);
    }

    /** Timeouts, content type and log/thread name of one client. */
    public static final class Client {
        private final String name;
        private final String logName;
        private final String contentType;
        private final int connectTimeout;
        private final int readTimeout;

        /**
         * @param name        thread name
         * @param logName     prefix of the log lines
         * @param contentType the Accept header, and Content-Type of a body
         */
        public Client(String name, String logName, String contentType, int connectTimeoutInMsec, int readTimeoutInMsec) {
            this.name = name;
            this.logName = logName;
            this.contentType = contentType;
            this.connectTimeout = connectTimeoutInMsec;
            this.readTimeout = readTimeoutInMsec;
        }
    }

    private JsonHttp() {
    }

    /** The address in the setting pref (or defaultUrl when it is empty), without the trailing slashes. */
    public static String getBaseUrl(String pref, String defaultUrl) {
        String url = Preferences.getString(pref, "");
        if (Utils.isEmpty(url))
            url = defaultUrl;

        url = url.trim();
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        return url;
    }

    /** value (null as "") encoded for a URL query. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Runs runnable later on the main thread. */
    public static void answerLater(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Sends the request (body, when not null, as JSON) on a new thread; listener gets the answer on the
     * main thread.
     */
    public static void request(final Client client, final String method, final String url, final JSONObject body,
                               final IResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                JSONObject json = null;
                HttpURLConnection connection = null;

                try {
                    Logger.debug(client.logName + ": " + method + " " + url);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(client.connectTimeout);
                    connection.setReadTimeout(client.readTimeout);
                    connection.setRequestProperty("Accept", client.contentType);

                    if (body != null) {
                        byte[] bytes = body.toString().getBytes("UTF-8");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", client.contentType);
                        connection.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    }

                    code = connection.getResponseCode();
                    String text = readAll(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    if (!Utils.isEmpty(text))
                        json = new JSONObject(text);

                } catch (JSONException e) {
                    Logger.error(e);
                } catch (Exception e) {
                    Logger.error(e);
                    code = -1;
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }

                final int resultCode = code;
                final JSONObject resultJson = json;
                answerLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(resultCode, resultJson);
                    }
                });
            }
        }, client.name).start();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null)
            return "";

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
