/*
 * Closes the comment screen when its close view is clicked, keeping the finish call between the
 * instrumentation enter and exit calls.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaCloseClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaCloseClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // This listener sets no result of its own before the screen finishes.
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
