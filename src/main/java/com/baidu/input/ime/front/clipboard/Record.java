package com.baidu.input.ime.front.clipboard;

import android.os.Parcel;

import com.baidu.input.ime.front.note.Note;

/**
 * A clipboard entry, kept like a note. A clip record came from the system clipboard; the current
 * one is the text the clipboard holds now.
 */
public class Record extends Note {

    private boolean clipRecord;
    private boolean current;

    public Record() {
    }

    protected Record(Parcel in) {
        super(in);
        clipRecord = in.readInt() != 0;
        current = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(clipRecord ? 1 : 0);
        dest.writeInt(current ? 1 : 0);
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public boolean isClipRecord() {
        return clipRecord;
    }

    public void setClipRecord(boolean clipRecord) {
        this.clipRecord = clipRecord;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
