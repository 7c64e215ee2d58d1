package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NetResourceActivity$18 implements View.OnClickListener {
    final NetResourceActivity this$0;

    NetResourceActivity$18(NetResourceActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        this.this$0.hideAllTabs();
        this.this$0.otherTab.setVisibility(0);
        this.this$0.page = 1;
        // Same as the other type tabs with filter "other". Loading goes through loadByType, and
        // the search bar is hidden.
        this.this$0.searchType = "other";
        this.this$0.loadByType(true);
        this.this$0.findViewById(R.id.ll_search)
                .setVisibility(8);
        NBSActionInstrumentation.onClickEventExit();
    }
}
