/*
 * Click handler whose body holds only the instrumentation enter and exit calls, so a click on its
 * view changes nothing in the activity.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NoteResourceActivity$2 implements View.OnClickListener {
    final NoteResourceActivity activity;

    NoteResourceActivity$2(NoteResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);

        NBSActionInstrumentation.onClickEventExit();

    }
}
