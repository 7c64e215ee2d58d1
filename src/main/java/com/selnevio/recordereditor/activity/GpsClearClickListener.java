/*
 * Clears the location text field and forgets the remembered city name.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;
import android.widget.EditText;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GpsClearClickListener implements View.OnClickListener {
    final GpsActivity activity;

    GpsClearClickListener(GpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        ((EditText) activity.findViewById(R.id.gps_info)).setText("");
        // After this, a later confirm sends a null city name unless a city is chosen again.
        activity.cityName = null;
        NBSActionInstrumentation.onClickEventExit();
    }
}
