package com.baidu.input.ime.front.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.simeji.common.util.MD5Utils;

/**
 * A note as stored in the notes table. Notes are the same note when they were created at the same
 * time, so a copy that came back from the service with its row id matches the one being edited.
 * The natural order puts the latest update first.
 */
public class Note implements Parcelable, Comparable<Note> {

    public enum OptType {
        OPT_INSERTED, OPT_UPDATED, OPT_DELETED
    }

    private long _id;
    private String source;
    private String content;
    private String md5;
    private long createdTime;
    private long updatedTime;
    private OptType optType;
    private boolean deleted;
    private int cursorPosition;

    public Note() {
    }

    protected Note(Parcel in) {
        _id = in.readLong();
        source = in.readString();
        content = in.readString();
        md5 = in.readString();
        createdTime = in.readLong();
        updatedTime = in.readLong();
        int opt = in.readInt();
        optType = opt < 0 ? null : OptType.values()[opt];
        deleted = in.readInt() != 0;
        cursorPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(source);
        dest.writeString(content);
        dest.writeString(md5);
        dest.writeLong(createdTime);
        dest.writeLong(updatedTime);
        dest.writeInt(optType == null ? -1 : optType.ordinal());
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(cursorPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        _id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The stored text; after setContent(null) it is taken from the source again.
     */
    public String getContent() {
        return content != null ? content : source;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * After setMd5(null) it is computed from the content again.
     */
    public String getMd5() {
        if (md5 == null && getContent() != null) {
            md5 = MD5Utils.getMD5String(getContent());
        }
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public OptType getOptType() {
        return optType;
    }

    public void setOptType(OptType optType) {
        this.optType = optType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    @Override
    public int compareTo(Note other) {
        return Long.compare(other.updatedTime, updatedTime);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Note && ((Note) o).createdTime == createdTime;
    }

    @Override
    public int hashCode() {
        return (int) (createdTime ^ (createdTime >>> 32));
    }
}
