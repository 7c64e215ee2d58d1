package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$14 implements View.OnClickListener {
    final NetResourceActivity activity;

    NetResourceActivity$14(NetResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        this.activity.hideAllTabs();
        this.activity.imageTab.setVisibility(View.VISIBLE);
        this.activity.page = 1;
        // Type tabs load by type instead of by folder and hide the search bar. Paging
        // restarts from the first page.
        this.activity.searchType = "image";
        this.activity.loadByType(true);
        this.activity.findViewById(R.id.ll_search)
                .setVisibility(View.GONE);

        NBSActionInstrumentation.onClickEventExit();
    }
}
