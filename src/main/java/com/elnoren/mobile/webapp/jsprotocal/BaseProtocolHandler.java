package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fanzhou.ui.WebClient;

/**
 * A JS protocol handler of one page. The dispatcher builds it once per page and calls
 * {@link #handle(String)} on the main thread; replies go to the page as
 * {@code jsBridge.trigger('<callback>', <json>)}.
 */
public abstract class BaseProtocolHandler {
    protected Activity activity;
    private final WebClient webClient;
    private String callbackName;

    public BaseProtocolHandler(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    /** The page's request; never null ("" when the page sent none). */
    public abstract void handle(String params);

    public WebClient getWebClient() {
        return webClient;
    }

    public Context getContext() {
        return activity;
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) activity;
    }

    /** The fragment showing the page, when the page lives in one. */
    public Fragment getFragment() {
        return webClient instanceof Fragment ? (Fragment) webClient : null;
    }

    /** The page's callback of the current request. */
    public String getCallbackName() {
        return callbackName;
    }

    void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public void callJs(String function, String json) {
        sendTo(webClient, function, json);
    }

    public void sendResult(String json) {
        sendResult(webClient, json);
    }

    public void sendResult(WebClient client, String json) {
        sendTo(client, callbackName, json);
    }

    /** Sends data to the page's callback; null arrives as null. */
    public void sendResponse(String data) {
        callJs(callbackName, data == null ? "null" : data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void sendTo(WebClient client, String function, String json) {
        client.evaluateJs(String.format("jsBridge.trigger('%s', %s)", function, json));
    }
}
