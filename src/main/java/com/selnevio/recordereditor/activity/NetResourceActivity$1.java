package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 返回上一级目录并重新加载
 */
@NBSInstrumented
class NetResourceActivity$1 implements View.OnClickListener {
    final NetResourceActivity this$0;

    NetResourceActivity$1(NetResourceActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // Guarded pop: with an empty stack nothing is removed, so repeated back clicks never
        // throw.
        if (this.this$0.folderStack.size() > 0) {
            this.this$0.folderStack.remove(this.this$0.folderStack.size() - 1);
        }

        if (this.this$0.folderStack.size() > 0) {
            this.this$0.currentFolder = this.this$0.folderStack
                    .get(this.this$0.folderStack.size() - 1);
        } else {
            this.this$0.currentFolder = "";
        }

        // Paging restarts at 1 because the folder being shown has changed.
        this.this$0.page = 1;
        this.this$0.loadFolder(true);

        NBSActionInstrumentation.onClickEventExit();
    }
}
