/*
 * Closes the template picker without storing or returning a template.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentTemplateCloseClickListener implements View.OnClickListener {
    final CommentTemplateActivity activity;

    CommentTemplateCloseClickListener(CommentTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Unlike the confirm listener, this listener writes nothing to the note store.
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
