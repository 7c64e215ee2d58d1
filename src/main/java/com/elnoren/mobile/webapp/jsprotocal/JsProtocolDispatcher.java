package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JS bridge of one page (added to the WebView as {@link #NAME}): the page calls
 * {@code NativeBridge.call(protocol, json, callback)}; the handler of that protocol, built once for
 * the page, handles it on the main thread. The reply goes to {@code callback} (or, when the page
 * names none, to the protocol's name).
 */
public class JsProtocolDispatcher {
    public static final String NAME = "NativeBridge";

    /** The protocol handlers, keyed by their {@link JsProtocol}. */
    static final List<Class<? extends BaseProtocolHandler>> HANDLERS = Arrays.<Class<? extends BaseProtocolHandler>>asList(
            LoginStatusBridge.class,
            LoginBridge.class,
            GetUserInfoHandler.class,
            BindXuehaoHandler.class,
            ChangeCodeHandler.class,
            LocalBookmarkBridge.class,
            AppSubscriptionStatusHandler.class,
            ResourceUpdateHandler.class,
            OpenUserInfoHandler.class,
            OpenUserCollectionBridge.class,
            OpenUserFocusBridge.class,
            OpenUserFocusOnBridge.class,
            OpenUserGroupsBridge.class,
            OpenUserReadTimeBridge.class,
            OpenUserShareNotesBridge.class,
            OpenUserSubResBridge.class);

    private final Activity activity;
    private final WebClient webClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BaseProtocolHandler> handlers = new HashMap<>();

    public JsProtocolDispatcher(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    @JavascriptInterface
    public void call(final String protocol, final String json, final String callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(protocol, json == null ? "" : json, callback == null || callback.isEmpty() ? protocol : callback);
            }
        });
    }

    private void dispatch(String protocol, String json, String callback) {
        BaseProtocolHandler handler = handlers.get(protocol);
        if (handler == null) {
            for (Class<? extends BaseProtocolHandler> type : HANDLERS) {
                JsProtocol annotation = type.getAnnotation(JsProtocol.class);
                String name = annotation.name().isEmpty() ? annotation.value() : annotation.name();
                if (name.equals(protocol)) {
                    try {
                        handler = type.getConstructor(Activity.class, WebClient.class).newInstance(activity, webClient);
                    } catch (Exception e) {
                        throw new IllegalStateException(type.getName(), e);
                    }
                    handlers.put(protocol, handler);
                }
            }
        }
        if (handler != null) {
            handler.setCallbackName(callback);
            handler.handle(json);
        }
    }

    /** Hands a result of an activity the page's handlers started to each of them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseProtocolHandler handler : new ArrayList<>(handlers.values())) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
