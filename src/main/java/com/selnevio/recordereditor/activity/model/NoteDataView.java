package com.selnevio.recordereditor.activity.model;

/** NotePlaybackModel's name for {@link Callbacks}. */
public interface NoteDataView extends Callbacks {
}
