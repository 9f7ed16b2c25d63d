/*
 * A serializable record for one operating item, filled in by OperatingBeanParser and compared by
 * id alone. Several assets come in four slots: slot 0 is the default, and slots 1 to 3 are for
 * shorter screen sides of at least 480, 720 and 1080 pixels. The resolution getters pick a slot
 * with getIndex, which works it out lazily from the global default keyboard size. They fall back
 * to a default slot when the chosen one is empty. PRIORITY_COMPARATOR orders beans by the priority
 * the parser assigns.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.input.pub.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 运营位实体类
 */
public class OperatingBean implements Serializable {
    /**
     * 按priority由小到大排列
     */
    public static final Comparator<OperatingBean> PRIORITY_COMPARATOR = new Comparator<OperatingBean>() {
        @Override
        public int compare(OperatingBean op1, OperatingBean op2) {
            // A lower priority sorts first; the parser sets priority to the item's position in its
            // JSON array.
            return op1.priority - op2.priority;
        }
    };
    public static int defaultType = 1;
    private static final long serialVersionUID = -2065112973680636982L;
    public ArrayList<String> skinToken;
    private int id;
    private String name;
    private String desc;
    /**
     * These arrays are final and are returned as-is by their getters, so the parser writes URLs
     * straight into them.
     */
    private final String[] iconUrls = new String[4];
    private final String[] iconXUrls = new String[4];
    private final String[] backUrls = new String[4];
    private final Chunk[] chunks = new Chunk[4];
    private String activityUrl;
    /**
     * The parser stores begin at 0, mdate at 1 and end at 2.
     */
    private final long[] times = new long[3];
    private int type;
    private int priority;
    private String candidateWord;
    private String candiateTitle;
    private boolean needColorWash;
    private int drawType;
    private String clickType;
    private String tabUrl;
    private String webUrl;
    private int position;
    /**
     * Transient, so it is 0 after deserialization, and getIndex then recomputes it.
     */
    private transient int index; // index of iconUrls
    private String cmdIntent;
    private int mOpenInstant;
    private int menuShowType;

    /**
     * The parser fills slots 0 and 3 from the same 1080 key, and getBannerUrl falls back to slot
     * 1, not slot 0.
     */
    private String[] bannerUrls = new String[4];

    public void setOpenInstant(int mOpenInstant) {
        this.mOpenInstant = mOpenInstant;
    }

    public boolean isNeedColorWash() {
        return needColorWash;
    }

    public void setNeedColorWash(boolean needColorWash) {
        this.needColorWash = needColorWash;
    }

    public String getCandiateTitle() {
        return candiateTitle;
    }

