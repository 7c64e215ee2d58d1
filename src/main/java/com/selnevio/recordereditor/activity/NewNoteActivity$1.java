package com.selnevio.recordereditor.activity;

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
        // Each time the keyboard opens, the toolbar is shown and the content field takes focus.
        this.activity.drawToolView(null, INoteDetailView.DrawType.SHOW_SOFT_KEYBOARD);
        this.activity.toolbarLayout.setVisibility(0);
        this.activity.keyboardVisible = true;
        this.activity.contentEditText.requestFocus();
    }

    @Override
    public void onKeyboardHide(int height) {
        this.activity.keyboardVisible = false;
        // While the font panel is showing, the toolbar stays VISIBLE after the keyboard closes.
        // Otherwise it becomes INVISIBLE (4) and keeps its space.
        if (this.activity.findViewById(R.id.font_pan).getVisibility() == 8) {
            this.activity.toolbarLayout.setVisibility(4);
        } else {
            this.activity.toolbarLayout.setVisibility(0);
        }

    }

    NewNoteActivity$1(NewNoteActivity activity) {
        this.activity = activity;
    }
}
