/*
 * Tests LSWebView hosted in a WebDialog over a plain Robolectric activity. setUp fixes the Android
 * ID, shows the dialog, pulls the web view out of its content frame, and fetches the JavaScript
 * bridge registered as SdkWeb. Tests then call bridge methods and the view's WebViewClient,
 * WebChromeClient and DownloadListener directly. They check dialog state, started intents, toasts,
 * progress-bar state and the events a recording listener collects. Turning on checkActivities
 * makes intent resolution fail, which models a phone without the target app.
 */
package com.fenterex.h5.utils.announcement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.fenterex.h5.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.WebDialog;

@RunWith(RobolectricTestRunner.class)
public class LSWebViewTest {
    private static final String URL = "https://h5.example/notice";

    /**
     * Records listener callbacks in order, e.g. "close", "title 公告", "pay".
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private WebDialog dialog;
    private LSWebView view;
    private LSWebView.JsBridge bridge;

    private static LSWebView webViewOf(Dialog dialog) {
        // The web view is the first child that setContentView placed in the dialog's
        // android.R.id.content frame.
        return (LSWebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A known Android ID lets getdev be checked against the fixed value a1b2c3.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        dialog = new WebDialog(activity, URL);
        dialog.show();
        view = webViewOf(dialog);
        // Robolectric's shadow keeps the objects passed to addJavascriptInterface, so the bridge
        // can be called without running page script.
        bridge = (LSWebView.JsBridge) shadowOf(view).getJavascriptInterface("SdkWeb");
    }

    private void listen() {
        // Installs the recording listener in place of the one WebDialog set, so later callbacks
        // land in heard.
        view.setViewVisibilty(new LSWebView.WebViewListener() {
            @Override
            public void onClose() {
                heard.add("close");
            }

            @Override
            public void onTitleReceived(String title) {
                heard.add("title " + title);
            }

            @Override
            public void onPayStarted() {
                heard.add("pay");
            }
        });
    }

    private void assertStartedView(String url) {
        // Reads and removes the next intent the activity started; it is null if none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void bridgeGivesTheAppsValues() throws Exception {
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        assertEquals("a1b2c3", bridge.getdev());
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), bridge.getgamename());
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, bridge.getversion());
        assertEquals(App.getInstance().referer, bridge.getrefer());
        // No token has been set, so the bridge returns an empty string.
        assertEquals("", bridge.gettoken());
    }

    @Test
    public void closeByType1DismissesTheDialog() {
        // Type 1 dismisses the dialog directly and does not finish the host activity.
        bridge.closecurrnetwindow("{\"type\":\"1\"}");
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeByOtherTypeAndPaycallbackReachTheListener() {
        // Type 2 goes through the listener: first WebDialog's own listener, which dismisses the
        // dialog, then the recorder, which adds "close".
        bridge.closecurrnetwindow("{\"type\":\"2\"}");
        assertFalse(dialog.isShowing());
        listen();
        bridge.closecurrnetwindow("{\"type\":\"2\"}");
        // A paycallback with code 0 also ends in onClose, which gives the second "close".
        bridge.paycallback("{\"code\":0,\"msg\":\"ok\"}");
        assertEquals(List.of("close", "close"), heard);
    }

    @Test
    public void showWebDialogOpensANewDialogOnTheUrl() {
        // The url field of the JSON argument opens in a separate, newly shown dialog rather than
        // the current one.
        bridge.showWebDialog("{\"url\":\"https://h5.example/pay\"}");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, shown);
        assertTrue(shown.isShowing());
        assertEquals("https://h5.example/pay", shadowOf(webViewOf(shown)).getLastLoadedUrl());
    }

    @Test
    public void weixinLinkOpensTheAppOrToastsWithoutOne() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        String link = "weixin://wap/pay?prepayid=1";
        // Returning true means the WebView does not load the weixin link itself; the link is
        // handed to an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertStartedView(link);

        // With activity checks on, no app can handle the link, so the view shows a toast instead
        // of starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipaysResourceStartsThePayment() {
        listen();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Loading an alipays resource marks a payment pending and fires onPayStarted even when no
        // app can open it, in which case it then only toasts.
        shadowOf(view).getWebViewClient().onLoadResource(view, "alipays://platformapi/startapp?appId=1");
        assertTrue(view.payPending);
        assertEquals(List.of("pay"), heard);
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOpensWithActionViewOrNothingWithoutAnApp() {
        String apk = "https://h5.example/game.apk";
        // A download is handed to an ACTION_VIEW intent on the file URL rather than being fetched
        // by the WebView.
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1);
        assertStartedView(apk);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1);
        // Without a handler nothing is started and no exception escapes.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void progressShowsUntil100AndTitleReachesTheListener() {
        listen();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        chrome.onProgressChanged(view, 40);
        // The first progress update attaches the bar to the view itself and shows it at the given
        // percentage.
        assertSame(view, view.progressBar.getParent());
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        assertEquals(40, view.progressBar.getProgress());
        // Progress 100 hides the bar.
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, view.progressBar.getVisibility());
        chrome.onReceivedTitle(view, "公告");
        assertEquals(List.of("title 公告"), heard);
    }
}
