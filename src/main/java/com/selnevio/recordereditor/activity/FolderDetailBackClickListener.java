/*
 * Moves the folder view up one level by popping the path stack and reloading the folder that is
 * left on top.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class FolderDetailBackClickListener implements View.OnClickListener {
    final FolderDetailActivity activity;

    FolderDetailBackClickListener(FolderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Example: with stack [a, b], the pop leaves [a] and a is loaded. With [a] or an empty
        // stack, the root folder's id is used instead.
        if(activity.pathStack.size()>0)
            activity.pathStack.remove(activity.pathStack.size()-1);
        if(activity.pathStack.size()>0) {
            activity.resId = activity.pathStack.get(activity.pathStack.size() - 1);
        }else{
            activity.resId = activity.rootFolder.getResId();
        }
        // The load mode is set before reload is called, so reload sees the new value.
        activity.loadMode = 1;
        activity.reload(true);
        NBSActionInstrumentation.onClickEventExit();
    }
}
