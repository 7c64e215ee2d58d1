/*
 * Handles certificate errors in the help web view by stopping the load.
 */
package com.selnevio.recordereditor.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
class HelperWebviewSslClient extends NBSWebViewClient {
    final HelperWebview activity;

    HelperWebviewSslClient(HelperWebview activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request, whatever its kind, so the load does not go on.
        handler.cancel();
    }
}
