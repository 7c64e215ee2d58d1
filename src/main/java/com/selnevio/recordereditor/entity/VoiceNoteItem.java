/*
 * Holds the data for one list item: its time range, file details, local and remote locations,
 * playback and task flags, upload state and an attached NoteInfo. Android Parcel, Java
 * serialization and fastjson JSON can all carry it. The file type is kept as a Type enum in memory
 * but crosses JSON and the Parcel as its int code. setFileTypeCode and the Parcel constructor turn
 * the code into a constant through Type.getTypeEnum, and getFileTypeCode turns it back.
 * writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VoiceNoteItem implements Parcelable, Serializable {
    /**
     * Java serialization can read back a stream written by this class only while this value stays
     * the same. Changing it makes those reads fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3088729388044454510L;
    private String id;
    private String startTime;
    private String endTime;
    /**
     * Stays null when never set or when set from a code that Type does not list.
     */
    private Type fileType;
    private String fileContent;
    private boolean isLiveRecord;//判断是否是实时音视频的音频文件
    /**
     * A separate int that nothing in this class keeps in step with fileType.
     */
    private int intFileType;
    private String preview;
    private String fileName;
    private long fileSize;
    private String suffix;
    private String fileUrl;
    private int taskIndex;//正在做任务的下标
    private String resId;
    private boolean isTasking;
    private long betweenTime;
    private String taskTime;

    public int getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    private boolean isPlaying;//是否在播放状态
    private String localFileUrl;
    private String localThumbFileUrl;
    private NoteInfo noteInfo;
    private int statu;
    private int uploadPercent;

    public VoiceNoteItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getBetweenTime() {
        return betweenTime;
    }

    public void setBetweenTime(long betweenTime) {
        this.betweenTime = betweenTime;
    }

    /**
     * fastjson maps the JSON property fileType to this int setter, so each incoming code is looked
     * up in Type. For example, 4 gives VOICE, while 99 leaves fileType null.
     */
    @JSONField(name = "fileType")
    public void setFileTypeCode(int value) {
        this.fileType = Type.getTypeEnum(value);
    }

    @JSONField(name = "fileType")
    public int getFileTypeCode() {
        // An item without a type (never set, or an unlisted code) is written as DEFAULT, as the list shows it.
        return this.fileType == null ? Type.DEFAULT.getValue() : this.fileType.getValue();
    }

    /**
     * Left out of JSON output, so only the int from getFileTypeCode is written under fileType.
     */
    @JSONField(serialize = false)
    public Type getFileType() {
        return fileType;
    }

    /**
     * Left out of JSON input, so an incoming fileType always goes through setFileTypeCode instead.
     */
    @JSONField(deserialize = false)
    public void setFileType(Type fileType) {
        this.fileType = fileType;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public boolean isLiveRecord() {
        return isLiveRecord;
    }

    public void setLiveRecord(boolean liveRecord) {
        isLiveRecord = liveRecord;
    }

    public int getIntFileType() {
        return intFileType;
    }

    public void setIntFileType(int intFileType) {
        this.intFileType = intFileType;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * getUrl/setUrl and getFileUrl/setFileUrl read and write the same fileUrl field, so each pair
     * sees changes made through the other.
     */
    public String getUrl() {
        return fileUrl;
    }

    public void setUrl(String url) {
        this.fileUrl = url;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getLocalFileUrl() {
        return localFileUrl;
    }

    public void setLocalFileUrl(String localFileUrl) {
        this.localFileUrl = localFileUrl;
    }

    public String getLocalThumbFileUrl() {
        return localThumbFileUrl;
    }

    public void setLocalThumbFileUrl(String localThumbFileUrl) {
        this.localThumbFileUrl = localThumbFileUrl;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public boolean isTasking() {
        return isTasking;
    }

    public void setTasking(boolean tasking) {
        isTasking = tasking;
    }

    /**
     * Follows writeToParcel's order, which differs from the declaration order: betweenTime comes
     * right after fileSize, and taskTime right after fileUrl.
     */
    protected VoiceNoteItem(Parcel in) {
        id = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // A missing type was written as code 0, so it comes back as DEFAULT rather than null. A
        // Parcel round trip therefore turns a null fileType into DEFAULT.
        fileType = Type.getTypeEnum(in.readInt());
        fileContent = in.readString();
        isLiveRecord = in.readByte() != 0;
        intFileType = in.readInt();
        preview = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        betweenTime = in.readLong();
        suffix = in.readString();
        fileUrl = in.readString();
        taskTime = in.readString();
        resId = in.readString();
        isPlaying = in.readByte() != 0;
        isTasking = in.readByte() != 0;
        localFileUrl = in.readString();
        localThumbFileUrl = in.readString();
        // Passing NoteInfo's class loader lets the nested Parcelable's class be resolved while
        // unparcelling.
        noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        statu = in.readInt();
        uploadPercent = in.readInt();
        taskIndex = in.readInt();
    }

    @Override
    public String toString() {
        // Lists every field, with strings in single quotes. fileType prints its constant name, and
        // noteInfo prints through its own toString, or as null.
        return "VoiceNoteItem{" +
                "id='" + id + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", fileType=" + fileType +
                ", fileContent='" + fileContent + '\'' +
                ", isLiveRecord=" + isLiveRecord +
                ", intFileType=" + intFileType +
                ", preview='" + preview + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", suffix='" + suffix + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", resId='" + resId + '\'' +
                ", isPlaying=" + isPlaying +
                ", localFileUrl='" + localFileUrl + '\'' +
                ", localThumbFileUrl='" + localThumbFileUrl + '\'' +
                ", noteInfo=" + noteInfo +
                ", statu=" + statu +
                ", uploadPercent=" + uploadPercent +
                ", taskIndex=" + taskIndex +
                ", taskTime='" + taskTime + '\'' +
                ", isTasking=" + isTasking +
                ", betweenTime=" + betweenTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor. flags is forwarded only to noteInfo.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(startTime);
        dest.writeString(endTime);
        // An item without a type is parcelled as DEFAULT, as getFileTypeCode writes it.
        dest.writeInt(getFileTypeCode());
        dest.writeString(fileContent);
        dest.writeByte((byte) (isLiveRecord ? 1 : 0));
        dest.writeInt(intFileType);
        dest.writeString(preview);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeLong(betweenTime);
        dest.writeString(suffix);
        dest.writeString(fileUrl);
        dest.writeString(taskTime);
        dest.writeString(resId);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeByte((byte) (isTasking ? 1 : 0));
        dest.writeString(localFileUrl);
        dest.writeString(localThumbFileUrl);
        dest.writeParcelable(noteInfo, flags);
        dest.writeInt(statu);
        dest.writeInt(uploadPercent);
        dest.writeInt(taskIndex);
    }

    public static final Creator<VoiceNoteItem> CREATOR = new Creator<VoiceNoteItem>() {
        @Override
        public VoiceNoteItem createFromParcel(Parcel in) {
            return new VoiceNoteItem(in);
        }

        @Override
        public VoiceNoteItem[] newArray(int size) {
            return new VoiceNoteItem[size];
        }
    };

    /**
     * Gives each constant a fixed int code from -2 to 20. The JSON fileType property and the
     * Parcel carry these codes, not the constants.
     */
    public enum Type {
        TITLE(-2),
        USER(-1),
        DEFAULT(0),
        TEXT(1),
        IMAGE(2),
        VIDEO(3),
        VOICE(4),
        DOCUMENT(5),
        FOLDER(6),
        FAVOUR(7),
        UNFAVOUR(8),
        DOUBT(9),
        DIVIDER(10),
        PHRASE(11),
        KEYPOINT(12),
        OTHER(13),
        SUBJECT(14),
        TEST_LIBRARY(15),
        ELNOREN_NOTE(16),
        NEW_NOTE(17),
        ELNOREN_BOOKS(18),
        CANVAS(19),
        TASK(20),
        ;
        private final int value;
        /**
         * Lookup table from code to constant, filled once when the enum class initializes.
         */
        private static final Map<Integer, Type> ENUM_MAP;

        private Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static {
            // Runs after all constants are built, so values() already returns all 23 of them. The
            // codes are distinct, so no entry overwrites another.
            ENUM_MAP = new HashMap<>();
            Type[] values = Type.values();
            for (Type t : values) {
                ENUM_MAP.put(t.getValue(), t);
            }
        }

        /**
         * Returns null for any code not listed, such as 21 or -3. setFileTypeCode and the Parcel
         * constructor store that null in fileType unchanged.
         */
        public static Type getTypeEnum(int val) {
            return ENUM_MAP.get(val);
        }

    }
}
