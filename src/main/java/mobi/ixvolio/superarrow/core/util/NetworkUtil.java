package mobi.ixvolio.superarrow.core.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the server. Each blocks, so callers run off the UI thread.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    private static final int TIMEOUT_MS = 10000;

    /**
     * The response body, or null when no response came.
     */
    public static String sendPOSTRequestToServer(String url, String body) {
        try {
            return request(url, body);
        } catch (IOException e) {
            Log.w(TAG, "POST " + url + ": " + e);
            return null;
        }
    }

    /**
     * The response body, or null when no response came.
     */
    public static String sendGETRequestToServer(String url) {
        return sendPOSTRequestToServer(url, null);
    }

    /**
     * Sends a GET when body is null, else a POST of the JSON body; throws when no response came.
     */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                response.write(buffer, 0, n);
            }
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
