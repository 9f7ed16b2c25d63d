/*
 * Builds one ViewPager page per LazyInfo entry. Each page inflates a layout holding a ListView,
 * asks the external LoadPageContent to fill it or later release it, and shows a themed empty hint
 * when the list ends up with no adapter or no rows. The page whose id matches LAZY_MY also gets an
 * edit-bar header with add, edit and cloud-backup controls, all routed to the one click listener
 * given at construction. That page may also show a one-time backup guide, whose shown flag is kept
 * in preferences. Colors and filters come from the LazyCorpusColorPick, and sizes from
 * LazyCorpusMode.LazyCorpusDime.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ColorMatrixConstants;
import android.support.v4.content.ContextCompat;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.ArrayList;

public class LazyViewPageAdapter extends PagerAdapter {
    //所有数据
    private ArrayList<LazyInfo> lazyInfos;

    /**
     * Taken from the application context once, when the adapter is created, and reused for every
     * page.
     */
    LayoutInflater inflater = (LayoutInflater) Global.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    private View.OnClickListener clickListener;
    /**
     * Used unguarded by instantiateItem and addEditBar, so it must not be null.
     */
    private LazyCorpusColorPick colorPick;
    
    /**
     * instantiateItem checks the list's adapter right after loadContent returns to choose between
     * the list and the empty hint. loadContent is therefore expected to set the adapter
     * synchronously. destroyItem calls releaseContent after the page view has been removed.
     */
    public interface LoadPageContent {
        void loadContent(ListView listView, int position, LazyInfo model);
        void releaseContent(ListView listView, int position, LazyInfo model);
    }
    
    /**
     * May be null. Pages instantiated while it is null get no content and fall through to the
     * empty hint.
     */
    private LoadPageContent contentLoader;
    
    public void setContentLoader(LoadPageContent contentLoader) {
        this.contentLoader = contentLoader;
    }
    
    /**
     * The list is kept by reference, so changes the caller makes to it change getCount and what
     * each position maps to.
     */
    public LazyViewPageAdapter(ArrayList<LazyInfo> infos, LazyCorpusColorPick pick, View.OnClickListener listener) {
        lazyInfos = infos;
        colorPick = pick;
        clickListener = listener;
    }
    
    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return lazyInfos == null ? 0 : lazyInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must index lazyInfos. The entry's id decides whether the edit bar is added and
        // which hint text is used.
        int id = lazyInfos.get(position).id;
        View contentView = inflater.inflate(R.layout.lazy_view_page_item, container, false);
        ListView listView = (ListView)contentView.findViewById(R.id.corpus_list);
        listView.setClickable(true);
        // The header is added before loadContent runs, because ListView on older platform versions
        // rejects addHeaderView once an adapter is set.
        if (id == LazyCorpusManger.DefaultLazy.LAZY_MY.getId()) {
            addEditBar(contentView, LazyCorpusMode.LazyCorpusDime.getCategoryHeight(), listView);
        }
        container.addView(contentView);
        if (contentLoader != null) {
            contentLoader.loadContent(listView, position, lazyInfos.get(position));
        }
        // Once a header exists, getAdapter() returns the header-wrapping adapter, whose count
        // includes the header. For example, on the LAZY_MY page, an empty data adapter still gives
        // a count of 1, so the list with its edit bar stays visible.
        if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
            contentView.findViewById(R.id.err_hint).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            TextView emptyView = (ImeTextView)contentView.findViewById(R.id.err_hint);
            // The recent page gets its own message, LAZY_MY keeps the layout's default text, and
            // every other page gets the storage-error text.
            if (id == LazyCorpusManger.DefaultLazy.LAZY_RECENT.getId()) {
                emptyView.setText(R.string.lazy_corpus_empty_recent);
            } else if (id != LazyCorpusManger.DefaultLazy.LAZY_MY.getId()) {
                emptyView.setText(R.string.sdcard_error_tips_for_item);
            }
            // Under a custom theme in day mode the filter is null, so the icon keeps its own
            // colors. Otherwise it is tinted by colorPick.
            LightingColorFilter filter = LazyCorpusColorPick.isCustomTheme() && !ImePref.nightMode ? null : colorPick.getColorFilter();
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
                        LazyCorpusColorPick.createScaledDrawable(R.drawable.front_list_nonet,
                            LazyCorpusMode.LazyCorpusDime.getIconSize(), LazyCorpusMode.LazyCorpusDime.getIconSize(), filter),
                        null,null );
            emptyView.setCompoundDrawablePadding(LazyCorpusMode.LazyCorpusDime.getSmallPadding());
            emptyView.setTextColor(colorPick.getAccentColor());
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LazyCorpusMode.LazyCorpusDime.getSubLabelSize());
            // findViewById on the hint returns the hint itself, since the ids match, so this makes
            // the hint visible.
            emptyView.findViewById(R.id.err_hint).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached before the loader releases its list. position must still be a valid
        // index into lazyInfos here.
        container.removeView((View) object);
        if (contentLoader != null) {
            contentLoader.releaseContent((ListView)((View) object).findViewById(R.id.corpus_list), position, lazyInfos.get(position));
        }
    }

    @Override
    public float getPageWidth(int position) {
        return 1.0f;
    }
    
    /**
     * Builds the header at the given height, styles the add and edit labels, dividers and backup
     * icon from colorPick, and wires all three controls to clickListener. It then attempts the
     * first-run backup guide inside rootView.
     */
    public void addEditBar(View rootView, int height, ListView listView) {
        LayoutInflater inflater = (LayoutInflater) Global.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing listView as parent with attachToRoot false gives the bar layout params. Without
        // them, the height assignment on the next line would have nothing to set.
        View editBar = inflater.inflate(R.layout.lazy_corpus_edit_bar, listView, false);
        editBar.getLayoutParams().height = height;
        
        TextView addView =  (ImeTextView) editBar.findViewById(R.id.add_corpus);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LazyCorpusMode.LazyCorpusDime.getLabelTextSize());
        addView.setCompoundDrawablesWithIntrinsicBounds(LazyCorpusColorPick.createScaledDrawable(R.drawable.lazy_corpus_add,
                    LazyCorpusMode.LazyCorpusDime.getIconSize(), LazyCorpusMode.LazyCorpusDime.getIconSize(), colorPick.getColorFilter()),
                null, null, null);
        addView.setCompoundDrawablePadding(LazyCorpusMode.LazyCorpusDime.getSmallPadding());
        addView.setTextColor(colorPick.getTextColor());
        
        TextView editView =  (ImeTextView) editBar.findViewById(R.id.edit_corpus);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LazyCorpusMode.LazyCorpusDime.getLabelTextSize());
        editView.setCompoundDrawablesWithIntrinsicBounds(LazyCorpusColorPick.createScaledDrawable(R.drawable.lazy_corpus_edit,
                LazyCorpusMode.LazyCorpusDime.getIconSize(), LazyCorpusMode.LazyCorpusDime.getIconSize(), colorPick.getColorFilter()),
            null, null, null);
        editView.setCompoundDrawablePadding(LazyCorpusMode.LazyCorpusDime.getSmallPadding());
        editView.setTextColor(colorPick.getTextColor());

        editBar.findViewById(R.id.add_divider).setBackgroundColor(colorPick.getSplitLineColor());
        editBar.findViewById(R.id.add_edit_divider).setBackgroundColor(colorPick.getSplitLineColor());

        View addRoot = editBar.findViewById(R.id.add_root);
        // Each control gets its own StateListDrawable, because a Drawable instance holds state and
        // should not be shared between views.
        addRoot.setBackgroundDrawable(createPressedBackground());
        addRoot.setOnClickListener(clickListener);
        addRoot.setClickable(true);


        View editRoot = editBar.findViewById(R.id.edit_root);
        editRoot.setBackgroundDrawable(createPressedBackground());
        editRoot.setClickable(true);
        editRoot.setOnClickListener(clickListener);

        editBar.findViewById(R.id.edit_backup_divider).setBackgroundColor(colorPick.getSplitLineColor());
        ImageView backupView = (ImageView) editBar.findViewById(R.id.cloud_backup);
        Drawable drawable = backupView.getDrawable();
        // The layout may supply no image. When present, it is tinted in place.
        if (drawable != null) {
            drawable.setColorFilter(colorPick.getColorFilter());
        }
        backupView.setBackgroundDrawable(createPressedBackground());
        backupView.setClickable(true);
        backupView.setOnClickListener(clickListener);

        listView.addHeaderView(editBar);
        
        showBackupGuide(rootView);
    }
    
    /**
     * Runs only while the preference flag is false. The flag is written as soon as the guide is
     * shown, not when it is dismissed, so the guide appears at most once per stored preference.
     */
    private void showBackupGuide(View rootView) {
        boolean shown = PreferenceManager.mmkvPreference.getBoolean("lazy_corpus_backup_guide_shown", false);
        if (!shown) {
            guidePopView = rootView.findViewById(R.id.lazy_corpus_guide_pop);
            View pView = rootView.findViewById(R.id.guide_pop_view);
            Drawable pDrawable = pView.getBackground();
            TextView tip1 = (TextView)rootView.findViewById(R.id.lazy_corpus_guide_tip_0);
            TextView tip2 = (TextView)rootView.findViewById(R.id.lazy_corpus_guide_tip_1);
            ImageView dotView1 = (ImageView)rootView.findViewById(R.id.lazy_corpus_guide_dot0);
            ImageView dotView2 = (ImageView)rootView.findViewById(R.id.lazy_corpus_guide_dot1);
            // Dots and tip colors change only together with the bubble background. Once that
            // background exists, the dot drawables are assumed non-null.
            if (ImePref.nightMode && pDrawable != null) {
                pDrawable.setColorFilter(new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix));
                dotView1.getDrawable().setColorFilter(new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix));
                dotView2.getDrawable().setColorFilter(new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix));
                tip1.setTextColor(ContextCompat.getColor(Global.getAppContext(), R.color.voice_correct_tip_night));
                tip2.setTextColor(ContextCompat.getColor(Global.getAppContext(), R.color.voice_correct_tip_night));
            }
            ((RelativeLayout.LayoutParams)pView.getLayoutParams()).topMargin = LazyCorpusMode.LazyCorpusDime.getCategoryHeight() - 10;
            guidePopView.setVisibility(View.VISIBLE);
            guidePopView.setOnClickListener(clickListener);
            PreferenceManager.mmkvPreference.putBoolean("lazy_corpus_backup_guide_shown", true).apply();
        }
    }
    
    /**
     * Does nothing until showBackupGuide has actually shown a guide. Before that, guidePopView is
     * still null.
     */
    public void hideBackupGuide() {
        if (guidePopView != null && guidePopView.getVisibility() == View.VISIBLE) {
            guidePopView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Set by showBackupGuide and read by hideBackupGuide. It refers to the guide view of the last
     * page that showed it.
     */
    private View guidePopView;

    /**
     * The pressed entry must be added first. StateListDrawable picks the first matching entry, and
     * the empty state set matches every state, so reversing the order would never show the
     * overlay.
     */
    public StateListDrawable createPressedBackground() {
        StateListDrawable drawable = new StateListDrawable();
        ColorDrawable normalDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable pressedDrawable = new ColorDrawable(colorPick.getPressOverlayColor());
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[] {}, normalDrawable);
        return drawable;
    }
}
