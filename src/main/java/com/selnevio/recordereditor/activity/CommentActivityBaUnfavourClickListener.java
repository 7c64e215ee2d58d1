package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaUnfavourClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaUnfavourClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Switches the presenter to this category alone. Nothing is selected, submitted or
        // returned to the caller by this click.
        activity.presenter.loadByType(VoiceNoteItem.Type.UNFAVOUR);
        NBSActionInstrumentation.onClickEventExit();
    }
}
