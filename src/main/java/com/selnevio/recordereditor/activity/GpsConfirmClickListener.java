/*
 * Returns the chosen location to the caller and closes the screen.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GpsConfirmClickListener implements View.OnClickListener {
    final GpsActivity activity;

    GpsConfirmClickListener(GpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent();
        // Four extras are sent: the shown text, the coordinate value, the city name (which may be
        // null after clearing) and the selected range.
        intent.putExtra("showValue", activity.gpsInfoText.getText().toString());
        intent.putExtra("gps", activity.gpsValue);
        intent.putExtra("cityName", activity.cityName);
        // The picker's current index must lie within the range list, or get throws.
        intent.putExtra("range", activity.rangeList.get(activity.rangePicker.getCurIndex()));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
