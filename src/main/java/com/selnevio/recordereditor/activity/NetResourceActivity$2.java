package com.selnevio.recordereditor.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selnevio.recordereditor.R;

/**
 * 软键盘搜索键：关键字为空时提示，否则收起键盘并显示搜索结果
 */
class NetResourceActivity$2 implements TextView.OnEditorActionListener {
    final NetResourceActivity activity;

    NetResourceActivity$2(NetResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 3 is EditorInfo.IME_ACTION_SEARCH. Other actions return false so the default handling
        // still runs.
        if (actionId == 3) {
            // A blank or whitespace-only keyword only sets the hint and consumes the action; no
            // search starts.
            if (TextUtils.isEmpty(this.activity.searchEdit.getText().toString().trim())) {
                this.activity.searchEdit
                        .setHint(this.activity.getString(R.string.comment_enter_keywords));
                return true;
            } else {
                ((InputMethodManager) this.activity.getSystemService("input_method"))
                        .hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 2);
                // The keyboard is hidden first (flag 2 is HIDE_NOT_ALWAYS), then results load and
                // the default layout is swapped for the result layout.
                this.activity.loadSearchResults(true);
                this.activity.searching = true;
                this.activity.defaultLayout.setVisibility(8);
                this.activity.searchResultLayout.setVisibility(0);
                return true;
            }
        } else {
            return false;
        }
    }
}
