/*
 * Package metadata that adds category, version, content entries and ime code. It counts as
 * installed when the path from EmojiPkgManager.buildPkgPath with type 1 exists.
 */
package com.baidu.input.emojis.beans;

import com.baidu.input.emojis.EmojiPkgManager;

import java.io.File;
import java.util.List;

public class SymPkgInfo extends TietuPkgInfo {

    /**
     * Category
     */
    public String mCate;

    public String mVesion;

    public List<Content> mList;

    public String mImeCode;

    @Override
    public boolean isInstalled() {
        File file = new File(EmojiPkgManager.buildPkgPath(mUID, 1));
        return file.exists();
    }

    public static class Content {
        public String text;
        /**
         * -1 is kept when no id is assigned.
         */
        public int id = -1;
    }
}
