/*
 * Holds one AR material as read from server JSON, with Gson keys mapped by SerializedName, plus
 * runtime state such as expansion, download progress, selection and index. That state is marked
 * transient, which both Java serialization and Gson's default settings skip. Small methods derive
 * category matching, a parent-id tree, the material type and the display position from the raw
 * fields.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ARMaterial implements Serializable {
    /**
     * Initial values such as this -1 remain when the JSON omits the key, because the class has a
     * no-argument constructor that Gson can call.
     */
    @SerializedName("id") private int mId = -1;
    @SerializedName("name") private String mName;
    @SerializedName("file") private String mFile;
    @SerializedName("feature") private int mSoundFeature;
    @SerializedName("sound_id") private int mSoundId = -2;
    @SerializedName("live_type") private int mLiveType = 1;
    @SerializedName("is_recommend") private int mIsRecommend;
    @SerializedName("default_position")
    private int mDefaultPosition;
    @SerializedName("tips") private String mHintString;
    @SerializedName("default_word") private String mDefaultWord;
    @SerializedName("recommend_info")
    private LinkedList<ARMaterialText> mRecommendInfo;
    public static final class Position {
        public static final int TOP = 1;
        public static final int BOTTOM = 2;
    }

    @SerializedName("thumb") private String mThumb;
    @SerializedName("type") private int mType = 0;
    @SerializedName("category") private int[] mCategory;
    /**
     * Not bound to a JSON key; Integer.MAX_VALUE >> 1 is 1073741823.
     */
    private int mOrder = Integer.MAX_VALUE >> 1;
    @SerializedName("share_chartlet") private String mWatermark;
    @SerializedName("built_in") private boolean mISBuiltIn = false;
    @SerializedName("music_id") private List<Integer> mMusicIds = new ArrayList<>();
    @SerializedName("parent")
    private List<Integer> mParent = new ArrayList<>();
    @SerializedName("finished_click_type") private String mFinishedClickType;
    @SerializedName("finished_click_text") private String mFinishedClickText;
    @SerializedName("finished_click_img_url") private String mFinishedClickImgUrl;
    @SerializedName("finished_click_url") private String mFinishedClickUrl;
    @SerializedName("version") private String mVersion;
    @SerializedName("update_time") private long mUpdateTime;
    /**
     * Like mOrder and isTaihe, this has no SerializedName and isn't transient, so Gson maps it by
     * its field name and Java serialization keeps it.
     */
    private boolean mNeedUpdatePkg = false;

    private transient int index = 0;
    private transient boolean expanded = false;
    private boolean isTaihe = false;
    private static final long serialVersionUID = 4221324649824589059L;
    private transient boolean downloading;
    private transient int progress;
    private transient boolean selected = false;


    public int getId() {
        return mId;
    }

    /**
     * Category 0 stands for the recommended set and is answered by isRecommend, not the category
     * array. Any other value must appear in mCategory: with {3, 5}, 5 gives true and 4 gives
     * false.
     */
    public boolean matchesCategory(int category) {
        if (category == 0) {
            return isRecommend();
        }
        for (int i : mCategory) {
            if (i == category) {
                return true;
            }
        }
        return false;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    String getThumb() {
        return mThumb;
    }

    String getFile() {
        return mFile;
    }

    public int getPositionType() {
        // Only an explicit 2 gives BOTTOM; 0, 1 or any other value falls back to TOP.
        return mDefaultPosition == Position.BOTTOM ? Position.BOTTOM : Position.TOP;
    }

    public String getDefaultWord() {
        return mDefaultWord;
    }

    public List<ARMaterialText> getRecommendInfo() {
        // Callers get either an empty list or a read-only view, never a writable handle to the
        // internal list.
        if (mRecommendInfo == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(mRecommendInfo);
    }

    boolean isRecommend() {
        return mIsRecommend != 0;
    }


    /**
     * Scans the enum values for the raw id; an unknown id such as 7 falls back to NORMAL.
     */
    public ARMaterialType getType() {
        for (ARMaterialType type : ARMaterialType.values()) {
            if (type.getId() == mType) {
                return type;
            }
        }
        return ARMaterialType.NORMAL;
    }

    String getWatermark() {
        return mWatermark;
    }

    public String getHintString() {
        // null becomes "" so callers can use the text directly.
        return mHintString == null ? "" : mHintString;
    }


    public boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    /**
     * True when the item's id is among this material's parent ids; a material may list several
     * parents.
     */
    public boolean hasParent(ARMaterial item) {
        int id = item.getId();

        for (Integer parent : mParent) {
            if (parent == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * A parent id of -1 marks a top-level material; an empty parent list gives false.
     */
    public boolean isRoot() {
        for (Integer parent : mParent) {
            if (parent == -1) {
                return true;
            }
        }
        return false;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Download progress in percent.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The type id as the server sends it.
     */
    public int getMaterialType() {
        return mType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isBuiltIn() {
        return mISBuiltIn;
    }


    public List<Integer> getMusicIds() {
        return mMusicIds;
    }

    public void setTaihe(boolean taihe) {
        isTaihe = taihe;
    }

    protected boolean isTaihe() {
        return isTaihe;
    }

    public int getLiveType() {
        return mLiveType;
    }


    @Override
    public String toString() {
        // The identity hash lets two materials with the same id be told apart in logs.
        return "ARMaterial" + hashCode() + "[id: " + mId + ", downloadurl: " + mFile + "]";
    }

    public String getFinishedClickType() {
        return mFinishedClickType;
    }

    public String getFinishedClickText() {
        return mFinishedClickText;
    }

    public String getFinishedClickImgUrl() {
        return mFinishedClickImgUrl;
    }

    public String getFinishedClickUrl() {
        return mFinishedClickUrl;
    }

    public int getSoundFeature() {
        return mSoundFeature;
    }

    public int getSoundId() {
        return mSoundId;
    }

}
