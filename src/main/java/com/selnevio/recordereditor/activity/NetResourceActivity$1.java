/*
 * Moves the resource browser one folder level up. It pops the top entry of the activity's folder
 * stack, makes the new top the current folder and reloads the listing.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 返回上一级目录并重新加载
 */
@NBSInstrumented
class NetResourceActivity$1 implements View.OnClickListener {
    final NetResourceActivity activity;

    NetResourceActivity$1(NetResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The size guard makes a click with an empty stack harmless, because the stack simply
        // stays empty.
        if (this.activity.folderStack.size() > 0) {
            this.activity.folderStack.remove(this.activity.folderStack.size() - 1);
        }

        if (this.activity.folderStack.size() > 0) {
            this.activity.currentFolder = this.activity.folderStack
                    .get(this.activity.folderStack.size() - 1);
        } else {
            // Once the stack is emptied, the current folder becomes the empty string. For example,
            // stack [A, B] becomes [A] with current folder A, and [A] becomes [] with an empty
            // current folder.
            this.activity.currentFolder = "";
        }

        // Paging is reset to 1 before loadFolder(true), so the new folder is fetched from its
        // first page.
        this.activity.page = 1;
        this.activity.loadFolder(true);

        NBSActionInstrumentation.onClickEventExit();
    }
}
