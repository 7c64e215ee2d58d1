/*
 * Confirm handler for the phrase picker. It rejects input over 100 characters, input equal to an
 * existing phrase, and empty input when only one item is selected. In export mode, each selected
 * phrase and any non-empty typed text becomes a comment and is submitted, then the selection,
 * input and phrase flags are reset for reuse. Otherwise each selection is sent with type -1 when
 * allowed, and the activity finishes returning the note items built from phraseModel as JSON under
 * "1103".
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
class CommentActivity$3 implements View.OnClickListener {
    final CommentActivity commentActivity;

    CommentActivity$3(CommentActivity commentActivity) {
        this.commentActivity = commentActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        String content = this.commentActivity.inputItem.getContent();
        // A null content passes this length check; 100 characters are allowed, and 101 shows the
        // limit toast.
        if (content == null || content.length() <= 100) {
            for (int i = 0; i < this.commentActivity.phraseList.size(); i++) {
                // Every phrase is compared with the input; equals(null) is false, so null input
                // never matches, while "" would match a phrase whose content is empty.
                if (((PhraseBean) this.commentActivity.phraseList.get(i)).getContent().equals(content)) {
                    Toast.makeText(this.commentActivity, this.commentActivity.getString(R.string.comment_repeatable), Toast.LENGTH_SHORT).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }
            // Empty input is refused only when selectedItems holds a single entry; with other
            // phrases also selected, empty input is accepted and skipped below.
            if (TextUtils.isEmpty(content) && this.commentActivity.selectedItems.size() == 1) {
                Toast.makeText(this.commentActivity, this.commentActivity.getString(R.string.comment_is_not_null), Toast.LENGTH_SHORT).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            } else if (this.commentActivity.exportMode) {
                // Called with phraseModel before the selection is walked and cleared.
                this.commentActivity.buildNoteItems(this.commentActivity.phraseModel);
                for (int z = 0; z < this.commentActivity.selectedItems.size(); z++) {
                    if (this.commentActivity.selectedItems.get(z) instanceof PhraseBean) {
                        this.commentActivity.commentList.add(new ElnorenPair(this.commentActivity.nickname, ((PhraseBean) this.commentActivity.selectedItems.get(z)).getContent()));
                        this.commentActivity.submitComment(((PhraseBean) this.commentActivity.selectedItems.get(z)).getContent());
                    }
                    // The typed entry counts only if it has text, so an empty input with selected
                    // phrases submits just the phrases.
                    if ((this.commentActivity.selectedItems.get(z) instanceof PhraseAdapter.InputItem) && !TextUtils.isEmpty(this.commentActivity.inputItem.getContent())) {
                        this.commentActivity.commentList.add(new ElnorenPair(this.commentActivity.nickname, this.commentActivity.inputItem.getContent()));
                        this.commentActivity.submitComment(this.commentActivity.inputItem.getContent());
                    }
                }
                // Reset: selectedItems goes back to just inputItem with empty content, which is
                // the single-entry state tested above.
                this.commentActivity.selectedItems.clear();
                this.commentActivity.inputItem.setContent("");
                this.commentActivity.selectedItems.add(this.commentActivity.inputItem);
                for (int y = 0; y < this.commentActivity.phraseList.size(); y++) {
                    PhraseBean bean = (PhraseBean) this.commentActivity.phraseList.get(y);
                    // Each phrase is deselected and written back by index before both adapters are
                    // told to redraw.
                    bean.setSelected(false);
                    this.commentActivity.phraseList.set(y, bean);
                }
                this.commentActivity.selectedItemAdapter.notifyDataSetChanged();
                this.commentActivity.phraseListAdapter.notifyDataSetChanged();
            } else {
                for (int k = 0; k < this.commentActivity.selectedItems.size(); k++) {
                    // Both sends here use type -1 and are skipped entirely when shouldSendComment
                    // is false, but the result is still returned.
                    if ((this.commentActivity.selectedItems.get(k) instanceof PhraseBean) && this.commentActivity.shouldSendComment) {
                        this.commentActivity.sendComment(((PhraseBean) this.commentActivity.selectedItems.get(k)).getContent(), -1);
                    }
                    if ((this.commentActivity.selectedItems.get(k) instanceof PhraseAdapter.InputItem) && !TextUtils.isEmpty(this.commentActivity.inputItem.getContent()) && this.commentActivity.shouldSendComment) {
                        this.commentActivity.sendComment(this.commentActivity.inputItem.getContent(), -1);
                    }
                }
                List<VoiceNoteItem> noteItems = this.commentActivity.buildNoteItems(this.commentActivity.phraseModel);
                Intent intent = new Intent();
                // This result uses a fresh Intent and Bundle, so none of the launch extras are
                // returned.
                Bundle bundle = new Bundle();
                bundle.putString("1103", JSON.toJSONString(noteItems));
                intent.putExtras(bundle);
                this.commentActivity.setResult(Activity.RESULT_OK, intent);
                this.commentActivity.finish();
            }
        } else {
            // Over-long input stops everything: nothing is sent, selected or finished.
            Toast.makeText(this.commentActivity, this.commentActivity.getString(R.string.comment_limit_text), Toast.LENGTH_SHORT).show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
