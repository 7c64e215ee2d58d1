package com.selnevio.recordereditor.entity;

import java.util.Arrays;
import java.util.List;

/**
 * One entry of a note's preview list (NoteInfo.objectvalue), with the keys the note editor uses for an object:
 * title, url, objectId, fileType (the editor's file-type code, see {@link #translateTypes}) and the thumbnail.
 */
public class PreviewItem {
    /** The editor's file-type codes are the indexes: 1 image, 2 audio, 3 video, 4 document, 5 folder, 6 other. */
    private static final List<VoiceNoteItem.Type> EDITOR_TYPES = Arrays.asList(null, VoiceNoteItem.Type.IMAGE,
            VoiceNoteItem.Type.VOICE, VoiceNoteItem.Type.VIDEO, VoiceNoteItem.Type.DOCUMENT,
            VoiceNoteItem.Type.FOLDER, VoiceNoteItem.Type.OTHER);

    private String title;
    private String url;
    private String objectId;
    private int fileType;
    private String preview;

    public PreviewItem(VoiceNoteItem item) {
        title = item.getFileName();
        url = item.getFileUrl();
        objectId = item.getResId();
        fileType = translateTypes(item.getFileType());
        preview = item.getPreview();
    }

    /** The type of an editor code; null for a code the editor does not use. */
    public static VoiceNoteItem.Type translateTypes(int code) {
        return code > 0 && code < EDITOR_TYPES.size() ? EDITOR_TYPES.get(code) : null;
    }

    /** The editor code of a type; a type the editor has no code for is "other". */
    public static int translateTypes(VoiceNoteItem.Type type) {
        int code = EDITOR_TYPES.indexOf(type);
        return code > 0 ? code : EDITOR_TYPES.indexOf(VoiceNoteItem.Type.OTHER);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getFileType() {
        return fileType;
    }

    public String getPreview() {
        return preview;
    }
}
