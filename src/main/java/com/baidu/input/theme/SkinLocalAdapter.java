/*
 * Turns the theme list held by ThemeArranger into grid cells for the local skin page, with
 * position 1 drawn as the custom skin cell. getView reuses or builds a ViewHolder for each cell,
 * then fills in the name, flags, ability icon animation, prize overlay and thumbnail. It also sets
 * click handling and selection badges according to the editable flag. A touch listener posts a
 * delayed message to a main-looper handler, so the long-click listener fires after the long-press
 * delay unless the gesture ends first. Call setEditable before binding cells in edit mode, because
 * it sizes the selected array. release recycles the decoded bitmaps and drops the listeners.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.io.File;
import java.util.ArrayList;

public class SkinLocalAdapter extends AbsSkinAdapter {
    /**
     * Backing list taken from ThemeArranger; notifyDataSetChanged swaps it for whatever
     * getThemeList returns once the arranger reports it is loaded.
     */
    private ArrayList<ThemeInfo> themes;

    private String customSkinName, filterText;

    private LayoutInflater inflater;

    private boolean editable;

    private boolean abilityEnabled;

    private View.OnClickListener mClickListener;

    /**
     * Runs on the main looper. A what-0 message carries the touched cell view in obj; if it is
     * delivered before the gesture ends, that view goes to the long-click listener.
     */
    private Handler longPressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (longClickListener != null) {
                        longClickListener.onLongClick((View) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One flag per theme position, read in edit mode by getView and getSelectedCount; setEditable
     * creates it with the length themes.size() has at that moment.
     */
    public boolean[] selected;

    private View.OnLongClickListener longClickListener;

    private Bitmap acgDemoBitmap;

    private Bitmap classicDemoBitmap;

    private Bitmap customBitmap;

    /**
     * The context must be an Activity, since its layout inflater is taken through a cast. The two
     * demo thumbnails are decoded once here and shared by every cell, and the custom thumbnail is
     * loaded before the list is fetched.
     */
    public SkinLocalAdapter(Context context, View.OnClickListener clickListener,
            View.OnLongClickListener longls, String skinPath) {
        super(context);
        this.mClickListener = clickListener;
        longClickListener = longls;
        inflater = ((Activity) mContext).getLayoutInflater();
        currentSkinPath = skinPath;
        customSkinName = context.getResources().getString(R.string.custom_skin);
        classicDemoBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.classic_def_skin_demo);
        acgDemoBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.acg_def_skin_demo);
        loadCustomThumbnail();
        themes = ThemeArranger.getInstance().getThemeList();
    }

    /**
     * Walks the list from the end. Each theme with a non-zero downloadState gets the state
     * filterType computes from its resolved path, old state and token; themes in state zero are
     * skipped. A null or empty list returns at once.
     */
    public void refreshSkinStates() {
        if (themes == null || themes.size() < 1) {
            return;
        }
        // 过滤下载
        ThemeInfo item;
        for (int i = themes.size() - 1; i >= 0; --i) {
            item = themes.get(i);
            if (item.downloadState != 0) {
                byte state = filterType(ThemeInfo.resolvePath(item.path),
                        item.downloadState, item.token);
                item.downloadState = state;
            }
        }
    }

    @Override
    public void refreshSkinPath() {
        // The base class updates currentSkinPath first; the custom thumbnail is then reloaded,
        // because which image it uses depends on that path.
        super.refreshSkinPath();
        loadCustomThumbnail();
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
        // Besides redrawing, this may reload the list from ThemeArranger through the overridden
        // notifyDataSetChanged.
        notifyDataSetChanged();
    }

    /**
     * 加载自定义皮肤略缩图
     */
    private final void loadCustomThumbnail() {
        ThemeInfo theme = ThemeArranger.getInstance().getCustomTheme();
        // The file is decoded only when the custom theme's thumbnail is the current skin path;
        // otherwise any earlier custom bitmap is recycled and cleared.
        if (theme != null && theme.thumbPath.equals(currentSkinPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so a sample size can be chosen without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(theme.thumbPath, options);
            final int width = options.outWidth;
            final int height = options.outHeight;
            final int max = width > height ? width : height;
            // The limit is twice the default keyboard width. With a limit of 1080 and a long side
            // of 2400 px, inSampleSize is 2400 / 1080 = 2 by integer division; a long side at or
            // under the limit is decoded at full size.
            final int l = Global.keyboardWidthDefault << 1;
            if (max > l) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = max / l;
            } else {
                options = null;
            }
            // If decoding runs out of memory, customBitmap is left null, and the fallback below
            // then supplies the default drawable.
            try {
                customBitmap = options != null
                        ? BitmapFactory.decodeFile(theme.thumbPath, options)
                        : BitmapFactory.decodeFile(theme.thumbPath);
            } catch (OutOfMemoryError e) {
                customBitmap = null;
            }
        } else {
            if (customBitmap != null) {
                customBitmap.recycle();
                customBitmap = null;
            }
        }

        // After this step customBitmap is non-null whichever branch ran, so getView can always set
        // it on the custom cell.
        if (customBitmap == null) {
            customBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.skin_custom);
        }
    }

    @Override
    public int getCount() {
        // One cell per list entry; no extra cells are added, and the entry at position 1 is drawn
        // as the custom cell.
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ThemeInfo; getThemeInfo gives the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is reused only when the recycled view carries one as its tag. Otherwise the
        // cell layout is inflated, its child views are cached, and the thumbnail is sized to
        // itemWidth by itemHeight from the base class.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.thm_skin_item, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.local_thumb);
            holder.flag = (ImageView) convertView.findViewById(R.id.skin_flag);
            holder.badge = (ImageView) convertView.findViewById(R.id.skin_checked);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.skin_overlayer);
            // A 3 dp corner radius in pixels; for example, a density of 2.0 gives 6 px on each
            // corner.
            final int cornerR = (int) (Global.density * 3);
            holder.avatar.setRoundCorner(cornerR, cornerR, cornerR, cornerR);
            holder.nameText = (TextView) convertView.findViewById(R.id.skin_name);
            holder.previewImage = (ImageView) convertView.findViewById(R.id.skin_abilities);
            holder.container = (FrameLayout) convertView
                    .findViewById(R.id.skin_abilities_container);
            holder.thumb.getLayoutParams().width = this.itemWidth;
            holder.thumb.getLayoutParams().height = this.itemHeight;
            holder.animationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.anim_flag_abilities_rotate);
            LinearInterpolator lir = new LinearInterpolator(); // for uniform
                                                               // speed
            holder.animationSet.setInterpolator(lir); // 添加匀速效果
            holder.abilityFlags = 0;
            holder.overlay = (ImageView) convertView.findViewById(R.id.skin_prize_activity);
            convertView.setTag(holder);
        }
        holder.nameText.setTypeface(TypefaceUtils.getInstance().getTypeface());
        // The cell's id carries its position for whoever receives the view in a click or
        // long-click callback.
        convertView.setId(position);
        // A new touch listener is attached on every bind. ACTION_DOWN posts the long-press
        // message, delayed by the long-press timeout minus the tap timeout. ACTION_UP or
        // ACTION_CANCEL removes all pending what-0 messages. Returning false leaves normal click
        // handling in place.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = v;
                        longPressHandler.sendMessageDelayed(msg,
                                ViewConfiguration.getLongPressTimeout() - ViewConfiguration.getTapTimeout());
                        break;
                    case MotionEvent.ACTION_UP:
                        longPressHandler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        longPressHandler.removeMessages(0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        holder.abilityFlags = 0;
        // Custom skin cell: its name comes from a string resource, and its ability container,
        // badge, avatar and prize overlay are hidden. The "new" flag shows until the DIY
        // experience preference is true.
        if (position == 1) {
            ThemeInfo theme = getThemeInfo(1);
            holder.nameText.setText(customSkinName);
            holder.container.setVisibility(View.GONE);
            // Falls back to the default custom drawable when there is no theme at position 1, or
            // when its thumbnail is not the current skin path.
            if (theme == null) {
                customBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.skin_custom);
            } else if (theme.thumbPath != null && !theme.thumbPath.equals(currentSkinPath)) {
                customBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.skin_custom);
            }

            IPreference pref = PreferenceManager.defaultPreference;
            // A missing preference store counts as false, so the "new" flag shows.
            boolean bNewFlag = (pref != null)
                    ? pref.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_DIY_THEME_EXPERIENCE), false)
                    : false;
            if (!bNewFlag) {
                holder.flag.setVisibility(View.VISIBLE);
                holder.flag.setImageResource(R.drawable.skin_flag_new);
            } else {
                holder.flag.setVisibility(View.GONE);
            }

            holder.thumb.setImageBitmap(customBitmap);
            // In edit mode the custom cell takes no clicks; outside it, clicks go to the shared
            // click listener.
            if (editable) {
                convertView.setOnClickListener(null);
            } else {
                convertView.setOnClickListener(mClickListener);
            }
            holder.badge.setVisibility(View.GONE);
            holder.badge.setSelected(false);
            holder.avatar.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
        } else {
            ThemeInfo theme = getThemeInfo(position);
            String name = null;
            if (theme != null) {
                name = theme.name;
                String path = theme.path;
                if (theme.themeType == 2) {
                    String thumb = theme.thumbPath;
                }
            }

            holder.nameText.setText(name);
            holder.abilityFlags = theme.abilityFlags;

            if (theme.hasPrize) {
                holder.overlay.setImageResource(R.drawable.skin_prize_activity);
                holder.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.overlay.setVisibility(View.GONE);
            }

            // getAppliedFlag and getAbilityFlag return a drawable id, or a negative value when
            // there is nothing to show, in which case the view is hidden.
            int flagId = getAppliedFlag(theme);
            if (flagId >= 0) {
                holder.flag.setImageResource(flagId);
                holder.flag.setVisibility(View.VISIBLE);
            } else {
                holder.flag.setVisibility(View.GONE);
            }

            int resId = getAbilityFlag(theme);
            if (resId >= 0) {
                holder.previewImage.setImageResource(resId);
                holder.container.setVisibility(View.VISIBLE);
                // When both abilityEnabled and the base enabled flag are set, the icon rotates if
                // bit value 1 of abilityFlags is set and downloadState is 2; failing that, bit
                // value 2 clears the rotation. For example, flags 3 in state 2 animate, while
                // flags 2 in state 1 stop. In any other case a reused view keeps its earlier
                // animation.
                if (checkEnabled()) { // 开启能力图标状态
                    boolean flashing = (theme.abilityFlags & 1) == 1
                            && theme.downloadState == 2;
                    if (flashing) {
                        holder.previewImage.startAnimation(holder.animationSet);
                    } else if ((theme.abilityFlags & 2) == 2) {
                        holder.previewImage.clearAnimation();
                    }
                } else {
                    holder.previewImage.clearAnimation();
                }
            } else {
                holder.container.setVisibility(View.GONE);
            }

            // Demo themes use the preloaded bitmaps. Other themes load their thumbnail file
            // through ImageLoader with loading and error placeholders. When a theme names a
            // preview file, that file's path inside the theme directory is the fallback.
            if (theme.isAcgDemo()) {
                holder.thumb.setImageBitmap(acgDemoBitmap);
            } else if (theme.isClassicDemo()) {
                holder.thumb.setImageBitmap(classicDemoBitmap);
            } else {
                if (!TextUtils.isEmpty(this.filterText)) {
                    this.filterText = null;
                }
                ImageOption.Builder optionBuilder = new ImageOption.Builder()
                        .setLoadingRes(R.drawable.loading_bg_big)
                        .setErrorRes(R.drawable.loading_bg_big)
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                if (theme != null && !TextUtils.isEmpty(theme.previewName)) {
                    optionBuilder.fallbackPath(theme.path + File.separator + theme.previewName);
                }
                ImageOption options = optionBuilder.build();
                ImageLoader.with(mContext).load(Scheme.FILE.toUri(theme.thumbPath))
                        .apply(options).into(holder.thumb);
            }

            // In edit mode only ordinary themes show the selection badge, take its state from
            // selected[position] and stay clickable; demo themes take no clicks. The ability icon
            // and prize overlay are hidden either way. Outside edit mode the badge and avatar are
            // hidden and the icon is shown.
            if (editable) {
                if (!theme.isAcgDemo() && !theme.isClassicDemo() && position != 1) {
                    holder.flag.setVisibility(View.INVISIBLE);
                    holder.badge.setVisibility(View.VISIBLE);
                    // Needs selected to have been created by setEditable with more than position
                    // entries.
                    if (selected[position]) {
                        holder.badge.setSelected(true);
                        holder.avatar.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setSelected(false);
                        holder.avatar.setVisibility(View.GONE);
                    }
                    convertView.setOnClickListener(mClickListener);
                } else {
                    holder.flag.setVisibility(View.INVISIBLE);
                    holder.badge.setVisibility(View.INVISIBLE);
                    holder.badge.setSelected(false);
                    holder.avatar.setVisibility(View.INVISIBLE);
                    convertView.setOnClickListener(null);
                }
                holder.previewImage.setVisibility(View.GONE);
                holder.overlay.setVisibility(View.GONE);
            } else {
                holder.badge.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(mClickListener);
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.badge.setSelected(false);
                holder.previewImage.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Plain indexed access; a position outside the list throws IndexOutOfBoundsException.
     */
    public ThemeInfo getThemeInfo(int position) {
        return themes.get(position);
    }

    @Override
    public final void release() {
        super.release();
        if (customBitmap != null) {
            customBitmap.recycle();
        }
        customBitmap = null;

        if (classicDemoBitmap != null) {
            classicDemoBitmap.recycle();
        }
        classicDemoBitmap = null;

        if (acgDemoBitmap != null) {
            acgDemoBitmap.recycle();
        }
        acgDemoBitmap = null;
        customSkinName = null;
        // The inflater is dropped only when the list is empty; otherwise it is kept.
        final int count = getCount();
        if (count == 0) {
            inflater = null;
        }
        mClickListener = null;
        longClickListener = null;
    }

    public void setAbilityEnabled(boolean enabled) {
        this.abilityEnabled = enabled;
    }

    @Override
    protected boolean checkEnabled() {
        // Ability animations need both this adapter's switch and the enabled flag from the base
        // class.
        return abilityEnabled && enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        // The old list is cleared and replaced only once ThemeArranger reports it is loaded; until
        // then the current list is kept and only the views refresh.
        if (ThemeArranger.getInstance().isLoaded()) {
            themes.clear();
            themes = ThemeArranger.getInstance().getThemeList();
        }
        super.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Every call resets all selections to false, sized to the list as it is now.
        this.selected = new boolean[themes.size()];
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Counts the true entries; returns 0 if setEditable has never been called.
     */
    public int getSelectedCount() {
        if (selected == null) {
            return 0;
        }
        int s = 0;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                s++;
            }
        }
        return s;
    }
}
