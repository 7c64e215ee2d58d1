/*
 * Toggles every tag in the activity's tag layout at once. The select-all view's current label
 * decides the direction. Selecting all switches that label to the cancel string and gives the
 * remove button the red background. Deselecting restores the select-all label and the grey
 * background. Label and background are set inside the per-tag loop, so with zero tags nothing
 * visible changes.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 全选 / 取消全选
 */
@NBSInstrumented
class HistoryManagementActivity$1 implements View.OnClickListener {
    final HistoryManagementActivity activity;

    HistoryManagementActivity$1(HistoryManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The label text doubles as the state flag: while it still reads the select-all string,
        // the tags are treated as not all selected.
        if(this.activity.selectAllView.getText()
                .equals(this.activity.getString(R.string.search_all_select))) {
            for(int i = 0; i < this.activity.tagLayout.getTags().size(); ++i) {
                this.activity.tagLayout.selectTag(i);
                this.activity.selectAllView.setText(this.activity.getString(R.string.search_all_select_cancel));
                this.activity.findViewById(R.id.remove_btn)
                        .setBackground(this.activity.getResources()
                                .getDrawable(R.drawable.circle_red_corner));
            }
        } else {
            for(int i = 0; i < this.activity.tagLayout.getTags().size(); ++i) {
                this.activity.tagLayout.deselectTag(i);
                this.activity.selectAllView.setText(this.activity.getString(R.string.search_all_select));
                this.activity.findViewById(R.id.remove_btn)
                        .setBackground(this.activity.getResources()
                                .getDrawable(R.drawable.circle_grey_corner));
            }
        }

        NBSActionInstrumentation.onClickEventExit();

    }
}
