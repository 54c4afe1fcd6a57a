/*
 * WebView that shows an H5 announcement page with a thin progress bar kept at the top of the
 * visible area, and hands payment and download links to other apps. Its nested classes share the
 * outer fields. ProgressChromeClient drives progressBar and forwards page titles. PayWebViewClient
 * clears history once when needClearHistory is set and sends weixin and alipays URLs to
 * openExternalUrl. JsBridge is exposed to page scripts as SdkWeb; it serves device details and
 * lets the page close the window or open a WebDialog. The host supplies a WebViewListener through
 * setViewVisibilty, plus the activity and dialog used for closing, and each callback is skipped
 * while its target is null.
 */
package com.fenterex.h5.utils.announcement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenterex.h5.App;

import java.util.List;

import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.ResourceHelper;
import unnamed.WebDialog;

/**
 * 公告(支持H5)
 */
 public class LSWebView extends WebView {
    /**
     * Given AbsoluteLayout params with MATCH_PARENT width and a height of 5, then moved in
     * onScrollChanged.
     */
    public ProgressBar progressBar;
    /**
     * One-shot flag: the next doUpdateVisitedHistory clears history and resets it to false.
     */
    public boolean needClearHistory = false;
    public WebViewListener listener;
    public Dialog dialog;
    public Activity activity;
    /**
     * Set to true when an alipays resource loads; nothing in this class sets it back.
     */
    public boolean payPending;

    /**
     * Set by shouldOverrideUrlLoading to weixin or zhifubao before the external launch.
     */
    public String payChannel = "";
    public Context context ;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public LSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The drawable is looked up by name at run time through ResourceHelper, so a resource
        // called ls_update_progressbar has to exist.
        Drawable drawable = getResources().getDrawable(
                ResourceHelper.getDrawableId(context, "ls_update_progressbar"));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(drawable);
        progressBar
                .setLayoutParams(new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0));
        addView(progressBar);
        setWebViewClient(new PayWebViewClient());

        setWebChromeClient(new ProgressChromeClient());
        setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setAllowContentAccess(true);
        // LOAD_NO_CACHE makes each load skip the HTTP cache, while the app cache below is still
        // enabled with a cap of 1024 * 1024 * 16 = 16777216 bytes.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 16);
        settings.setAppCachePath(context.getApplicationContext().getCacheDir()
                .getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 下载链接交给外部应用打开
        setDownloadListener(new DownloadStarter());
        settings.setAllowFileAccessFromFileURLs(true);
        setFadingEdgeLength(0);
        // JsBridge methods cast their context to Activity to reach the UI thread, so the view
        // needs an Activity context. Otherwise the cast fails inside their try blocks, and only a
        // stack trace prints.
        addJavascriptInterface(new JsBridge(getContext()), "SdkWeb");
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast works because the constructor gave the bar AbsoluteLayout params. Copying the
        // scroll offset into x and y keeps the bar at the top of what is shown; after scrolling to
        // t = 300, for example, the bar sits at y = 300.
        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setNeedClearHistory(boolean needClear) {
        needClearHistory = needClear;
    }

    /**
     * Stores the listener that receives close, title and pay-start events.
     */
    public void setViewVisibilty(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Every download is sent out as an ACTION_VIEW intent for its URL instead of being saved. If
     * no app handles the intent, the ActivityNotFoundException is only printed.
     */
    public class DownloadStarter implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public class JsBridge {

        public String gameName;
        public String deviceId;
        public String version;
        public Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        public final String getDeviceId() {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceInfo.getDeviceId(context);
            }
            return deviceId;
        }

        public final String getGameName() {
            if (TextUtils.isEmpty(gameName)) {
                gameName = DeviceInfo.getGameName(context);
            }
            return gameName;
        }

        public final String getVersionName() {
            if (TextUtils.isEmpty(version)) {
                version = DeviceInfo.getVersionName(context);
            }
            return version;
        }

        public final String getReferer() {
            // Read from App on every call, not cached like the other values.
            return App.getInstance().referer;
        }

        @JavascriptInterface
        public String gettoken() {
            return "";
        }

        @JavascriptInterface
        public String getdev() {
            return getDeviceId();
        }

        @JavascriptInterface
        public String getgamename() {
            return getGameName();
        }

        @JavascriptInterface
        public String getrefer() {
            return getReferer();
        }

        @JavascriptInterface
        public String getversion() {
            return getVersionName();
        }

        /**
         * args must be a JSON object with a string field named type. A type of 1 dismisses the
         * dialog and finishes the activity; any other value calls listener.onClose on the UI
         * thread. Bad JSON or a missing type is caught and printed.
         */
        @JavascriptInterface
        public void closecurrnetwindow(String args) {
            try {
                final JSONObject json = new JSONObject(args);
                String type = json.getString("type");
                if (type.equals("1")) {
                    dismissAndFinish(dialog);
                } else {

                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClose();
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads url from args and builds the WebDialog on the UI thread, since JavaScript
         * interface calls arrive on a background thread.
         */
        @JavascriptInterface
        public void showWebDialog(String args) {
            try {
                final JSONObject json = new JSONObject(args);
                final String url = json.getString("url");
                ((Activity) context).runOnUiThread(() -> {
                    WebDialog webDialog = new WebDialog(context, url);
                    webDialog.show();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Both code and msg must be present, or getInt or getString throws and only a stack trace
         * prints. After that, onClose runs on the UI thread whatever value code holds.
         */
        @JavascriptInterface
        public void paycallback(String args) {


            try {
                final JSONObject json = new JSONObject(args);
                int code = json.getInt("code");
                String msg = json.getString("msg");

                if (listener != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.onClose();
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again if hidden, so a new load after
            // a finished one brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) {
                listener.onTitleReceived(title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    public class PayWebViewClient extends WebViewClient {

        /**
         * The flag is reset before clearHistory, so each setNeedClearHistory(true) clears history
         * just once, after the next URL is recorded.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (needClearHistory) {
                needClearHistory = false;
                clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // An alipays resource marks a payment as pending and notifies the listener before
            // launching the external app. A failed launch shows a toast, and the resource never
            // reaches the super call.
            if (url.startsWith("alipays")) {
                payPending = true;
                if (listener != null) {
                    listener.onPayStarted();
                }
                try {
                    openExternalUrl(url);
                }catch (Exception e) {
                    Toast.makeText(context, "未安装支付宝", Toast.LENGTH_LONG).show();
                }
                return;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // weixin and alipays links launch an external app, and returning true stops the
            // WebView from loading them itself; other URLs get the default handling.
            if (url.startsWith("weixin") || url.startsWith("alipays")) {

                if (url.startsWith("weixin")) {
                    payChannel = "weixin";
                } else if (url.startsWith("alipays")){
                    payChannel = "zhifubao";
                }else{
                    payChannel = "qianbao";
                }

                try {
                    openExternalUrl(url);
                } catch (Exception e) {
                    // When the launch throws, the installed package list is scanned for
                    // com.tencent.mm. The toast appears only for weixin URLs with that package
                    // absent, so an alipays failure here shows nothing.
                    List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
                    boolean WX_APP_INSTALLED = false;
                    if (packageInfos != null) {
                        for (int i = 0; i < packageInfos.size(); i++) {
                            if (packageInfos.get(i).packageName.equals("com.tencent.mm")) {
                                WX_APP_INSTALLED = true;
                            }
                        }
                        if ((payChannel.equals("weixin") && !WX_APP_INSTALLED)) {
                            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    }
    /**
     * onClose comes from the page's close or pay callback, onTitleReceived from each page title,
     * and onPayStarted from an alipays resource load.
     */
    public interface WebViewListener {
        void onClose();
        void onTitleReceived(String title);
        void onPayStarted();
    }

    public void setWebViewLoadUrl(String url) {
        this.loadUrl(url);
    }
    /**
     * Either argument may be null and is then skipped; closecurrnetwindow passes the dialog field.
     */
    public void dismissAndFinish(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (activity != null) {
            activity.finish();

        }

    }

    /**
     * startActivity throws ActivityNotFoundException when no app handles the scheme. The callers
     * catch it: onLoadResource shows a toast, and shouldOverrideUrlLoading checks for WeChat.
     */
    public final void openExternalUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
