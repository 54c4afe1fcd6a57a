/*
 * Dialog whose only content is an LSWebView loading the given URL. The view keeps a reference to
 * this dialog, and the listener installed here dismisses the dialog on close while ignoring title
 * and payment-start events.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.fenterex.h5.utils.announcement.LSWebView;

/**
 * 承载 LSWebView 的对话框
 */
public class WebDialog extends Dialog {

    public WebDialog(Context context, String url) {
        super(context);
        LSWebView webView = new LSWebView(context, null);
        webView.dialog = this;
        webView.setViewVisibilty(new LSWebView.WebViewListener() {
            @Override
            public void onClose() {
                dismiss();
            }

            @Override
            public void onTitleReceived(String title) {
            }

            @Override
            public void onPayStarted() {
            }
        });
        setContentView(webView);
        webView.setWebViewLoadUrl(url);
    }
}
