/*
 * Closes the folder detail screen on click, without checking how deep the current folder is.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class FolderDetailCloseClickListener implements View.OnClickListener {
    final FolderDetailActivity activity;

    FolderDetailCloseClickListener(FolderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The path stack is not popped first, so a click here leaves the screen even from inside a
        // subfolder.
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
