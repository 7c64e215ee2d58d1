/*
 * Click listener that closes its image viewer activity. The finish call sits between
 * instrumentation enter and exit calls, so the click is recorded around it.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ViewImageActivity$2 implements View.OnClickListener {
   final ViewImageActivity activity;

   ViewImageActivity$2(ViewImageActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      NBSActionInstrumentation.onClickEventEnter(view, this);
      this.activity.finish();
      NBSActionInstrumentation.onClickEventExit();
   }
}
