/*
 * Click handler that ends the history activity and reports RESULT_OK to the caller that started it
 * for a result.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class HistoryManagementActivity$2 implements View.OnClickListener {
    final HistoryManagementActivity activity;

    HistoryManagementActivity$2(HistoryManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The result is sent with a code only and no data intent.
        this.activity.setResult(Activity.RESULT_OK);
        // setResult has to come before finish, since a result set after finishing is not delivered
        // to the caller.
        this.activity.finish();

        NBSActionInstrumentation.onClickEventExit();
    }
}
