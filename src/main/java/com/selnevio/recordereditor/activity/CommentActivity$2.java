/*
 * Submit handler for tags and free text. It shows the loading dialog and gathers each selected tag
 * text, plus the typed input when it is non-empty. It stores the count in pendingCommentCount,
 * then adds each text to commentList under the current nickname and calls submitComment for it.
 * With nothing to send, it finishes at once instead, returning commentList in export mode.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.selnevio.recordereditor.entity.ElnorenPair;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
class CommentActivity$2 implements View.OnClickListener {
    final CommentActivity commentActivity;

    CommentActivity$2(CommentActivity commentActivity) {
        this.commentActivity = commentActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        this.commentActivity.loadingDialog.show();
        String input = this.commentActivity.commentInput.getText().toString();
        List<String> tagList = this.commentActivity.tagLayout.getSelectedTagViewText();
        if (!TextUtils.isEmpty(input)) {
            // Typed text goes last, after the selected tags, and an empty field adds nothing.
            tagList.add(input);
        }
        // Example: two selected tags plus "ok" typed give a count of 3 and three submitComment
        // calls.
        this.commentActivity.pendingCommentCount = tagList.size();
        if (this.commentActivity.pendingCommentCount != 0) {
            for (String txt : tagList) {
                this.commentActivity.commentList.add(new ElnorenPair(this.commentActivity.nickname, txt));
                this.commentActivity.submitComment(txt);
            }
        } else {
            if (!(this.commentActivity.commentList == null || this.commentActivity.commentList.size() <= 0 || !this.commentActivity.exportMode)) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList) this.commentActivity.commentList);
                this.commentActivity.setResult(Activity.RESULT_OK, intent);
            }
            // On this path the dialog is dismissed before finishing; on the submit path above,
            // this handler leaves it showing.
            this.commentActivity.loadingDialog.dismiss();
            this.commentActivity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
