/*
 * Shows page load progress on the help page's progress bar and shows script alerts as short
 * toasts.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

class HelperWebviewChromeClient extends WebChromeClient {
    final HelperWebview activity;

    HelperWebviewChromeClient(HelperWebview activity) {
        this.activity = activity;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // At 100 the bar is hidden, and any lower value shows it again, so a new page load brings
        // the bar back.
        if ( newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
            activity.progressBar.setProgress(newProgress);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The toast is shown first, and then the base handler supplies the return value, so the
        // alert is still handled the default way.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return super.onJsAlert(view, url, message, result);
    }
}
