/*
 * Loads one address into a WebView with JavaScript on, under the title taken from the intent. The
 * address is passed through ServerSetting.resolve once and kept in url, the field the refresh
 * button's listener can load again.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.library.network.ServerSetting;
import com.selnevio.recordereditor.R;

/** Shows the file or page of extra "url" under extra "title"; refresh loads that url again. */
public class ViewSourceWebActivity extends Activity {
    WebView webView;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_source_web);
        ((TextView) findViewById(R.id.view_source_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.view_source_back).setOnClickListener(new ViewSourceWebActivity$1(this));
        findViewById(R.id.view_source_refresh).setOnClickListener(new ViewSourceWebActivity$2(this));
        url = ServerSetting.resolve(getIntent().getStringExtra("url"));
        webView = findViewById(R.id.view_source_web);
        // Scripts on the loaded page do not run unless this is enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
