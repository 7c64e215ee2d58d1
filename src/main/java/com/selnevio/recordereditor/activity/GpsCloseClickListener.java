/*
 * Closes the location screen without returning the text, coordinates or range.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GpsCloseClickListener implements View.OnClickListener {
    final GpsActivity activity;

    GpsCloseClickListener(GpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the confirm listener sets a result, and this path sets none.
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
