package com.fanzhou.ui;

/** The page a JS protocol handler answers: runs a script in it. */
public interface WebClient {
    void evaluateJs(String script);
}
