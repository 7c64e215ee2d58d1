/*
 * Opens the recorder editor for a result with request code 2001, using the left-push animations. A
 * click that DoubleClickGuard reports as a double click does nothing. While
 * RecorderService.inBackground is set, a short toast with the recording-notes tip is shown
 * instead.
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
class NoteListActivity$16 implements View.OnClickListener {
    final NoteListActivity activity;

    NoteListActivity$16(NoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // When isDoubleClick returns true, this click produces nothing beyond the instrumentation
        // calls.
        if (!DoubleClickGuard.isDoubleClick()) {
            if (RecorderService.inBackground) {
                Toast.makeText(this.activity, this.activity.getString(R.string.fast_note_recording_notes_tip), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = new Intent(this.activity, RecorderEditorActivity.class);
                // NoteListActivity$17 starts the same activity with the same 2001 request code, so
                // the result handling cannot tell the two launches apart by code.
                this.activity.startActivityForResult(intent, 2001);
                // Called right after startActivityForResult so that these animations apply to this
                // transition.
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }

        NBSActionInstrumentation.onClickEventExit();

    }
}
