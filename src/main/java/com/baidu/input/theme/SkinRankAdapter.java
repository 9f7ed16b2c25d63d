/*
 * Feeds a skin grid in one of two modes fixed at construction: theme mode lists ThemeInfo items
 * with name, download flag, prize overlay and ability preview, and the other mode lists
 * SortSkinInfo items as bare image tiles. getCount and getView follow that mode, and each list is
 * filled by its own add method. Every bound view gets its position as its id and the shared click
 * listener, so the listener can map a tapped view back through getThemeInfo or getSortSkinInfo.
 * Binding also records exposure statistics and label data.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinRankAdapter extends AbsSkinAdapter {
    /**
     * Used only in theme mode; filled through the base class addThemes.
     */
    private List<ThemeInfo> themeInfos;
    private List<SortSkinInfo> sortSkinInfos;
    private boolean isThemeMode;
    /**
     * When true, theme mode reports exposure of even positions during binding.
     */
    private boolean reportExposure = false;

    /**
     * One image option shared by every tile: the loading image is both placeholder and error
     * image, stretched to fit.
     */
    private ImageOption imageOption;

    public SkinRankAdapter(Context context, View.OnClickListener clickListener, boolean isTheme) {
        super(context);
        themeInfos = new ArrayList<>();
        sortSkinInfos = new ArrayList<>();
        itemClickListener = clickListener;
        isThemeMode = isTheme;

        imageOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .build();
    }

    public boolean isThemeMode() {
        return isThemeMode;
    }

    public void setReportExposure(boolean reportExposure) {
        this.reportExposure = reportExposure;
    }

    /**
     * Returns whatever the base class addThemes reports for the themeInfos list.
     */
    public int addThemeInfos(List<ThemeInfo> infos, boolean needClear) {
        return super.addThemes(themeInfos, infos, needClear);
    }

    /**
     * Without append the list is cleared first; a null input then leaves it empty. Returns the new
     * size after notifying the grid.
     */
    public int addSortSkinInfos(List<SortSkinInfo> infos, boolean append) {
        if (!append)
            sortSkinInfos.clear();

        for (int i = 0; infos != null && i < infos.size(); i++)
            sortSkinInfos.add(infos.get(i));
        notifyDataSetChanged();
        return sortSkinInfos.size();
    }

    /**
     * Recomputes each theme's status from the type derived from its path, its current status and
     * its token.
     */
    public void refreshSkinStates() {
        int size = themeInfos.size();
        for (int i = size - 1; i >= 0; i--) {
            ThemeInfo info = themeInfos.get(i);

            byte filename = ThemeInfo.getTypeByPath(info.path);
            info.status = filterType(filename, info.status, info.token);
        }
    }

    /**
     * Out-of-range positions return null instead of throwing; getView relies on this in theme
     * mode.
     */
    final public ThemeInfo getThemeInfo(int index) {
        return (index >= 0 && index < themeInfos.size()) ? themeInfos.get(index) : null;
    }

    final public SortSkinInfo getSortSkinInfo(int index) {
        return (index >= 0 && index < sortSkinInfos.size()) ? sortSkinInfos.get(index) : null;
    }

    @Override
    public int getCount() {
        // Follows the mode, so only one of the two lists is ever shown.
        return isThemeMode ? themeInfos.size() : sortSkinInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are looked up by position through getThemeInfo or getSortSkinInfo instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views without a holder tag are treated as new and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.thm_store_item, null);
            holder.thumb = (ImageView) convertView.findViewById(R.id.skin_thumbnail);
            holder.flag = (ImageView) convertView.findViewById(R.id.skin_flag);
            holder.nameText = (TextView) convertView.findViewById(R.id.skin_name);
            holder.previewImage = (ImageView) convertView.findViewById(R.id.skin_abilities);

            holder.container = (FrameLayout) convertView.findViewById(R.id.skin_abilities_container);
            // Each holder loads its own rotation animation so items can start and stop it
            // independently.
            holder.animationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.anim_flag_abilities_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            holder.animationSet.setInterpolator(lin);
            holder.abilityFlags = 0;

            holder.overlay = (ImageView) convertView.findViewById(R.id.skin_prize_activity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setTypeface(TypefaceUtils.getInstance().getTypeface());
        // The position is stored as the view id so click handlers can find the item.
        convertView.setId(position);
        holder.thumb.getLayoutParams().width = itemWidth;
        holder.thumb.getLayoutParams().height = itemHeight;
        // Reset on every bind so a recycled view does not keep the previous item's flags.
        holder.abilityFlags = 0;

        String imageUrl = null;
        if (isThemeMode) {
            ThemeInfo info = getThemeInfo(position);
            if (info != null) {
                // Template type 2 is an ad tile: only its image is shown, taken from adInfo, and
                // no token is recorded.
                if (info.templateType == 2) {
                    holder.nameText.setVisibility(View.INVISIBLE);
                    holder.flag.setVisibility(View.INVISIBLE);
                    holder.container.setVisibility(View.INVISIBLE);
                    holder.overlay.setVisibility(View.GONE);
                    imageUrl = info.adInfo.getImageUrl();

                    LabelRecorder.getInstance().record(1, info.likes,
                            info.commentCount, info.downloads, null);
                } else {
                    holder.abilityFlags = info.abilityFlags;
                    int flag = getDownloadFlag(info);
                    if (flag >= 0) {
                        holder.flag.setImageResource(flag);
                        holder.flag.setVisibility(View.VISIBLE);
                    } else {
                        holder.flag.setVisibility(View.GONE);
                    }

                    if (info.hasPrize) {
                        holder.overlay.setImageResource(R.drawable.skin_prize_activity);
                        holder.overlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.overlay.setVisibility(View.GONE);
                    }

                    int previewFlag = getAbilityFlag(info);
                    if (previewFlag >= 0) {
                        holder.previewImage.setImageResource(previewFlag);
                        holder.container.setVisibility(View.VISIBLE);
                        if (checkEnabled()) {
                            // Bit 1 of abilityFlags starts the rotation; bit 2 stops it. This
                            // applies only when abilities are enabled, and otherwise any animation
                            // is cleared.
                            if ((info.abilityFlags & 1) == 1) {
                                holder.previewImage.startAnimation(holder.animationSet);
                            } else if ((info.abilityFlags & 2) == 2) {
                                holder.previewImage.clearAnimation();
                            }
                        } else {
                            holder.previewImage.clearAnimation();
                        }
                    } else {
                        holder.container.setVisibility(View.GONE);
                    }

                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(info.name);
                    imageUrl = info.thumbUrl;

                    if (info.templateType == 1) {
                        LabelRecorder.getInstance().record(1, info.likes,
                                info.commentCount, info.downloads, info.token);
                    }
                }

                ImageLoader.with(mContext).load(imageUrl)
                        .options(imageOption).into(holder.thumb);

                // Only even positions are reported, for example 0, 2 and 4 out of 0 to 5.
                if (reportExposure && position % 2 == 0) {
                    StatisticsManager2.getInstance().recordInt(50005, position);
                }
            }
        } else {
            // Sort mode hides name, flag, ability and overlay views and shows only the image, with
            // the name as its content description.
            holder.flag.setVisibility(View.GONE);
            holder.container.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);

            SortSkinInfo info = getSortSkinInfo(position);
            holder.nameText.setVisibility(View.GONE);

            // Rank 2 is an ad tile that takes its image from adInfo, or none when adInfo is
            // missing; other ranks use picUrl.
            if (info.rank == 2) {
                if (info.adInfo != null) {
                    imageUrl = info.adInfo.getImageUrl();
                } else {
                    imageUrl = null;
                }
            } else {
                imageUrl = info.picUrl;
            }

            ImageLoader.with(mContext).load(imageUrl)
                    .options(imageOption).into(holder.thumb);

            holder.thumb.setContentDescription(info.name);
            // Recorded on every bind, so scrolling back reports a position again.
            StatisticsManager2.getInstance().recordInt(50015, position);

            // Rank 1 tiles record their category id and rank 2 tiles record none; other ranks
            // record no label.
            if (info.rank == 1) {
                LabelRecorder.getInstance().record(1, info.likes,
                        info.commentCount, info.downloads, info.cateId);
            } else if (info.rank == 2) {
                LabelRecorder.getInstance().record(1, info.likes,
                        info.commentCount, info.downloads, null);
            }
        }

        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }
}
