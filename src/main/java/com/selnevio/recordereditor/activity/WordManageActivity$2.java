/*
 * Click handler for a select-all toggle whose label also holds its state. It marks every phrase
 * selected or deselected, refreshes the adapter once, then swaps the label and the mark's
 * background.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class WordManageActivity$2 implements View.OnClickListener {
   final WordManageActivity activity;

   WordManageActivity$2(WordManageActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      NBSActionInstrumentation.onClickEventEnter(view, this);
      String text = this.activity.selectAllView.getText().toString();
      int index = 0;
      // The label is compared case-insensitively with the two string resources. A label that
      // matches neither leaves every phrase and the view unchanged.
      if(text.equalsIgnoreCase(this.activity.getString(R.string.search_all_select))) {
         while(true) {
            // The exit check runs before each index. An empty phrase list therefore still
            // refreshes the adapter and flips the label to the cancel text with the red mark.
            if(index >= this.activity.phrases.size()) {
               this.activity.adapter.notifyDataSetChanged();
               this.activity.selectAllView.setText(this.activity.getString(R.string.search_all_select_cancel));
               this.activity.selectAllMark.setBackground(this.activity.getResources().getDrawable(R.drawable.circle_red_corner));
               break;
            }

            this.activity.phrases.get(index).setSelected(true);
            ++index;
         }
      } else if(text.equalsIgnoreCase(this.activity.getString(R.string.search_all_select_cancel))) {
         for(index = 0; index < this.activity.phrases.size(); ++index) {
            this.activity.phrases.get(index).setSelected(false);
         }

         // The adapter is notified after the loop, so the list redraws once with all of the new
         // selection flags.
         this.activity.adapter.notifyDataSetChanged();
         this.activity.selectAllView.setText(this.activity.getString(R.string.search_all_select));
         this.activity.selectAllMark.setBackground(this.activity.getResources().getDrawable(R.drawable.circle_grey_corner));
      }

      NBSActionInstrumentation.onClickEventExit();
   }
}
