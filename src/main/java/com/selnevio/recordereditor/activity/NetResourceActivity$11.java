package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$11 implements View.OnClickListener {
    final NetResourceActivity this$0;

    NetResourceActivity$11(NetResourceActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // Closes without setResult, so the caller receives the default result code.
        this.this$0.finish();

        NBSActionInstrumentation.onClickEventExit();
    }
}
