/*
 * Keeps the note editor's toolbar layout in step with the soft keyboard and records the keyboard's
 * state in the activity's keyboardVisible flag. When the keyboard shows, the tool view is redrawn
 * for the keyboard state, the toolbar is revealed and focus returns to the content view.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.utils.KeyboardHelper;

/**
 * 软键盘监听回调
 */
class NewNoteActivity$1 implements KeyboardHelper.KeyboardListener {
    final NewNoteActivity activity;

    @Override
    public void onKeyboardShow(int height) {
        this.activity.drawToolView(null, INoteDetailView.DrawType.SHOW_SOFT_KEYBOARD);
        this.activity.toolbarLayout.setVisibility(View.VISIBLE);
        this.activity.keyboardVisible = true;
        // Focus is requested after the toolbar is made visible, so the content view keeps input
        // focus while the keyboard is open.
        this.activity.contentView.requestFocus();
    }

    @Override
    public void onKeyboardHide(int height) {
        // The flag is cleared before the toolbar decision. The height argument is not read by
        // either callback.
        this.activity.keyboardVisible = false;
        // While the font panel is showing, the toolbar stays VISIBLE after the keyboard closes.
        // Otherwise it becomes INVISIBLE and keeps its space.
        if (this.activity.findViewById(R.id.font_pan).getVisibility() == View.GONE) {
            this.activity.toolbarLayout.setVisibility(View.INVISIBLE);
        } else {
            this.activity.toolbarLayout.setVisibility(View.VISIBLE);
        }

    }

    NewNoteActivity$1(NewNoteActivity activity) {
        this.activity = activity;
    }
}
