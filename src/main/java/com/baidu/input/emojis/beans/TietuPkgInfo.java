/*
 * Gson-mapped metadata for an image package: title, author, uid, icon, flags, version, minimum ime
 * code and its list of image entries. Fields marked Exclude are runtime-only and are left out of
 * JSON read or written with the Exclude-aware parser. The package counts as installed when its
 * directory exists on disk.
 */
package com.baidu.input.emojis.beans;

import com.baidu.Exclude;
import com.google.gson.annotations.SerializedName;
import com.baidu.input.emojis.EmojiPkgManager;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class TietuPkgInfo implements Serializable {

    /**
     * Title
     */
    @SerializedName("Name")
    public String mName;

    /**
     * Author
     */
    @SerializedName("Author")
    public String mAuthor;

    @SerializedName("IsWild")
    public boolean isWildEmoji;

    /**
     * pkgUid
     */
    @SerializedName("Uid")
    public String mUID;

    /**
     * pkg description
     */
    @SerializedName("Description")
    public String mDes;

    /**
     * image Url
     */
    @SerializedName("Icon")
    public String mIcon;

    @SerializedName("RelationId")
    public String mRelationId;

    /**
     * flag
     */
    @SerializedName("Flag")
    public int mFlag;

    @SerializedName("Demo")
    public String mDemo;

    /**
     * The Exclude fields below never reach the saved info.ini, so they are lost after a reload and
     * must be set again at runtime.
     */
    @Exclude
    public int mIdmpId;

    @Exclude
    public HashMap<Integer, Integer> mEmojisRelations;

    @Exclude
    public int mCellID;

    /**
     * minImecode
     */
    @SerializedName("MinImeCode")
    public String mMinImeCode;

    @SerializedName("Version")
    public String mVer;

    /**
     * tietu list
     */
    @SerializedName("Emoji")
    public List<TietuInfo> mTietuInfos;

    /**
     * This uses buildPkgPath type 2, while SymPkgInfo overrides it with type 1.
     */
    public boolean isInstalled() {
        File file = new File(EmojiPkgManager.buildPkgPath(mUID, 2));
        return file.exists();
    }

}
