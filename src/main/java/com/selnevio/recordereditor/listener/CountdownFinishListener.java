/*
 * A single no-argument callback that a countdown calls when it finishes.
 */
package com.selnevio.recordereditor.listener;

/**
 * 倒计时结束的回调。
 */
public interface CountdownFinishListener {
    void onFinished();
}
