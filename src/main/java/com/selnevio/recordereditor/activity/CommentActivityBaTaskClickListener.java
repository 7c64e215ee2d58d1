package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaTaskClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaTaskClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Asks the presenter for this category only. No selection is made and no result reaches
        // the caller from this click.
        activity.presenter.loadByType(VoiceNoteItem.Type.TASK);
        NBSActionInstrumentation.onClickEventExit();
    }
}
