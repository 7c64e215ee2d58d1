/*
 * Click handler that only finishes NoteResourceActivity. It sets no result and runs between the
 * click instrumentation's enter and exit calls.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NoteResourceActivity$1 implements View.OnClickListener {
    final NoteResourceActivity activity;

    NoteResourceActivity$1(NoteResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        this.activity.finish();

        NBSActionInstrumentation.onClickEventExit();
    }
}
