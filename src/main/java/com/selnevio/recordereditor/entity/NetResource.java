package com.selnevio.recordereditor.entity;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.R;

/**
 * A file or folder of the cloud listing (NoteRepository.listResources), kept as the listing's JSON: a VoiceNoteItem
 * (resId, fileName, fileUrl, fileSize, suffix, fileType code, preview) that {@link #makeBean} rebuilds for the note.
 */
public class NetResource {
    private final String jsonStr;
    private final VoiceNoteItem item;
    private boolean selected;

    public NetResource(String jsonStr) {
        this.jsonStr = jsonStr;
        this.item = makeBean(jsonStr);
    }

    public static VoiceNoteItem makeBean(String jsonStr) {
        return JSON.parseObject(jsonStr, VoiceNoteItem.class);
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public String getId() {
        return item.getResId();
    }

    public String getResourceName() {
        return item.getFileName();
    }

    public int getResourceIcon() {
        if (isFolder()) {
            return R.drawable.cloud_folder;
        }
        return item.getFileType() == VoiceNoteItem.Type.IMAGE ? R.drawable.cloud_picture : R.drawable.cloud_file;
    }

    public boolean isFolder() {
        return item.getFileType() == VoiceNoteItem.Type.FOLDER;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPreview() {
        return item.getPreview();
    }
}
