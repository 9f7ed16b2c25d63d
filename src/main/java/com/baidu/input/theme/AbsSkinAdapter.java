/*
 * Base list adapter for skin thumbnails, giving subclasses shared item sizing and the choice of
 * flag drawables. The constructor reads the screen width from the Activity's display, and
 * updateLayoutSize or updateLayoutSizeSmall turn it into an item width and height for a column
 * count. The flag methods compare a theme with the current skin path, which refreshSkinPath must
 * load first, and with its download state. They return -1 when no flag applies.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.pub.Global;

import java.io.File;
import java.util.List;

public abstract class AbsSkinAdapter extends BaseAdapter {

    protected int itemWidth;
    protected int itemHeight;
    protected String currentSkinPath;
    protected Context mContext;
    public LayoutInflater layoutInflater;

    /**
     * Static, so the width read by the most recently built adapter is shared by all instances.
     */
    public static int screenWidth;

    protected boolean enabled;

    /**
     * The context must be an Activity, since it is cast to one for the inflater and the display
     * metrics.
     */
    public AbsSkinAdapter(Context context) {
        this.mContext = context;

        layoutInflater = ((Activity) mContext).getLayoutInflater();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        enabled = true;
    }

    public void release() {
    }

    /**
     * Example: screenScale 2, screenWidth 1080 and 3 columns give padding 12 and oneWidth (1080 −
     * 12) / 3 = 356. That exceeds 96, so tmpPadding = 356 / 15 = 23, the width is (356 − 23) / 18
     * × 18 = 324 and the height is (int)(324 × 0.8) = 259.
     */
    public void updateLayoutSize(int columns) {
        int paddingSize = (int) (6 * Global.screenScale);
        int oneWidth = (screenWidth - paddingSize) / columns;

        int tmpPadding = oneWidth > paddingSize * 8 ? oneWidth / 15 : paddingSize;

        // Integer division followed by multiplication rounds the width down to a multiple of 18.
        itemWidth = (oneWidth - tmpPadding) / 18 * 18;
        itemHeight = (int) (itemWidth * 0.8f);
    }

    /**
     * With the same inputs as updateLayoutSize, the padding is 356 / 18 = 19, the width (356 − 19)
     * / 18 × 18 = 324 and the shorter height (int)(324 × 0.28) = 90.
     */
    public void updateLayoutSizeSmall(int columns) {
        int paddingSize = (int) (6 * Global.screenScale);
        int oneWidth = (screenWidth - paddingSize) / columns;

        int tmpPadding = oneWidth > paddingSize * 8 ? oneWidth / 18 : paddingSize;

        itemWidth = (oneWidth - tmpPadding) / 18 * 18;
        itemHeight = (int) (itemWidth * 0.28f);
    }

    public static class ViewHolder {
        ImageView thumb;
        ImageView previewImage;
        ImageView flag;
        ImageView badge;
        ImageView overlay;
        TextView nameText;
        RoundImageView avatar;
        AnimationSet animationSet;
        int abilityFlags;
        FrameLayout container;
    }

    /**
     * Only the ACG skin with type 1 and subtype 4 gets its subtype 4 back; every other theme keeps
     * its type.
     */
    public byte filterType(byte type, byte subtype, String name) {
        if (GuideUtils.getAcgFileBaseName().equals(name)) {
            if (type == 1 && subtype == 4)
                return subtype;
        }
        return type;
    }

    /**
     * When canceled is false the list contents are replaced, and when it is true the items are
     * appended; a null addList adds nothing. Returns the resulting size after notifying observers.
     */
    public int addThemes(List<ThemeInfo> l, List<ThemeInfo> addList, boolean canceled) {
        if (!canceled) {
            l.clear();
        }
        for (int i = 0; addList != null && i < addList.size(); i++) {
            l.add(addList.get(i));
        }
        notifyDataSetChanged();

        return l.size();
    }

    protected int getAppliedFlag(ThemeInfo theme) {
        int appliedFlagRecourceId = -1;
        if (theme != null) {
            String filepath = theme.path;
            // Themes of source type 2 are matched by their thumbnail path instead of their path.
            if (theme.sourceType == 2) {
                filepath = theme.thumbPath;
            }

            if (filepath != null) {
                String filename = filepath.substring(filepath.lastIndexOf(File.separator) + 1);
                // Only file names are compared, so "/a/x" and "/b/x" count as the same applied
                // skin; currentSkinPath must already be set here.
                if (filename != null && filename.equals(currentSkinPath.substring(currentSkinPath.lastIndexOf(File.separator) + 1))) {
                    appliedFlagRecourceId = R.drawable.skin_flag_applied;
                }
            }
            // For a theme in state 4, the update flag replaces the applied flag whenever the
            // global update flag is nonzero.
            if (theme.downloadState == 4) {
                if (Global.skinUpdateFlag != 0) {
                    appliedFlagRecourceId = R.drawable.skin_flag_update;
                }
            }
        }
        return appliedFlagRecourceId;
    }

    /**
     * States 3 and 4 show the download flag, and state 4 shows the update flag instead when the
     * global update flag is nonzero; every other state gives -1.
     */
    protected int getDownloadFlag(ThemeInfo theme) {
        int downloadFlagRecourceId = -1;
        if (theme != null) {
            if (theme.downloadState == 3 || theme.downloadState == 4) {
                downloadFlagRecourceId = R.drawable.skin_flag_download;
            }
            if (theme.downloadState == 4) {
                if (Global.skinUpdateFlag != 0) {
                    downloadFlagRecourceId = R.drawable.skin_flag_update;
                }
            }
        }
        return downloadFlagRecourceId;
    }

    protected void refreshSkinPath() {
        currentSkinPath = ThemeArranger.getCurrentThemePath();
    }

    protected int getAbilityFlag(ThemeInfo theme) {
        // Stays -1 when neither ability bit is set.
        int flag = -1;
        // bit 2: sound, bit 1: animation (animation wins when both are set)
        if ((theme.abilityFlags & 2) == 2) {
            flag = R.drawable.skin_flag_abilities_sound;
        }
        if ((theme.abilityFlags & 1) == 1) {
            flag = R.drawable.skin_flag_abilities_animation;
        }
        return flag;
    }

    public View.OnClickListener itemClickListener;

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected boolean checkEnabled() {
        return enabled;
    }
}
