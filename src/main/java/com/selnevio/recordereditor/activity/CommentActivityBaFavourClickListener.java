package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaFavourClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaFavourClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only changes which category the presenter shows. Selections and the activity result stay
        // untouched by this click.
        activity.presenter.loadByType(VoiceNoteItem.Type.FAVOUR);
        NBSActionInstrumentation.onClickEventExit();
    }
}
