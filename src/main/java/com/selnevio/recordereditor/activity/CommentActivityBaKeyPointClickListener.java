package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentActivityBaKeyPointClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaKeyPointClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only switches the category the presenter loads. This click adds nothing to the selection
        // and returns nothing to the caller.
        activity.presenter.loadByType(VoiceNoteItem.Type.KEYPOINT);
        NBSActionInstrumentation.onClickEventExit();
    }
}
