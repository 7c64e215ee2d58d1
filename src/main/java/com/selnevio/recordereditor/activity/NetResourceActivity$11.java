/*
 * Click handler that only finishes NetResourceActivity and sets no result of its own.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$11 implements View.OnClickListener {
    final NetResourceActivity activity;

    NetResourceActivity$11(NetResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        this.activity.finish();

        NBSActionInstrumentation.onClickEventExit();
    }
}
