package com.selnevio.recordereditor.callback;

/**
 * Receives the row moves and swipes of an ItemDragCallback.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
