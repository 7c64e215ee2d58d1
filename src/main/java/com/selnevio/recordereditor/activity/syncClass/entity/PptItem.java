/*
 * Holds one slide operation: when it was sent, the command type, the full path of the slide
 * picture, and a selection flag. It travels between Android components as a Parcelable. The Parcel
 * constructor reads the four fields in the order writeToParcel writes them, so the two must change
 * together.
 */
package com.selnevio.recordereditor.activity.syncClass.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PptItem implements Parcelable {
    private String operatetime;//操作发出的时间
    private String cmd;//操作类型
    private String pptpicsrc;//PPT图片的完整路径
    private boolean isSelected;//是否被选中

    public PptItem() {

    }

    public String getOperatetime() {
        return operatetime;
    }

    public void setOperatetime(String operatetime) {
        this.operatetime = operatetime;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getPptpicsrc() {
        return pptpicsrc;
    }

    public void setPptpicsrc(String pptpicsrc) {
        this.pptpicsrc = pptpicsrc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Keeps the text after the last slash and drops the last four characters, so the path needs a
     * four-character suffix such as ".jpg": "/ppt/Slide3.JPG" gives "slide3". A path with no slash
     * keeps its start, and a null path yields "1".
     */
    public String getIndex() {
        if (pptpicsrc != null) {
            int slash = pptpicsrc.toLowerCase().lastIndexOf("/");
            return pptpicsrc.toLowerCase().substring(slash + 1, pptpicsrc.length() - 4);
        } else {
            return "1";
        }
    }

    protected PptItem(Parcel in) {
        operatetime = in.readString();
        cmd = in.readString();
        pptpicsrc = in.readString();
        // The flag is stored as one byte, 1 or 0, and any non-zero byte reads back as true.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<PptItem> CREATOR = new Creator<PptItem>() {
        @Override
        public PptItem createFromParcel(Parcel in) {
            return new PptItem(in);
        }

        @Override
        public PptItem[] newArray(int size) {
            return new PptItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operatetime);
        dest.writeString(cmd);
        dest.writeString(pptpicsrc);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
