package com.selnevio.recordereditor.callback;

/**
 * The countdown's end under the name the drawing board uses; CountdownHelper calls it as
 * {@link com.selnevio.recordereditor.listener.CountdownFinishListener#onFinished()}.
 */
public interface CountdownFinishListener extends com.selnevio.recordereditor.listener.CountdownFinishListener {
    void onCountdownFinish();

    default void onFinished() {
        onCountdownFinish();
    }
}
