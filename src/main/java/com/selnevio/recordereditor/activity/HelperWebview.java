package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elnoren.library.network.ServerSetting;
import com.selnevio.recordereditor.R;

/** A help page: shows the web page of extra "url" (title: extra "title") with a load progress bar. */
public class HelperWebview extends Activity {
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_webview);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        progressBar = findViewById(R.id.helper_progress);
        findViewById(R.id.helper_close).setOnClickListener(new HelperWebviewCloseClickListener(this));
        WebView webView = findViewById(R.id.helper_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new HelperWebviewChromeClient(this));
        // HelperWebviewSslClient only cancels on certificate errors, as every WebViewClient does, and a
        // WebView keeps one client: the one that keeps links in this view is set.
        webView.setWebViewClient(new HelperWebviewUrlClient(this));
        webView.loadUrl(ServerSetting.resolve(getIntent().getStringExtra("url")));
    }
}
