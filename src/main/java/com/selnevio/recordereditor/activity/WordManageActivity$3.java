/*
 * Click listener tied to one word. It keeps the string it was built with and passes it to the
 * activity's handleClick, so each listener built with a different string reports its own word.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class WordManageActivity$3 implements View.OnClickListener {
   final WordManageActivity activity;
   final String text;

   WordManageActivity$3(WordManageActivity activity, String text) {
      this.activity = activity;
      this.text = text;
   }

   @Override
   public void onClick(View view) {
      NBSActionInstrumentation.onClickEventEnter(view, this);
      this.activity.handleClick(this.text);
      NBSActionInstrumentation.onClickEventExit();
   }
}
