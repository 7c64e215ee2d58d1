/*
 * Keeps every link followed on the help page inside the same web view.
 */
package com.selnevio.recordereditor.activity;

import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
class HelperWebviewUrlClient extends NBSWebViewClient {
    final HelperWebview activity;

    HelperWebviewUrlClient(HelperWebview activity) {
        this.activity = activity;
    }

    /**
     * Every URL, whatever its scheme, is loaded into this view. Returning true tells the view that
     * the link has been handled here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //使用WebView加载显示url
        view.loadUrl(url);
        //返回true
        return true;
    }
}
