/*
 * Closes the help web page screen when its close view is clicked, keeping the call between the
 * instrumentation enter and exit calls.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class HelperWebviewCloseClickListener implements View.OnClickListener {
    final HelperWebview activity;

    HelperWebviewCloseClickListener(HelperWebview activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // No result is set before the screen finishes.
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