    public void setCandiateTitle(String candiateTitle) {
        this.candiateTitle = candiateTitle;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    /**
     * Returns the backing array itself, not a copy, so callers can write into it.
     */
    public String[] getBackUrls() {
        return backUrls;
    }

    /**
     * Entries stay null unless the parser read a valid six-number scale string for that slot.
     */
    public Chunk[] getChunks() {
        return chunks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCandidateWord() {
        return candidateWord;
    }

    public void setCandidateWord(String candidateWord) {
        this.candidateWord = candidateWord;
    }

    public String[] getIconUrls() {
        return iconUrls;
    }

    public String[] getIconXUrls() {
        return iconXUrls;
    }

    public String[] getBannerUrls() {
        return bannerUrls;
    }

    public long[] getTimes() {
        return times;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getTabUrl() {
        return tabUrl;
    }

    public void setTabUrl(String tabUrl) {
        this.tabUrl = tabUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCmdIntent() {
        return cmdIntent;
    }

    public void setCmdIntent(String cmdIntent) {
        this.cmdIntent = cmdIntent;
    }

    public int getMenuShowType() {
        return menuShowType;
    }

    public void setMenuShowType(int showType) {
        menuShowType = showType;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OperatingBean [id=");
        builder.append(id);
        builder.append(", name=");
        builder.append(name);
        builder.append(", desc=");
        builder.append(desc);
        builder.append(", iconUrls=");
        builder.append(Arrays.toString(iconUrls));
        builder.append(", activityUrl=");
        builder.append(activityUrl);
        builder.append(", times=");
        builder.append(Arrays.toString(times));
        builder.append(", type=");
        builder.append(type);
        builder.append(", candidateWord=");
        builder.append(candidateWord);
        builder.append(", candiateTitle=");
        builder.append(candiateTitle);
        builder.append(", backUrls=");
        builder.append(Arrays.toString(backUrls));
        builder.append(", chunks=");
        builder.append(Arrays.toString(chunks));
        builder.append(", drawType=");
        builder.append(drawType);
        builder.append(", priority=");
        builder.append(priority);
        builder.append(",action_type=");
        builder.append(clickType);
        builder.append(",tab_address=");
        builder.append(tabUrl);
        builder.append(",web_address=");
        builder.append(webUrl);
        builder.append(",sort=");
        builder.append(position);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an instance of a subclass is never equal to an
        // OperatingBean.
        if (getClass() != obj.getClass()) {
            return false;
        }
        OperatingBean other = (OperatingBean) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

    /**
     * Maps a pixel width to a slot. For example, 1080 and above gives 3, 720 to 1079 gives 2, 480
     * to 719 gives 1, and anything smaller gives 0.
     */
    private int indexForWidth(int width) {
        int proper = 0;
        if (width >= 1080) {
            proper = 3;
        } else if (width >= 720) {
            proper = 2;
        } else if (width >= 480) {
            proper = 1;
        }
        return proper;
    }

    /**
     * If the slot for this screen is empty, slot 0 is used; for example, a 720-wide screen with no
     * icon720 gets icon_url.
     */
    public String getIconUrl() {
        String url = getIconUrls()[getIndex()];
        if (TextUtils.isEmpty(url)) {
            url = getIconUrls()[0];
        }
        return url;
    }

    public String getIconXUrl() {
        String url = getIconXUrls()[getIndex()];
        if (TextUtils.isEmpty(url)) {
            url = getIconXUrls()[0];
        }
        return url;
    }

    public String getBackUrl() {
        String url = getBackUrls()[getIndex()];
        if (TextUtils.isEmpty(url)) {
            url = getBackUrls()[0];
        }
        return url;
    }

    /**
     * This falls back to slot 0 when the slot for this screen has no chunk, and it may still
     * return null.
     */
    public Chunk getChunk() {
        Chunk chunk = getChunks()[getIndex()];
        if (chunk == null) {
            chunk = getChunks()[0];
        }
        return chunk;
    }

    public ArrayList<String> getSkinToken() {
        return skinToken;
    }

    public void setSkinToken(ArrayList<String> skinToken) {
        this.skinToken = skinToken;
    }
    /**
     * Unlike the other getters, this one falls back to slot 1.
     */
    public String getBannerUrl() {
        String url = getBannerUrls()[getIndex()];
        return TextUtils.isEmpty(url) ? getBannerUrls()[1] : url;
    }
    /**
     * The index is computed once and cached. But 0 is both "not computed yet" and a valid result,
     * so a bean on a screen narrower than 480 recomputes it on every call. If the global default
     * keyboard size is unset, it is first filled from the display metrics, cast to short. The
     * smaller side decides the slot: 1080x1920 gives min 1080 and slot 3.
     */
    private int getIndex() {
        if (index == 0) {
            if (Global.keyboardWidthDefault == 0 || Global.keyboardHeightDefault == 0) {
                Context ctx = Global.getAppContext();
                if (ctx != null) {
                    DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
                    Global.keyboardWidthDefault = (short) dm.widthPixels;
                    Global.keyboardHeightDefault = (short) dm.heightPixels;
                }
            }
            index = indexForWidth(Math.min(Global.keyboardWidthDefault, Global.keyboardHeightDefault));
        }
        return index;
    }
    /**
     * A serializable group of six coordinates read from a scale string; OperatingCandidateGlobal
     * uses it to size the candidate and to check image dimensions.
     */
    public static class Chunk implements Serializable {
        private static final long serialVersionUID = 1619816455534026651L;

        final int x1;

        final int x2;

        final int y1;

        final int y2;

        final int w;

        final int h;

        public Chunk(int x1, int x2, int y1, int y2, int w, int h) {
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
            this.w = w;
            this.h = h;
        }

        /**
         * @return Returns the x1.
         */
        public int getX1() {
            return x1;
        }

        /**
         * @return Returns the x2.
         */
        public int getX2() {
            return x2;
        }

        /**
         * @return Returns the y1.
         */
        public int getY1() {
            return y1;
        }

        /**
         * @return Returns the y2.
         */
        public int getY2() {
            return y2;
        }

        /**
         * @return Returns the w.
         */
        public int getW() {
            return w;
        }

        /**
         * @return Returns the h.
         */
        public int getH() {
            return h;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Chunk [x1=");
            builder.append(x1);
            builder.append(", x2=");
            builder.append(x2);
            builder.append(", y1=");
            builder.append(y1);
            builder.append(", y2=");
            builder.append(y2);
            builder.append(", w=");
            builder.append(w);
            builder.append(", h=");
            builder.append(h);
            builder.append("]");
            return builder.toString();
        }

        /**
         * Check chunk is valid.
         * @return true fine, false invalid.
         */
        public boolean isValid() {
            // Requires 0 < x1 < x2 < w and 0 < y1 < y2 < h. For example, (10, 20, 5, 15, 30, 25)
            // is valid, while x1 = 0 or x2 = w is not.
            return getX1() > 0 && getX1() < getX2() && getX2() < getW() && getY1() > 0
                    && getY1() < getY2() && getY2() < getH();
        }
    }
}
