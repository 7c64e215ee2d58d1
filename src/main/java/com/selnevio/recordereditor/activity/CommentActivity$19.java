/*
 * Click handler that opens WordManageActivity with startActivityForResult, so its answer comes
 * back to CommentActivity.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivity$19 implements View.OnClickListener {
    final CommentActivity commentActivity;

    CommentActivity$19(CommentActivity commentActivity) {
        this.commentActivity = commentActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Request code 3001 identifies this launch when the result is delivered to the owning
        // activity.
        this.commentActivity.startActivityForResult(new Intent(this.commentActivity, WordManageActivity.class), 3001);
        NBSActionInstrumentation.onClickEventExit();
    }
}
