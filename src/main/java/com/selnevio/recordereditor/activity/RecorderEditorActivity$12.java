/*
 * When the popup action fires, closes the key point popup and adds a new KEYPOINT item to the note
 * list through addNoteItem.
 */
package com.selnevio.recordereditor.activity;

import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.utils.CallbackUtils;

import java.util.UUID;

class RecorderEditorActivity$12 implements CallbackUtils.Callback2
{
	final com.selnevio.recordereditor.activity.RecorderEditorActivity activity;

	RecorderEditorActivity$12(RecorderEditorActivity activity)
	{
		this.activity = activity;
	}

	public void onAction()
	{
		activity.keyPointPopup.dismiss();
		VoiceNoteItem item = new VoiceNoteItem();
		// The dashes are removed, so a 36-character UUID string becomes a 32-character id.
		item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
		item.setFileType(VoiceNoteItem.Type.KEYPOINT);
		// Also passes the DIVIDER type, the current recordPosition and the current size of
		// noteItems along with the new item.
		activity.addNoteItem(VoiceNoteItem.Type.DIVIDER, item, activity.recordPosition, true, activity.noteItems.size());
	}
}
