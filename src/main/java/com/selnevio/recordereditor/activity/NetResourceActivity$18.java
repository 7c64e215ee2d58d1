/*
 * Switches the resource browser to the other tab. It hides every tab, shows otherTab, restarts
 * paging at 1, filters on the type "other" and loads through loadByType with the search bar gone.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$18 implements View.OnClickListener {
    final NetResourceActivity activity;

    NetResourceActivity$18(NetResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        this.activity.hideAllTabs();
        this.activity.otherTab.setVisibility(View.VISIBLE);
        this.activity.page = 1;
        // The type string is set before loadByType(true) runs, as on the image, doc, video and
        // audio tabs, so the activity holds "other" when that load starts.
        this.activity.searchType = "other";
        this.activity.loadByType(true);
        this.activity.findViewById(R.id.ll_search)
                .setVisibility(View.GONE);
        NBSActionInstrumentation.onClickEventExit();
    }
}
