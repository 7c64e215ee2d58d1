package com.selnevio.recordereditor.callback;

/**
 * The screen that edits the rows of a VoiceNoteItemAdapter; the adapter hands it to its row delegates. The rows
 * write their edits into their items themselves.
 */
public interface ItemEditListener {
}
