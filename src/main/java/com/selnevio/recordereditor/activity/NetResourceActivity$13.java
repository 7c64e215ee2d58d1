/*
 * Switches the resource browser to the all tab. Every tab view is hidden, only the all tab's view
 * is shown, and the listing restarts.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$13 implements View.OnClickListener {
    final NetResourceActivity activity;

    NetResourceActivity$13(NetResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // hideAllTabs runs first so that, after the next line, the all tab's view is the only one
        // visible.
        this.activity.hideAllTabs();
        this.activity.allTab.setVisibility(View.VISIBLE);
        // Page resets to 1 before loading, so the folder listing starts over instead of continuing
        // another tab's paging.
        this.activity.page = 1;
        // The all tab clears the type filter, browses by folder through loadFolder, and alone
        // shows the search bar.
        this.activity.searchType = "";
        this.activity.loadFolder(true);
        this.activity.findViewById(R.id.ll_search)
                .setVisibility(View.VISIBLE);

        NBSActionInstrumentation.onClickEventExit();
    }
}
