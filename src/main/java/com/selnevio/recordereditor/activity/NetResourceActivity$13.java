package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$13 implements View.OnClickListener {
    final NetResourceActivity this$0;

    NetResourceActivity$13(NetResourceActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        this.this$0.hideAllTabs();
        this.this$0.allTab.setVisibility(0);
        this.this$0.page = 1;
        // The all tab clears the type filter, browses by folder through loadFolder, and alone
        // shows the search bar (0 is VISIBLE).
        this.this$0.searchType = "";
        this.this$0.loadFolder(true);
        this.this$0.findViewById(R.id.ll_search)
                .setVisibility(0);

        NBSActionInstrumentation.onClickEventExit();
    }
}
