/*
 * Click handler that passes the click to the activity's removeSelected, wrapped between the click
 * instrumentation's enter and exit hooks.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class HistoryManagementActivity$3 implements View.OnClickListener {
    final HistoryManagementActivity activity;

    HistoryManagementActivity$3(HistoryManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // Which tags count as selected, and what removal does with them, is decided inside
        // removeSelected.
        this.activity.removeSelected();

        NBSActionInstrumentation.onClickEventExit();
    }
}
