/*
 * Opens the word-management screen from the comment screen as a screen that returns a result.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaOpenWordsClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaOpenWordsClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent(activity, WordManageActivity.class);
        // Request code 3001 keeps this result apart from the template picker's 3002. Any code that
        // handles this screen's result must test for the same number.
        activity.startActivityForResult(intent,3001);
        NBSActionInstrumentation.onClickEventExit();
    }
}
