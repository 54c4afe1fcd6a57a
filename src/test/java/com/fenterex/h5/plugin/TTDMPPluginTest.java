/*
 * Tests TTDMPPlugin through a real Cordova host. Each test sets App's ad switches, calls execute
 * with the bridge-style JSON-array arguments, and checks the success message and the stub SDK's
 * last log line. For payments it also checks the POST that reached a local HTTP server. The server
 * listens on a free loopback port that replaces App's report URL and passes each request into a
 * queue the test waits on, so the background report thread is observed without sleeps.
 */
package com.fenterex.h5.plugin;

import static org.junit.Assert.*;

import com.fenterex.h5.App;
import com.fenterex.h5.SplashActivity;
import com.fenterex.h5.SplashActivityTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.DeviceIds;

@RunWith(RobolectricTestRunner.class)
public class TTDMPPluginTest {
    /** Cordova's bridge hands the page's arguments over as a JSON array. */
    private static final String PAY_ARGS = "[{\"payAmount\":600,\"payChannel\":\"weixin\"}]";

    /**
     * Capacity is 4; if more than four requests pile up unread, the handler's add throws.
     */
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
    private HttpServer server;
    private App app;
    private TTDMPPlugin plugin;
    private CallbackContext callback;
    private PluginResult result;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report/", exchange -> {
            // Flattens the request to "METHOD URI content-type", a newline, then the body, which
            // reported() splits apart again.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A length of -1 means no response body, and the 200 status makes the reporter count
            // the post as a success.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // The request is queued only after the exchange is closed, so by the time the test
            // sees it the client already has its response.
            received.add(request);
        });
        server.start();
        CordovaWebView host = SplashActivityTest.startHost();
        app = App.getInstance();
        // Sends reports to the local server; the trailing slash plus the event pay yields
        // /report/pay, which the context above matches.
        app.reportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/report/";
        plugin = (TTDMPPlugin) host.getPluginManager().getPlugin("TTDMPPlugin");
        // Stands in for Cordova's callback and keeps the last result for run() to inspect.
        callback = new CallbackContext("TTDMPPlugin0", host) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result = pluginResult;
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fails unless execute accepts the action and the last result is OK, then returns that
     * result's message text.
     */
    private String run(String action, String args) throws JSONException {
        assertTrue(plugin.execute(action, args, callback));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return result.getStrMessage();
    }

    private static String lastLog(String tag) {
        // Takes the newest log entry for the tag; if the tag has logged nothing, the index -1
        // throws.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    /** What the report server received: request line, then the JSON body checked for the common params. */
    private JSONObject reported() throws Exception {
        // Waits up to 10 seconds because the report goes out on a background thread; on timeout,
        // request is null and the split fails.
        String request = received.poll(10, TimeUnit.SECONDS);
        String[] parts = request.split("\n", 2);
        assertEquals("POST /report/pay application/json; charset=utf-8", parts[0]);
        JSONObject body = new JSONObject(parts[1]);
        // Every shared field (dev, gamename, version, refer) must equal what buildReportParams
        // gives for this app.
        JSONObject common = new JSONObject(SplashActivity.buildReportParams(app));
        for (Iterator<String> keys = common.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, common.get(key), body.get(key));
        }
        assertEquals(app.referer, body.getString("refer"));
        // The body must carry eid 27 and, under dext, money equal to the payAmount 600 sent in
        // PAY_ARGS.
        assertEquals(27, body.getInt("eid"));
        assertEquals(600, body.getJSONObject("dext").getInt("money"));
        return body.getJSONObject("dext");
    }

    @Test
    public void regReportsToToutiaoOrGdt() throws Exception {
        app.toutiaoEnabled = true;
        assertEquals("头条上报注册行为成功", run("reg", "[]"));
        assertEquals("register zhanghao true", lastLog("Tracker"));

        app.toutiaoEnabled = false;
        app.gdtEnabled = true;
        assertEquals("广点通上报注册行为成功", run("reg", "[]"));
        // The one-argument GDTAction.logAction logs a null params object, hence "REGISTER null".
        assertEquals("REGISTER null", lastLog("GDTAction"));
    }

    @Test
    public void payUnderToutiaoReportsPurchaseAndIds() throws Exception {
        app.toutiaoEnabled = true;
        assertEquals("头条上报付费行为成功", run("pay", PAY_ARGS));
        // The stub Tracker joins its eight arguments with spaces: three null content fields, count
        // 1, the channel, the ¥ currency, success, and amount 6 derived from payAmount 600.
        assertEquals("purchase null null null 1 weixin ¥ true 6", lastLog("Tracker"));
        JSONObject dext = reported();
        // The stub ids are fixed for the whole run, so the values the plugin put into dext can be
        // compared with fresh calls.
        assertEquals(DeviceIds.getSsid(), dext.getString("ssid"));
        assertEquals(DeviceIds.getDid(), dext.getString("did"));
        assertEquals(DeviceIds.getIid(), dext.getString("iid"));

        // A pay argument without payChannel makes execute throw JSONException instead of
        // returning.
        assertThrows(JSONException.class, () -> plugin.execute("pay", "[{\"payAmount\":600}]", callback));
    }

    @Test
    public void payUnderGdtReportsPurchaseWithoutIds() throws Exception {
        app.toutiaoEnabled = false;
        app.gdtEnabled = true;
        assertEquals("广点通上报付费行为成功", run("pay", PAY_ARGS));
        assertEquals("PURCHASE {\"value\":600}", lastLog("GDTAction"));
        // Under GDT the report is still posted and passes the same common checks, but dext carries
        // no ssid.
        assertFalse(reported().has("ssid"));
    }

    @Test
    public void orderReportsToGdt() throws Exception {
        app.toutiaoEnabled = false;
        app.gdtEnabled = true;
        assertEquals("广点通上报下单行为成功", run("order", PAY_ARGS));
        assertEquals("COMPLETE_ORDER {\"value\":600}", lastLog("GDTAction"));
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        // An unrecognised action returns false, which Cordova treats as an invalid action.
        assertFalse(plugin.execute("share", "[]", callback));
    }
}
