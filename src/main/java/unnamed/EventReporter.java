/*
 * Posts a JSON string to the report base URL with the event name appended, on a new thread for
 * each call, then tells the optional callback whether the server answered with a 2xx code. Any
 * exception is printed and reported as failure, including a bad URL, a refused connection or an
 * error while writing. The callback runs on that background thread, not on the caller's.
 */
package unnamed;

import com.fenterex.h5.App;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 向自有上报服务器 POST 事件(JSON),在后台线程中进行
 */
public final class EventReporter {

    public interface Callback {
        void onResult(boolean success);
    }

    public static void report(String event, String json, Callback callback) {
        String url = App.getInstance().reportUrl + event;
        new Thread(() -> {
            boolean success = false;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                success = code >= 200 && code < 300;
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(success);
            }
        }).start();
    }
}
