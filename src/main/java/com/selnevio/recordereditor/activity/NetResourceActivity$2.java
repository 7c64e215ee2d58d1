/*
 * Editor-action listener for the resource search field that works on the owning activity's state.
 * searchEdit supplies the keyword and loadSearchResults(true) fetches the results. The searching
 * flag and the visibility of defaultLayout and searchResultLayout then record that results are on
 * screen. Both branches of the search action return true, which marks the key press as consumed.
 */
package com.selnevio.recordereditor.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
        // Other actions return false so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Because of trim(), input made only of spaces counts as empty. For example, "   "
            // sets the hint and returns without loading anything.
            if (TextUtils.isEmpty(this.activity.searchEdit.getText().toString().trim())) {
                this.activity.searchEdit
                        .setHint(this.activity.getString(R.string.comment_enter_keywords));
                return true;
            } else {
                ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The keyboard is hidden first, then results load and the default layout is swapped
                // for the result layout.
                this.activity.loadSearchResults(true);
                // searching is set only after loadSearchResults returns, so anything run
                // synchronously inside that call still sees the previous value.
                this.activity.searching = true;
                this.activity.defaultLayout.setVisibility(View.GONE);
                this.activity.searchResultLayout.setVisibility(View.VISIBLE);
                return true;
            }
        } else {
            return false;
        }
    }
}
