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
        // The presenter makes an item of this type and the screen returns it to the editor (nothing in
        // view mode). The current selection is not sent with it.
        activity.presenter.loadByType(VoiceNoteItem.Type.DOUBT);
        NBSActionInstrumentation.onClickEventExit();
    }
}
