/*
 * Opens the template picker from the comment screen as a screen that returns a result.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaOpenTemplateClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaOpenTemplateClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent(activity, CommentTemplateActivity.class);
        // Request code 3002 differs from the 3001 used for the word-management screen, so the
        // results of the two screens can be told apart.
        activity.startActivityForResult(intent, 3002);
        NBSActionInstrumentation.onClickEventExit();
    }
}
