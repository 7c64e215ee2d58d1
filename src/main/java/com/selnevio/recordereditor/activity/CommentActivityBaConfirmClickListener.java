/*
 * Builds the comment screen's result. It gathers the phrases picked from the template area, the
 * selected tags and any typed text, and wraps each one in a phrase note item. It then returns the
 * list as JSON to the calling screen and closes.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@NBSInstrumented
class CommentActivityBaConfirmClickListener implements View.OnClickListener {
    final CommentActivityBa activity;

    CommentActivityBaConfirmClickListener(CommentActivityBa activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The returned list keeps this order: template phrases first, then selected tags, then
        // typed text. Duplicates are kept.
        List<String> itemList = activity.collectPhrases(activity.templateLayout);
        itemList.addAll(activity.tagView.getSelectedTagViewText());
        String inputText = activity.inputEdit.getText().toString();
        // Only an empty field is skipped, so text made only of spaces is still added.
        if (!TextUtils.isEmpty(inputText)) {
            itemList.add(inputText);
        }
        List<VoiceNoteItem> voiceNoteList = new ArrayList<>();
        for (String text:itemList) {
            VoiceNoteItem noteItem = new VoiceNoteItem();
            // Each id is a random UUID with its four dashes removed, so 36 characters become 32
            // hex digits.
            noteItem.setId(UUID.randomUUID().toString().replaceAll("-",""));
            noteItem.setFileContent(text);
            noteItem.setFileType(VoiceNoteItem.Type.PHRASE);
            voiceNoteList.add(noteItem);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller must read the list back from key "1103" and parse it as a JSON array of note
        // items.
        bundle.putString("1103", com.alibaba.fastjson.JSON.toJSONString(voiceNoteList));
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
