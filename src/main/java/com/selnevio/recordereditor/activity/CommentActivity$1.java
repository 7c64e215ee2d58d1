/*
 * Click handler that wraps the current text of commentInput in a new PhraseBean and hands it to
 * addPhrase together with the activity's phraseModel.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.entity.PhraseBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivity$1 implements View.OnClickListener {
    final CommentActivity commentActivity;

    CommentActivity$1(CommentActivity commentActivity) {
        this.commentActivity = commentActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The text is read at click time and is not checked here, so an empty field still produces
        // a PhraseBean.
        this.commentActivity.addPhrase(this.commentActivity.phraseModel, new PhraseBean(this.commentActivity.commentInput.getText().toString()));
        NBSActionInstrumentation.onClickEventExit();
    }
}
