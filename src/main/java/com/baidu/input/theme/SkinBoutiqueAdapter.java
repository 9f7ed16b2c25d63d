/*
 * Feeds a grid of theme cells from a list that is filled through the base class's addThemes,
 * binding each cell through a recycled ViewHolder. The owning view calls replaceThemes to add
 * entries, refreshThemeStates to recompute each entry's themeType, then notifyDataSetChanged.
 * getView reads entries back by position through getThemeInfo. Each bound cell gets its position
 * as view id and the shared click listener, so that listener can turn a click back into an entry
 * with getThemeInfo. Entries with templateType 2 show only an ad image; others show a name, a
 * download flag, a prize overlay and an ability badge.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.List;

public class SkinBoutiqueAdapter extends AbsSkinAdapter {
    /**
     * Built once; the same placeholder and error drawable is used, and FIT_XY stretches every
     * image to the cell size set in getView.
     */
    private ImageOption imageOption;
    /**
     * The adapter's own list: it only changes through super.addThemes and is read by position, so
     * getCount is 0 until the first replaceThemes.
     */
    private List<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();

    public SkinBoutiqueAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        // itemClickListener is an inherited field; getView attaches this one listener to every
        // populated cell.
        itemClickListener = clickListener;
        imageOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .build();
    }

    /**
     * itemWidth and itemHeight are inherited and are valid only after updateLayoutSize; the view
     * reads them to size its header tiles to match the grid cells.
     */
    public int getWidth() {
        return itemWidth;
    }

    public int getHeight() {
        return itemHeight;
    }

    /**
     * Passes this adapter's own list as the target of the base addThemes, so the return value and
     * the effect of clear are those of that method.
     */
    public int replaceThemes(List<ThemeInfo> newInfos, boolean clear) {
        return super.addThemes(themeInfos, newInfos, clear);
    }
    
    /**
     * Recomputes each entry's themeType from its path, its current type and its token, in place;
     * call it before notifyDataSetChanged so rebinding shows the new states.
     */
    public void refreshThemeStates() {
        for (int i = themeInfos.size() - 1; i >= 0; i--) {
            ThemeInfo info = themeInfos.get(i);
            info.themeType = filterType(ThemeInfo.getTypeByPath(info.path), info.themeType, info.token);
        }
    }

    /**
     * Range-checked lookup, so an id that is not a grid position yields null instead of throwing;
     * with 12 entries, index 12 or -1 returns null.
     */
    public final ThemeInfo getThemeInfo(int index) {
        return index >= 0 && index < themeInfos.size() ? themeInfos.get(index) : null;
    }

    @Override
    public int getCount() {
        return themeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder currViewHolder;
        // A convertView without a tag is not treated as one of these cells, so a fresh layout and
        // holder are built for it.
        if(convertView != null && convertView.getTag() != null) {
            currViewHolder = (ViewHolder)convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.thm_store_item, null);
            currViewHolder = new ViewHolder();
            currViewHolder.thumb = (ImageView)convertView.findViewById(R.id.skin_thumbnail);
            currViewHolder.flag = (ImageView)convertView.findViewById(R.id.skin_flag);
            currViewHolder.nameText = (TextView)convertView.findViewById(R.id.skin_name);
            currViewHolder.previewImage = (ImageView)convertView.findViewById(R.id.skin_abilities);
            currViewHolder.overlay = (ImageView)convertView.findViewById(R.id.skin_prize_activity);
            currViewHolder.container = (FrameLayout)convertView.findViewById(R.id.skin_abilities_container);
            // The loaded animation is cast to AnimationSet, so the anim resource must define a
            // set; the linear interpolator gives constant-speed playback.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_flag_abilities_rotate);
            currViewHolder.animationSet = (AnimationSet)animation;
            LinearInterpolator lin = new LinearInterpolator();
            currViewHolder.animationSet.setInterpolator(lin);
            currViewHolder.abilityFlags = 0;
            convertView.setTag(currViewHolder);
        }
        // The typeface is applied on every bind, not only at inflation, so recycled cells pick up
        // the current typeface.
        currViewHolder.nameText.setTypeface(TypefaceUtils.getInstance().getTypeface());
        // Clears flags left by the entry this holder showed before; only the non-ad branch sets
        // them again.
        currViewHolder.abilityFlags = 0;
        // The position becomes the view id; SkinBoutiqueView.onClick reads it back in its default
        // case to find the clicked entry.
        convertView.setId(position);
        ThemeInfo info = getThemeInfo(position);
        // When no entry exists for the position, the cell is returned without a listener and keeps
        // whatever it showed last.
        if(info != null) {
            convertView.setOnClickListener(itemClickListener);
            currViewHolder.thumb.setVisibility(View.VISIBLE);
            currViewHolder.thumb.getLayoutParams().width = itemWidth;
            currViewHolder.thumb.getLayoutParams().height = itemHeight;
            String thumbUrl;
            // Ad entries hide the name, flag and badge (INVISIBLE keeps their space), remove the
            // overlay, take the image from adInfo and record an exposure on every bind.
            if (info.templateType == 2) {
                currViewHolder.nameText.setVisibility(View.INVISIBLE);
                currViewHolder.flag.setVisibility(View.INVISIBLE);
                currViewHolder.container.setVisibility(View.INVISIBLE);
                currViewHolder.overlay.setVisibility(View.GONE);
                thumbUrl = info.adInfo.getImageUrl();
                LabelRecorder.getInstance().record(1, info.adInfo.getAdZone(),
                        info.adInfo.getPosId(), info.adInfo.getAdId(), null);
            } else {
                // Entries with templateType 1 record an exposure with their own zone, position and
                // token before being bound like a normal theme.
                if (info != null && info.templateType == 1) {
                    LabelRecorder.getInstance().record(1, info.adZone, info.adPos, 0, info.token);
                }
                currViewHolder.nameText.setText(info.name);
                thumbUrl = info.thumbUrl;
                currViewHolder.nameText.setVisibility(View.VISIBLE);
                currViewHolder.abilityFlags = info.abilityFlags;
                // A negative value means no flag applies and the flag view is removed; otherwise
                // it is used as a drawable resource.
                int downloadFlag = getDownloadFlag(info);
                if(downloadFlag >= 0) {
                    currViewHolder.flag.setImageResource(downloadFlag);
                    currViewHolder.flag.setVisibility(View.VISIBLE);
                } else
                    currViewHolder.flag.setVisibility(View.GONE);
                if(info.hasPrizeActivity) {
                    currViewHolder.overlay.setImageResource(R.drawable.skin_prize_activity);
                    currViewHolder.overlay.setVisibility(View.VISIBLE);
                } else {
                    currViewHolder.overlay.setVisibility(View.GONE);
                }
                int abilityFlag = getAbilityFlag(info);
                if (abilityFlag >= 0) {
                    currViewHolder.previewImage.setImageResource(abilityFlag);
                    currViewHolder.container.setVisibility(View.VISIBLE);
                    // Bit 1 is tested first, so flags 3 start the animation; flags with neither
                    // bit leave the running animation as it was; when checkEnabled is false, any
                    // animation is stopped.
                    if (checkEnabled()) {
                        if ((info.abilityFlags & 1) == 1) {
                            currViewHolder.previewImage.startAnimation(currViewHolder.animationSet);
                        } else if ((info.abilityFlags & 2) == 2) {
                            currViewHolder.previewImage.clearAnimation();
                        }
                    } else {
                        currViewHolder.previewImage.clearAnimation();
                    }
                } else {
                    currViewHolder.container.setVisibility(View.GONE);
                }
            }
            // Logs only even positions, for example 0, 2 and 4.
            if (position % 2 == 0) {
                com.baidu.StatisticsManager2.getInstance().logInt(50007, position);
            }
            // Runs for ad and non-ad entries alike, after thumbUrl has been chosen in either
            // branch.
            ImageLoader.with(mContext).load(thumbUrl).apply(imageOption).into(currViewHolder.thumb);
        }
        return convertView;
    }
}
