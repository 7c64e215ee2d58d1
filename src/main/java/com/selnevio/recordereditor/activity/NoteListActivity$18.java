/*
 * Ends the note list with result code 101 after broadcasting RecorderService.finishRecorderAction
 * as an intent that carries only the action and no extras.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.view.View;

import com.selnevio.recordereditor.service.RecorderService;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 发送广播通知录音服务，然后关闭当前页面
 */
@NBSInstrumented
class NoteListActivity$18 implements View.OnClickListener {
    final NoteListActivity activity;

    NoteListActivity$18(NoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        Intent intent = new Intent();
        intent.setAction(RecorderService.finishRecorderAction);
        // The broadcast is sent before setResult and finish. The custom code 101 differs from
        // RESULT_OK, so the caller has to test for 101 itself.
        this.activity.sendBroadcast(intent);
        this.activity.setResult(101);
        this.activity.finish();

        NBSActionInstrumentation.onClickEventExit();
    }
}
