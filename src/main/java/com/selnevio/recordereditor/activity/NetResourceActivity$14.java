package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$14 implements View.OnClickListener {
    final NetResourceActivity this$0;

    NetResourceActivity$14(NetResourceActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        this.this$0.hideAllTabs();
        this.this$0.imageTab.setVisibility(0);
        this.this$0.page = 1;
        // Type tabs load by type instead of by folder and hide the search bar (8 is GONE). Paging
        // restarts from the first page.
        this.this$0.searchType = "image";
        this.this$0.loadByType(true);
        this.this$0.findViewById(R.id.ll_search)
                .setVisibility(8);

        NBSActionInstrumentation.onClickEventExit();
    }
}
