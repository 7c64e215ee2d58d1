/*
 * Starts a location lookup on the location screen when the locate view is clicked.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GpsLocateClickListener implements View.OnClickListener {
    final GpsActivity activity;

    GpsLocateClickListener(GpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // All the work is left to the activity's locate method, and this listener does nothing
        // before or after it.
        activity.locate();
        NBSActionInstrumentation.onClickEventExit();
    }
}
