package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaDoubtClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaDoubtClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Loads this category through the presenter only. The current selection and the result
        // sent back are left unchanged here.
        activity.presenter.loadByType(VoiceNoteItem.Type.DOUBT);
        NBSActionInstrumentation.onClickEventExit();
    }
}
