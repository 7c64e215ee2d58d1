/*
 * Step button, code 2. With exportMode set, it records the localized step text as a comment by the
 * current nickname, shows the new count and marks type 2, then returns and leaves the screen open.
 * Otherwise it sends a type-2 comment when allowed and finishes with RESULT_OK, returning one
 * UNFAVOUR VoiceNoteItem as JSON.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
class CommentActivity$16 implements View.OnClickListener {
    final CommentActivity commentActivity;

    CommentActivity$16(CommentActivity commentActivity) {
        this.commentActivity = commentActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (this.commentActivity.exportMode) {
            this.commentActivity.commentList.add(new ElnorenPair(this.commentActivity.nickname, this.commentActivity.getString(R.string.comment_step)));
            this.commentActivity.commentCountView.setText("" + this.commentActivity.commentList.size());
            this.commentActivity.markCommentType(2);
            // Exit is called before returning so the enter and exit instrumentation calls stay
            // balanced on this path.
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (this.commentActivity.shouldSendComment) {
            // The text is null here, so only the type code describes the comment.
            this.commentActivity.sendComment(null, 2);
        }
        // The extras come from the intent that started the activity, so the caller receives them
        // back with "1103" added or replaced.
        Intent intent = this.commentActivity.getIntent();
        Bundle extras = intent.getExtras();
        VoiceNoteItem item = new VoiceNoteItem();
        item.setFileType(VoiceNoteItem.Type.UNFAVOUR);
        List<VoiceNoteItem> tempList = new ArrayList();
        tempList.add(item);
        extras.putString("1103", JSON.toJSONString(tempList));
        intent.putExtras(extras);
        this.commentActivity.setResult(Activity.RESULT_OK, intent);
        this.commentActivity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
