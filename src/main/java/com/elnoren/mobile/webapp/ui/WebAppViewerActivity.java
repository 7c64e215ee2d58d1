package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * The web viewer: shows the page of the extra "webViewerParams" (or of "url" + "useClientTool") in a
 * {@link WebAppViewerFragment}, titled by the params.
 */
public class WebAppViewerActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
        if (params == null) {
            params = new WebViewerParams();
            params.setUrl(getIntent().getStringExtra("url"));
            params.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
        }
        if (params.getTitle() != null) {
            setTitle(params.getTitle());
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WebAppViewerFragment.newInstance(params))
                    .commitNow();
        }
    }

    /** Results of what the page's handlers started with this activity go to the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
