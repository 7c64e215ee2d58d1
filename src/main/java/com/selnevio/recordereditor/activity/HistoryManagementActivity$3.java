package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class HistoryManagementActivity$3 implements View.OnClickListener {
    final HistoryManagementActivity this$0;

    HistoryManagementActivity$3(HistoryManagementActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // Removing the selected tags is left to the activity; this handler only forwards the
        // click.
        this.this$0.removeSelected();

        NBSActionInstrumentation.onClickEventExit();
    }
}
