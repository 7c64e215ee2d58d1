/*
 * Close handler: in export mode with at least one collected comment, it returns commentList to the
 * caller as a parcelable list under EXPORT_COMMENT_LIST with RESULT_OK, and in every case it then
 * finishes the activity.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
class CommentActivity$12 implements View.OnClickListener {
    final CommentActivity commentActivity;

    CommentActivity$12(CommentActivity commentActivity) {
        this.commentActivity = commentActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // A null or empty list, or exportMode being off, skips setResult, so no result or extras
        // are set by this handler.
        if (!(this.commentActivity.commentList == null || this.commentActivity.commentList.size() <= 0 || !this.commentActivity.exportMode)) {
            Intent intent = new Intent();
            // The cast requires commentList to be an ArrayList at runtime.
            intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList) this.commentActivity.commentList);
            this.commentActivity.setResult(Activity.RESULT_OK, intent);
        }
        this.commentActivity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
