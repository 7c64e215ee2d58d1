/*
 * Builds one WebView page from the WebViewerParams in its arguments and loads its URL after
 * ServerSetting resolves it. When the params ask for it, the page also gets a JsProtocolDispatcher
 * that uses this fragment as its WebClient. Handler replies come back through evaluateJs. Activity
 * results the host passes down go on to the dispatcher.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.library.network.ServerSetting;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.JsProtocolDispatcher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.SimpleAccountListener;
import com.fanzhou.ui.WebClient;

/**
 * The page of the web viewer. With useClientTool 1 the page gets the JS bridge. A login made
 * while the page shows (e.g. on a bind or login page started for a result) answers RESULT_OK.
 */
public class WebAppViewerFragment extends Fragment implements WebClient {
    private WebView webView;
    /**
     * Null unless useClientTool is 1; onActivityResult checks for this.
     */
    private JsProtocolDispatcher dispatcher;

    /**
     * The params travel in the arguments bundle, which onCreateView reads back without a null
     * check, so they must always be set.
     */
    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        Bundle args = new Bundle();
        args.putSerializable("webViewerParams", params);
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.get().addAccountListener(this, new SimpleAccountListener() {
            @Override
            public void onLoginSuccess() {
                getActivity().setResult(Activity.RESULT_OK);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewerParams params = (WebViewerParams) getArguments().getSerializable("webViewerParams");
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // One flag, isScalability, turns on both zoom support and the built-in zoom controls.
        webView.getSettings().setSupportZoom(params.isScalability());
        webView.getSettings().setBuiltInZoomControls(params.isScalability());
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Only the value 1 adds the bridge; the activity's default of 0, or any other value,
        // leaves the page without it.
        if (params.getUseClientTool() == 1) {
            dispatcher = new JsProtocolDispatcher(getActivity(), this);
            webView.addJavascriptInterface(dispatcher, JsProtocolDispatcher.NAME);
        }
        webView.loadUrl(ServerSetting.resolve(params.getUrl()));
        return webView;
    }

    @Override
    public void evaluateJs(String script) {
        // evaluateJavascript must run on the main thread, which is where the dispatcher posts each
        // call; the script's result is dropped.
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without the bridge there are no handlers to tell.
        if (dispatcher != null) {
            dispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }
}
