/*
 * Reloads the comments filtered by the keyword field whenever that field reports an editor action.
 */
package com.selnevio.recordereditor.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class CommentTemplateEditorActionListener implements TextView.OnEditorActionListener {
    final CommentTemplateActivity activity;

    CommentTemplateEditorActionListener(CommentTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // This runs for every action id, not only search. Returning false leaves the event
        // unhandled, so default handling still runs.
        activity.noteStore.loadComments(activity.keywordEdit.getText().toString());
        return false;
    }
}
