/*
 * Hands the text typed on the comment screen to the presenter as a new phrase.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaSubmitClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaSubmitClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The text is passed as it stands, empty or not. This listener neither trims the text nor
        // clears the field afterwards.
        activity.presenter.addPhrase(activity.inputEdit.getText().toString());
        NBSActionInstrumentation.onClickEventExit();
    }
}
