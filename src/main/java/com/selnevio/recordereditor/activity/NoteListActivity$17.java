/*
 * Launches the recorder editor like the other recorder button does. With no double click and
 * RecorderService.inBackground false, it starts RecorderEditorActivity for result 2001. Otherwise
 * it shows the recording tip toast.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.DoubleClickGuard;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NoteListActivity$17 implements View.OnClickListener {
    final NoteListActivity activity;

    NoteListActivity$17(NoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        if (!DoubleClickGuard.isDoubleClick()) {
            if (RecorderService.inBackground) {
                Toast.makeText(this.activity, this.activity.getString(R.string.fast_note_recording_tip), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = new Intent(this.activity, RecorderEditorActivity.class);
                // Unlike the handler in NoteListActivity$16, no overridePendingTransition follows,
                // so the default activity animation is used.
                this.activity.startActivityForResult(intent, 2001);
            }
        }

        NBSActionInstrumentation.onClickEventExit();

    }
}
