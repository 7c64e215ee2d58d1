/*
 * Either leaves or searches again, depending on whether the action button's label equals the
 * research string. On a match it just finishes. Otherwise it starts SearchActivity with the
 * current searchKeyword under "searchkeyword".
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 重新搜索：关闭当前页面，或带上关键字打开搜索页面
 */
@NBSInstrumented
class NoteListActivity$19 implements View.OnClickListener {
    final NoteListActivity activity;

    NoteListActivity$19(NoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The label acts as a mode flag, so changing either string resource changes which branch
        // runs.
        if (this.activity.actionButton.getText().equals(this.activity.getString(R.string.fast_note_research))
        ) {
            this.activity.finish();
        } else {
            Intent intent = new Intent(this.activity, SearchActivity.class);
            intent.putExtra("searchkeyword", this.activity.searchKeyword);
            this.activity.startActivity(intent);
            // The list closes behind the new search only when its title reads as a search result.
            // Otherwise it stays on the back stack under SearchActivity.
            if (((TextView) this.activity.findViewById(R.id.top_title)).getText()
                    .equals(this.activity.getString(R.string.fast_note_search_result))) {
                this.activity.finish();
            }
        }

        NBSActionInstrumentation.onClickEventExit();
    }
}
