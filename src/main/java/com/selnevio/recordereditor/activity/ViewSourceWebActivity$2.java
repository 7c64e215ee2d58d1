/*
 * Click listener that reloads the activity's web view from the activity's url field.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ViewSourceWebActivity$2 implements View.OnClickListener {
   final ViewSourceWebActivity activity;

   ViewSourceWebActivity$2(ViewSourceWebActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      NBSActionInstrumentation.onClickEventEnter(view, this);
      // The url is read when the click happens, so a url changed after this listener was created
      // is the one loaded.
      this.activity.webView.loadUrl(this.activity.url);
      NBSActionInstrumentation.onClickEventExit();
   }
}
