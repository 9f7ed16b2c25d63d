/*
 * Carries the options for opening a browse screen. A Builder fills a private holder instance, and
 * build() copies its fields into a new BrowseParam. That object can then be sent across processes
 * as a Parcelable or written into an Intent as separate extras. writeToParcel and the Parcel
 * constructor must use the same field order and the same boolean encoding, because the parcel
 * holds values only and no field names.
 */
package com.baidu.input.cocomodule.browser;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class BrowseParam implements Parcelable {
    private int category;
    private int sourceId;
    private String url;
    private String keyword;
    private String name;
    private boolean fromUc;
    private boolean noSearch;
    private boolean andInput;
    private boolean exitWithPrompt;
    private int shareModuleItemId;
    private String subdivisionSource;
    private String inputType;
    private boolean hiddenShareEntry;

    private BrowseParam() {
    }

    /**
     * Copies every field from the builder's holder, so this object does not change when the
     * builder is reused with further setter calls. fromUc, noSearch and exitWithPrompt have no
     * Builder setter, so instances made by build() always carry false for them.
     */
    private BrowseParam(Builder builder) {
        this();
        this.category = builder.params.category;
        this.sourceId = builder.params.sourceId;
        this.url = builder.params.url;
        this.keyword = builder.params.keyword;
        this.name = builder.params.name;
        this.fromUc = builder.params.fromUc;
        this.noSearch = builder.params.noSearch;
        this.andInput = builder.params.andInput;
        this.exitWithPrompt = builder.params.exitWithPrompt;
        this.shareModuleItemId = builder.params.shareModuleItemId;
        this.subdivisionSource = builder.params.subdivisionSource;
        this.inputType = builder.params.inputType;
        this.hiddenShareEntry = builder.params.hiddenShareEntry;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field in
     * one method without the other shifts every later read.
     */
    private BrowseParam(Parcel parcel) {
        this();
        this.category = parcel.readInt();
        this.sourceId = parcel.readInt();
        this.url = parcel.readString();
        this.keyword = parcel.readString();
        this.name = parcel.readString();
        // booleans are stored inverted: 0 means true
        this.fromUc = parcel.readByte() == 0;
        this.noSearch = parcel.readByte() == 0;
        this.andInput = parcel.readByte() == 0;
        this.exitWithPrompt = parcel.readByte() == 0;
        this.shareModuleItemId = parcel.readInt();
        this.subdivisionSource = parcel.readString();
        this.inputType = parcel.readString();
        this.hiddenShareEntry = parcel.readByte() == 0;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.category);
        out.writeInt(this.sourceId);
        out.writeString(this.url);
        out.writeString(this.keyword);
        out.writeString(this.name);
        // Example: fromUc=true writes byte 0, and the constructor's readByte() == 0 turns that
        // back into true; false writes 1 and reads back as false.
        out.writeByte((byte) (this.fromUc ? 0 : 1));
        out.writeByte((byte) (this.noSearch ? 0 : 1));
        out.writeByte((byte) (this.andInput ? 0 : 1));
        out.writeByte((byte) (this.exitWithPrompt ? 0 : 1));
        out.writeInt(this.shareModuleItemId);
        out.writeString(this.subdivisionSource);
        out.writeString(this.inputType);
        out.writeByte((byte) (this.hiddenShareEntry ? 0 : 1));
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the private Parcel
     * constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<BrowseParam> CREATOR = new Parcelable.Creator<BrowseParam>() {
        @Override
        public BrowseParam createFromParcel(Parcel source) {
            return new BrowseParam(source);
        }

        @Override
        public BrowseParam[] newArray(int size) {
            return new BrowseParam[size];
        }
    };

    /**
     * Writes the fields as individual extras under fixed string keys, so a receiver can read
     * single values without unparcelling the object. The keys must match the reader's keys
     * character for character; null strings are stored as null extras.
     */
    public void putExtras(Intent intent) {
        intent.putExtra("browse_url", this.url);
        intent.putExtra("browse_keyword", this.keyword);
        intent.putExtra("browse_name", this.name);
        intent.putExtra("browse_from_uc", this.fromUc);
        intent.putExtra("browse_no_search", this.noSearch);
        intent.putExtra("browse_and_input", this.andInput);
        intent.putExtra("browse_category", this.category);
        intent.putExtra("browse_exit_with_promt", this.exitWithPrompt);
        intent.putExtra("browse_share_module_item_id", this.shareModuleItemId);
        intent.putExtra("browse_subdivision_source", this.subdivisionSource);
        intent.putExtra("browse_input_type", this.inputType);
        intent.putExtra("browse_hidden_share_entry", this.hiddenShareEntry);
    }

    /**
     * Holds one private BrowseParam and mutates it in each setter, returning itself for chaining.
     * category is the only value required up front; every other field defaults to 0, null or
     * false.
     */
    public static final class Builder {
        private BrowseParam params = new BrowseParam();

        public Builder(int category) {
            this.params.category = category;
        }

        public BrowseParam.Builder setSourceId(int sourceId) {
            this.params.sourceId = sourceId;
            return this;
        }

        public BrowseParam.Builder setUrl(String url) {
            this.params.url = url;
            return this;
        }

        public BrowseParam.Builder setKeyword(String keyword) {
            this.params.keyword = keyword;
            return this;
        }

        public BrowseParam.Builder setName(String name) {
            this.params.name = name;
            return this;
        }

        public BrowseParam.Builder setAndInput(boolean andInput) {
            this.params.andInput = andInput;
            return this;
        }

        public BrowseParam.Builder setShareModuleItemId(int shareModuleItemId) {
            this.params.shareModuleItemId = shareModuleItemId;
            return this;
        }

        public BrowseParam.Builder setSubdivisionSource(String source) {
            this.params.subdivisionSource = source;
            return this;
        }

        public BrowseParam.Builder setInputType(String input) {
            this.params.inputType = input;
            return this;
        }

        public BrowseParam.Builder setHiddenShareEntry(boolean hiddenShareEntry) {
            this.params.hiddenShareEntry = hiddenShareEntry;
            return this;
        }

        /**
         * Each call produces a new, independent copy, so one builder can produce several
         * instances.
         */
        public BrowseParam build() {
            return new BrowseParam(this);
        }
    }
}
