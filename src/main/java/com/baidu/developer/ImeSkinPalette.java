/*
 * Builds a debugging palette for the input method's skin colors out of nested AlertDialogs. show()
 * lists five color slots held in a static list shared by every instance; tapping a slot opens an
 * editor dialog whose three-page ViewPager lets the user pick from a fixed grid, copy a color read
 * from the live keymap's styles, or type ARGB channel values. Every edit writes straight into the
 * slot's ColorEntry and refreshes the preview; confirm closes the editor and redraws the list, and
 * cancel restores the color cloned when the editor opened. The style colors are gathered once, in
 * the constructor, from the keymap that is current after a keymap switch.
 */
package com.baidu.developer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ThemeColors;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.CandLoader;
import com.baidu.input.ime.params.CandStyleParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.pub.Global;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImeSkinPalette {

    private Context mContext = null;

    /**
     * Static so the five slots and their edits outlive any one palette; volatile because
     * initSharedEntries reads it outside the lock. The clear footer sets it to null, after which
     * the next constructor call rebuilds five white defaults.
     */
    private static volatile List<ColorEntry> sharedEntries = null;
    /**
     * Colors read from the keymap styles, filled once by loadStyleEntries and shown on the pager's
     * middle page. They are added in this order: candidate bar, keys, list, input, more, then the
     * panel background.
     */
    private List<ColorEntry> styleEntries = new ArrayList<ColorEntry>();
    private SkinListAdapter skinAdapter = new SkinListAdapter();
    /**
     * Replaced each time an editor dialog opens; the cancel button reads its originalEntry, so it
     * refers to the most recently built pager.
     */
    private PalettePagerAdapter palettePager = null;

    /**
     * Shared by the list dialog and every editor dialog: each setView before create replaces the
     * content while the title stays the same.
     */
    private AlertDialog.Builder dialogBuilder = null;

    /**
     * Preview views of the editor that opened last; updateColorPreview writes to whichever pair is
     * current.
     */
    private Button colorButton = null;
    private TextView colorValueText = null;
    /**
     * Channel fields of the latest pager, assigned in addChannelEditors and refilled by
     * IndicatorPageListener when page 2 is selected.
     */
    private EditText alphaEdit = null,
            redEdit = null,
            greenEdit = null,
            blueEdit = null;

    /**
     * Bound to the main looper so the delayed channel refresh runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Width of the skin list, read after layout; one third of it is the width of each pager tab
     * indicator.
     */
    private int pagerWidth = 0;

    public ImeSkinPalette(Context context,String title){
        mContext = context;
        dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle(title);
        // Rebuilds the shared slots if the clear footer dropped them, before any adapter reads
        // them.
        initSharedEntries();

        // Keymap colors are collected here rather than in show(), so they reflect the keymap at
        // construction time.
        loadStyleEntries();


    }

    /**
     * Double-checked creation: the outer check skips the lock once the list exists, and the inner
     * one stops two threads that both saw null from each building a list. The list is filled in a
     * local before being published through the volatile field, so no reader sees it half built.
     */
    private static void initSharedEntries() {
        if (sharedEntries == null) {
            synchronized (ImeSkinPalette.class) {
                if (sharedEntries == null) {
                    final List<ColorEntry>
                            entries = new ArrayList<ColorEntry>(5);
                    for (int i = 0; i < 5; i++) {
                        entries.add(new ColorEntry());
                    }
                    sharedEntries = entries;
                }
            }
        }
    }

    /**
     * Each call builds a new list dialog over the same shared slots.
     */
    public void show() {
        showSkinList();
    }

    private void showSkinList() {
        ListView skinList = new ListView(mContext);
        skinList.setBackgroundColor(Color.BLACK);
        dialogBuilder.setView(skinList);
        // Created before the footer is added because the footer's click listener captures this
        // dialog to dismiss it.
        final AlertDialog testDialog = dialogBuilder.create();

        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        addClearFooter(skinList, testDialog);

        skinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes sharedEntries directly, so row n edits slot n.
                final ColorEntry entry = sharedEntries.get(position);

                showColorDialog(entry);
            }

        });
        skinList.setAdapter(skinAdapter);
        testDialog.show();

        // Posting defers the width read until the list has been laid out; before that getWidth
        // returns 0.
        skinList.post(new Runnable() {
            public void run() {
                pagerWidth = skinList.getWidth();
            }
        });
    }

    private void addClearFooter(final ListView skinList, final AlertDialog testDialog) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        Button clearFooter = new Button(mContext);
        // Full-width button 100 pixels high, with a 10 pixel top margin below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100);
        params.setMargins(0, 10, 0, 0);
        clearFooter.setLayoutParams(params);
        clearFooter.setText("清除当前所有配置并释放内存");
        clearFooter.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Drops the shared list so its entries can be collected; nothing is rebuilt until
                // a new palette is constructed.
                sharedEntries = null;
                testDialog.dismiss();
            }
        });
        layout.addView(clearFooter);
        skinList.addFooterView(layout);
    }

    /**
     * Stacks the info rows, then the pager, then the buttons, top to bottom in that order.
     */
    private void showColorDialog(final ColorEntry entry) {
        LinearLayout dialogLayout = new LinearLayout(mContext);
        dialogLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        dialogLayout.setPadding(10, 10, 10, 10);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.setBackgroundColor(Color.BLACK);

        dialogBuilder.setView(dialogLayout);
        final AlertDialog testDialog = dialogBuilder.create();

        // Must run before the pager is built: it sets colorButton and colorValueText, which every
        // edit made on the pager pages refreshes.
        addColorInfo(entry, dialogLayout);
        addColorPager(entry, dialogLayout);

        addActionButtons(dialogLayout, testDialog, entry);

        testDialog.show();
        // Cleared after show(): AlertDialog can set these flags, which keep the dialog's EditText
        // fields from bringing up the soft keyboard; the input mode then asks for the keyboard to
        // be visible.
        testDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        testDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Adds two rows: a swatch with the hex value, and the entry's description.
     */
    private void addColorInfo(ColorEntry entry, ViewGroup layout) {
        LinearLayout colorBox = new LinearLayout(mContext);
        colorBox.setOrientation(LinearLayout.HORIZONTAL);
        colorBox.setPadding(10, 10, 10, 10);

        TextView colorTitle = new TextView(mContext);
        colorTitle.setText("当前颜色:");

        Button colorSquare = new Button(mContext);
        // One LayoutParams with a 20 pixel left margin is shared by the swatch, the value text and
        // the description text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 0, 0);
        colorSquare.setLayoutParams(lp);

        TextView colorValue = new TextView(mContext);
        colorValue.setLayoutParams(lp);
        colorBox.addView(colorTitle);
        colorBox.addView(colorSquare);
        colorBox.addView(colorValue);

        // Kept in fields so later picks on the pager pages can refresh this dialog's preview.
        this.colorButton = colorSquare;
        this.colorValueText = colorValue;
        updateColorPreview(entry);

        LinearLayout colorUse = new LinearLayout(mContext);
        colorUse.setOrientation(LinearLayout.HORIZONTAL);
        colorUse.setPadding(10, 10, 10, 10);
        TextView useTitle = new TextView(mContext);
        useTitle.setText("用途:");
        TextView useContent = new TextView(mContext);
        useContent.setLayoutParams(lp);
        useContent.setText(entry.description);
        colorUse.addView(useTitle);
        colorUse.addView(useContent);

        layout.addView(colorBox);
        layout.addView(colorUse);
    }

    private void addColorPager(ColorEntry entry, ViewGroup layout) {
        LinearLayout colorSettings = new LinearLayout(mContext);
        colorSettings.setOrientation(LinearLayout.VERTICAL);
        // The settings block and the pager each take weight 1 with zero height, so they fill
        // whatever height the info rows and buttons leave.
        colorSettings.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        ImageView indicator = new ImageView(mContext);
        indicator.setBackgroundColor(0xFF4169E1);
        // The tab indicator is one third of pagerWidth wide and starts at the second third to mark
        // page 1. With a width of 900 it is 300 wide at x 300; the page listener moves it from
        // there.
        indicator.setLayoutParams(new LayoutParams(pagerWidth / 3, 6));
        indicator.setX(pagerWidth / 3 * 1);//middle page tab

        ViewPager testPager = new ViewPager(mContext);
        testPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        palettePager = new PalettePagerAdapter(entry);
        testPager.setAdapter(palettePager);

        testPager.setOnPageChangeListener(new IndicatorPageListener(entry, indicator));
        // Set after the listener is attached; onPageSelected(1) matches the listener's starting
        // currentPage, so no animation runs.
        testPager.setCurrentItem(1);

        colorSettings.addView(indicator);
        colorSettings.addView(testPager);

        layout.addView(colorSettings);
    }


    /**
     * Confirm keeps the edits already written into the entry; cancel puts back the color cloned
     * when the pager was built and leaves the dialog open.
     */
    private void addActionButtons(ViewGroup layout, final AlertDialog testDialog, final ColorEntry entry) {
        Button confirm = new Button(mContext);
        LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 80);
        lpc.setMargins(0, 20, 0, 10);
        confirm.setLayoutParams(lpc);

        confirm.setText("确认");

        Button cancel = new Button(mContext);
        LinearLayout.LayoutParams lpcr = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 80);
        cancel.setLayoutParams(lpcr);

        cancel.setText("撤销");

        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                testDialog.dismiss();
                // Redraws the list rows from sharedEntries, which already hold the edit.
                skinAdapter.notifyDataSetChanged();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the color is restored; the source label keeps the value of the last edit.
                entry.color = palettePager.originalEntry.color;
                updateColorPreview(entry);
            }
        });
        layout.addView(confirm);
        layout.addView(cancel);
    }

    private void loadStyleEntries() {
        // The input state is set and the keymap switched before reading, so the entries come from
        // the keymap that is live after the switch.
        Global.imeService.inputStat.setState((byte) 10);
        KeymapSwitcherFactory.getInstance().switchKeymap(false, false);


        final KeyMap liveKeymap = Global.imeService.softKeyboardView.keymap;


        final CandLoader candLoader = liveKeymap.cand.loader;
        Field candField = null;
        CandStyleParam cand = null;
        // the cand style is held in a private field of the loader
        try {
            // If the field is missing or unreadable, cand stays null and the four candidate bar
            // entries are skipped.
            candField = candLoader.getClass().getDeclaredField("mCand");
            candField.setAccessible(true);
            cand = (CandStyleParam) candField.get(candLoader);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }

        if (cand != null) {
            // The candidate style param's imageId and, below, spacingY are used as style ids into
            // KeymapLoader.rootCss.
            short candStyleID = cand.imageId;
            final StyleParam candStyle = KeymapLoader.rootCss.getStyle(candStyleID);
            styleEntries.add(new ColorEntry(candStyle.pressedColor, "cand条的前景的选中态颜色"));
            styleEntries.add(new ColorEntry(candStyle.normalColor, "cand条的前景的非选中态颜色"));

            short itemStyleID = cand.spacingY;

            final StyleParam itemStyle = KeymapLoader.rootCss.getStyle(itemStyleID);

            styleEntries.add(new ColorEntry(itemStyle.pressedColor, "cand条第一个单元格的前景的选中态的颜色"));
            styleEntries.add(new ColorEntry(itemStyle.normalColor, "cand条第一个单元格的前景的非选中态的颜色"));

        }

        // Each key that has a style adds a pressed entry and then a normal entry, labelled with the
        // key's index (the keymap's keys start at 1; slot 0 is unused). The list, input and more
        // areas add theirs when the keymap gives them a style, as the keyboard reads them.
        if (liveKeymap.keys != null) {
            // Example: keys of length 4 with every key styled gives six entries, two each for keys
            // 1, 2 and 3.
            final int keyCount = liveKeymap.keys.length;

            for (int i = 1; i < keyCount; i++) {
                StyleParam key = KeymapLoader.rootCss.getStyle(liveKeymap.keys[i].styleId);
                if (key != null) {
                    styleEntries.add(new ColorEntry(key.pressedColor, "key的第" + i + "个前景的选中态颜色"));
                    styleEntries.add(new ColorEntry(key.normalColor, "key的第" + i + "个前景的非选中态颜色"));
                }
            }
        }

        if (liveKeymap.list != null) {
            // list.borderWidth is used as the list's style id; a null style adds nothing.
            short listStyleID = liveKeymap.list.borderWidth;
            final StyleParam listStyle = KeymapLoader.rootCss.getStyle(listStyleID);
            if (listStyle != null) {
                styleEntries.add(new ColorEntry(listStyle.pressedColor, "list的前景的选中态颜色"));
                styleEntries.add(new ColorEntry(listStyle.normalColor, "list的前景的非选中态颜色"));
            }
        }

        // input.secondary is used as the input area's style id.
        short inputStyleID = liveKeymap.input.secondary;
        final StyleParam inputStyle = KeymapLoader.rootCss.getStyle(inputStyleID);
        if (inputStyle != null) {
            styleEntries.add(new ColorEntry(inputStyle.pressedColor, "input的前景的选中态颜色"));
            styleEntries.add(new ColorEntry(inputStyle.normalColor, "input的前景的非选中态颜色"));
        }

        // more.textStyleId is the more area's style id.
        short moreStyle_ID = liveKeymap.more.textStyleId;
        final StyleParam moreStyle = KeymapLoader.rootCss.getStyle(moreStyle_ID);
        if (moreStyle != null) {
            styleEntries.add(new ColorEntry(moreStyle.pressedColor, "more的前景的选中态颜色"));
            styleEntries.add(new ColorEntry(moreStyle.normalColor, "more的前景的非选中态颜色"));
        }

        // background of the floating panels
        ColorEntry checkLatinStatus = new ColorEntry(ThemeColors.computeBgColor(), "浮层背景色");
        // Added with no condition, so whenever loading completes the list ends with this entry.
        // With the candidate bar, three styled keys, list, input and more all present, the list
        // holds 4 + 6 + 2 + 2 + 2 + 1 = 17 entries.
        styleEntries.add(checkLatinStatus);
    }

    /**
     * Either view may still be null before addColorInfo has run, so each is updated on its own.
     * For a white entry the text reads 数值:0xFFFFFFFF.
     */
    private void updateColorPreview(ColorEntry selected) {
        if (colorButton != null) {
            colorButton.setBackgroundColor(selected.color);
        }

        if (colorValueText != null) {
            String format = "数值:%s";
            final String mHex = selected.toString();
            String formatted = String.format(format, mHex);
            colorValueText.setText(formatted);
        }
    }

    /**
     * A mutable color slot used by reference: the grid, style list and channel fields all write
     * color and from on the same instance the list shows.
     */
    static class ColorEntry implements Cloneable {
        /**
         * Packed ARGB int as read by the android.graphics.Color helpers.
         */
        int color;
        /**
         * Label of where the current color came from, rewritten by each kind of edit.
         */
        String from;

        /**
         * Every constructor ends by setting the default text here, and none of the code shown
         * assigns it afterwards; the style entries put their labels in from instead.
         */
        String description;

        /**
         * Appends a note only when the color equals Color.TRANSPARENT, that is 0; any other color
         * returns from unchanged.
         */
        public String sourceNote() {
            return color == Color.TRANSPARENT ?
                    from + "\n该项当前皮肤可能未使用" : from;
        }

        /**
         * Default slot: opaque white with the default source label.
         */
        public ColorEntry() {
            this(Color.WHITE);
        }

        public ColorEntry(int color) {
            this(color, "默认设置");
        }

        public ColorEntry(int color, String note) {
            this.color = color;
            this.from = note;
            description = "当前未使用,或用户未设置";
        }

        /**
         * Returns one 0 to 255 component of the packed color; for 0xFF4169E1, RED gives 65.
         */
        public int channelValue(ColorChannelType channelType){
            int value = 0;
            switch(channelType){
                case ALPHA:
                    value = Color.alpha(color);
                    break;
                case RED:
                    value = Color.red(color);
                    break;
                case GREEN:
                    value = Color.green(color);
                    break;
                case BLUE:
                    value = Color.blue(color);
                    break;
            }
            return value;
        }

        /**
         * Shallow copy, which is enough here because the fields are an int and Strings.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public String toString() {
            // %08x pads to eight hex digits and prints negative ints as their two's-complement
            // bits, so Color.WHITE (-1) becomes 0xFFFFFFFF and 0x00000010 keeps its leading zeros.
            return "0x" + String.format("%08x", this.color).toUpperCase();
        }
    }//Color Entry

    /**
     * Reads sharedEntries on every call rather than holding a copy, so edits appear after
     * notifyDataSetChanged.
     */
    class SkinListAdapter extends BaseAdapter {

        public SkinListAdapter() {
        }

        @Override
        public int getCount() {
            return sharedEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return sharedEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkinRowHolder holder = null;
            // Rows are built only when no recycled view is offered; a recycled row carries its
            // holder in the tag.
            if (convertView == null) {
                LinearLayout itemLayout = new LinearLayout(mContext);
                itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setPadding(10, 10, 10, 10);

                LinearLayout colorInfo = new LinearLayout(mContext);
                colorInfo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        100));
                colorInfo.setOrientation(LinearLayout.HORIZONTAL);

                TextView colorIndex = new TextView(mContext);

                Button colorSquare = new Button(mContext);

                // Swatch and description split the width left after the index label 3 to 7.
                LinearLayout.LayoutParams lpColorSquare = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3);
                lpColorSquare.setMargins(20, 0, 0, 0);
                colorSquare.setLayoutParams(lpColorSquare);
                // Keeps the button from taking focus from the row, so the list's item click
                // listener still handles row clicks.
                colorSquare.setFocusable(false);

                TextView colorDescription = new TextView(mContext);

                LinearLayout.LayoutParams rlpDescription = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 7);
                rlpDescription.setMargins(20, 0, 0, 0);
                colorDescription.setLayoutParams(rlpDescription);
                colorDescription.setGravity(Gravity.CENTER_VERTICAL);


                colorInfo.addView(colorIndex);
                colorInfo.addView(colorSquare);
                colorInfo.addView(colorDescription);

                TextView colorSource = new TextView(mContext);
                colorSource.setGravity(Gravity.CENTER_VERTICAL);

                itemLayout.addView(colorInfo);
                itemLayout.addView(colorSource);

                holder = new SkinRowHolder();
                holder.indexLabel = colorIndex;
                holder.swatch = colorSquare;
                holder.descriptionView = colorDescription;
                holder.sourceView = colorSource;

                convertView = itemLayout;
                convertView.setTag(holder);

            } else {
                holder = (SkinRowHolder) convertView.getTag();
            }

            final ColorEntry entry = sharedEntries.get(position);
            // The label is C followed by the position, C0 to C4 for the five slots.
            final String index = "C" + position;
            holder.indexLabel.setText(index);

            holder.swatch.setBackgroundColor(entry.color);
            holder.descriptionView.setText(entry.description);
            // An untouched slot reads 0xFFFFFFFF/ 来源: 默认设置.
            String format = "%s/ 来源: %s";
            final String formatted = String.format(format, entry.toString(), entry.from);
            holder.sourceView.setText(formatted);

            return convertView;
        }

        /**
         * Caches a row's child views so rebinding a recycled row needs no lookups.
         */
        public final class SkinRowHolder {
            public Button swatch;
            public TextView indexLabel;
            public TextView descriptionView;
            public TextView sourceView;
        }
    }

    /**
     * Lists styleEntries on the pager's middle page; each row shows the hex value above
     * sourceNote.
     */
    class StyleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return styleEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return styleEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StyleRowHolder holder = null;
            if (convertView == null) {
                LinearLayout itemLayout = new LinearLayout(mContext);
                // Rows are a fixed 120 pixels high, with swatch and label splitting the width 1 to
                // 4.
                itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 120));
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                Button colorSquare = new Button(mContext);

                LinearLayout.LayoutParams lpcs = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                colorSquare.setLayoutParams(lpcs);
                colorSquare.setFocusable(false);

                TextView colorDescription = new TextView(mContext);

                LinearLayout.LayoutParams rlpDescription = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4);
                rlpDescription.setMargins(20, 0, 0, 0);
                colorDescription.setLayoutParams(rlpDescription);

                itemLayout.addView(colorSquare);
                itemLayout.addView(colorDescription);

                holder = new StyleRowHolder();
                holder.swatch = colorSquare;
                holder.label = colorDescription;

                convertView = itemLayout;
                convertView.setTag(holder);

            } else {
                holder = (StyleRowHolder) convertView.getTag();
            }

            final ColorEntry entry = styleEntries.get(position);

            holder.swatch.setBackgroundColor(entry.color);
            String format = "%s\n%s";
            String label = String.format(format, entry.toString(), entry.sourceNote());
            holder.label.setText(label);

            return convertView;
        }

        public final class StyleRowHolder {
            public Button swatch;
            public TextView label;
        }
    }

    /**
     * Builds all three pages up front in a fixed order: grid at 0, style list at 1, channel fields
     * at 2. The start page and the page-2 refresh in IndicatorPageListener depend on that order.
     */
    class PalettePagerAdapter extends PagerAdapter {
        private List<View> pages = new ArrayList<View>();

        /**
         * entry is the slot being edited; originalEntry is its snapshot for cancel.
         */
        ColorEntry entry = null, originalEntry;

        public PalettePagerAdapter(final ColorEntry entry) {
            this.entry = entry;
            try {
                // Snapshot taken before any page can edit the entry; if cloning fails, cancel
                // falls back to opaque white.
                originalEntry = (ColorEntry) entry.clone();
            } catch (CloneNotSupportedException e) {
                originalEntry = new ColorEntry();
            }
            // The call order sets each page's index in pages.
            addColorGrid(entry);
            addStyleList();
            addChannelEditors();
        }

        private void addColorGrid(ColorEntry entry) {
            final GridView colorGrid = new GridView(mContext);

            colorGrid.setNumColumns(5);
            colorGrid.setVerticalSpacing(10);
            colorGrid.setHorizontalSpacing(10);

            final ColorGridAdapter gridAdapter = new ColorGridAdapter(entry);
            colorGrid.setAdapter(gridAdapter);

            pages.add(colorGrid);
        }

        private void addStyleList() {
            ListView styleList = new ListView(mContext);
            styleList.setAdapter(new StyleListAdapter());

            styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ColorEntry selected = styleEntries.get(position);
                    // Copies color and source into the edited slot; the selected style entry
                    // itself is left as it was.
                    entry.color = selected.color;
                    entry.from = selected.from;

                    // The preview gets the style entry, which now has the same color as the slot.
                    updateColorPreview(selected);
                }
            });

            pages.add(styleList);
        }

        private void addChannelEditors() {
            LinearLayout channelArea = new LinearLayout(mContext);
            channelArea.setOrientation(LinearLayout.VERTICAL);

            // Overwrites the palette-wide field references, so the delayed refresh in
            // IndicatorPageListener fills these four fields of the newest pager.
            alphaEdit = addChannelEditor(channelArea, ColorChannelType.ALPHA);
            redEdit = addChannelEditor(channelArea, ColorChannelType.RED);
            greenEdit = addChannelEditor(channelArea, ColorChannelType.GREEN);
            blueEdit = addChannelEditor(channelArea, ColorChannelType.BLUE);

            pages.add(channelArea);
        }

        private EditText addChannelEditor(ViewGroup parent, ColorChannelType channel) {
            LinearLayout colorLine = new LinearLayout(mContext);
            colorLine.setOrientation(LinearLayout.HORIZONTAL);

            TextView channelHint = new TextView(mContext);
            channelHint.setText(channel.getDescription());

            EditText hexColor = new EditText(mContext);
            hexColor.setHint("0~255");
            // Three characters at most, so the number parsed by the watcher never exceeds 999.
            hexColor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            // The starting text is set before the watcher is attached, so filling it does not mark
            // the entry as set by hand.
            hexColor.setText(String.valueOf(entry.channelValue(channel)));
            // Number class without the signed flag, so no minus sign can be typed.
            hexColor.setInputType(InputType.TYPE_CLASS_NUMBER);

            colorLine.addView(channelHint);
            colorLine.addView(hexColor);

            hexColor.addTextChangedListener(new ChannelTextWatcher(channel, entry));

            parent.addView(colorLine);

            return hexColor;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the views themselves, since instantiateItem returns the view.
            return view == object;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages and instantiateItem attaches it again.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));

            return pages.get(position);
        }

    }//palettePagerAdapter

    class ColorGridAdapter extends BaseAdapter {
        /**
         * 39 opaque swatches in a five-column grid: eight rows, with four in the last.
         */
        private int[] colors = {
                0xFF000000,
                0xFF292421,
                0xFFC0C0C0,
                0xFF808A87,
                0xFF708069,
                0xFF808069,

                0xFFFFFFFF,
                0xFFFAEBD7,
                0xFFF0FFFF,
                0xFFF5F5F5,
                0xFFFFFFCD,
                0xFFFFF8DC,

                0xFFFCE6C9,
                0xFFFFFF00,
                0xFFE3CF57,
                0xFFFF9912,
                0xFFEB8E55,
                0xFFFFE384,
                0xFFFFD700,
                0xFFDAA569,
                0xFFE3A869,

                0xFFFF6100,
                0xFFFF6103,
                0xFFED9121,
                0xFFFF8000,
                0xFFF5DE83,

                0xFFB0E0E6,
                0xFF4169E1,
                0xFF6A5ACD,
                0xFF87CEEB,
                0xFF00FFFF,

                0xFF385E0F,
                0xFF082E54,
                0xFF7FFFD4,
                0xFF40E0D0,
                0xFF00FF00,
                0xFF7FFF00,
                0xFF3D9140,
                0xFF00C957,
        };
        private ColorEntry entry = null;

        /**
         * One listener shared by every swatch; it reads the color back from the button's
         * background instead of from a position.
         */
        private View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because getView set the background with setBackgroundColor, which
                // gives the button a ColorDrawable.
                ColorDrawable bgdwbl = (ColorDrawable) v.getBackground();

                entry.color = bgdwbl.getColor();
                entry.from = "基本色块";
                updateColorPreview(entry);
            }
        };

        public ColorGridAdapter(ColorEntry entry) {
            this.entry = entry;
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorGridHolder holder = null;

            // Only new swatches get the listener; a recycled one already has it.
            if (convertView == null) {
                Button swatch = new Button(mContext);
                swatch.setOnClickListener(mListener);
                convertView = swatch;

                holder = new ColorGridHolder();
                holder.swatch = swatch;
                convertView.setTag(holder);
            } else {
                holder = (ColorGridHolder) convertView.getTag();
            }

            final int swatchColor = colors[position];
            // Set on every bind, so a recycled swatch shows, and on click reports, the color of
            // its new position.
            holder.swatch.setBackgroundColor(swatchColor);

            return convertView;
        }

        public final class ColorGridHolder {
            public Button swatch;
        }

    }

    /**
     * Slides the tab indicator to the selected page and refreshes the channel fields when page 2
     * opens.
     */
    class IndicatorPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 1 to match setCurrentItem(1) and the indicator's starting x.
         */
        private int currentPage = 1;
        private final ColorEntry entry;

        public final int indicatorWidth;
        private View indicator;

        public IndicatorPageListener(ColorEntry entry, View indicator) {
            this.entry = entry;
            this.indicator = indicator;

            // Computed once when the listener is made; a later change to pagerWidth does not
            // resize the steps.
            this.indicatorWidth = pagerWidth / 3;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            if (page == 2) {
                // refresh the channel fields shortly after the page is shown
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each setText below runs the channel watcher, which writes back the same
                        // channel value, leaving the color unchanged, but sets from to the manual
                        // label; saving and restoring from keeps the real source.
                        final String source = entry.from;
                        alphaEdit.setText(String.valueOf(Color.alpha(entry.color)));
                        redEdit.setText(String.valueOf(Color.red(entry.color)));
                        greenEdit.setText(String.valueOf(Color.green(entry.color)));
                        blueEdit.setText(String.valueOf(Color.blue(entry.color)));
                        entry.from = source;
                    }
                }, 500);
            }
            if (currentPage != page) {
                // Offsets are relative to the starting x one tab in: page 0 gives minus one tab
                // width, page 1 zero, page 2 plus one. With a tab width of 300, going from page 1
                // to 2 slides from 0 to 300, putting the bar at x 600.
                Animation reverseAnim = new TranslateAnimation((currentPage - 1) * indicatorWidth,
                        (page - 1) * indicatorWidth,
                        0, 0);
                currentPage = page;

                // Fill-after holds the bar at its end offset, and the next animation starts from
                // that same offset, so the moves chain without a jump.
                reverseAnim.setFillAfter(true);
                reverseAnim.setDuration(300);
                indicator.startAnimation(reverseAnim);
            }

        }

    }

    /**
     * Each constant carries the label shown beside its channel field.
     */
    enum ColorChannelType {
        ALPHA("透明度A:"), RED("红色R:"), GREEN("绿色G:"), BLUE("蓝色B:");

        private String mDescription;

        private ColorChannelType(String description) {
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Applies one typed channel to the entry on every text change.
     */
    class ChannelTextWatcher implements TextWatcher {

        private ColorChannelType channel;
        private ColorEntry entry = null;

        public ChannelTextWatcher(ColorChannelType channel, ColorEntry entry) {
            this.channel = channel;
            this.entry = entry;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field leaves the color as it was, so clearing a field before typing does
            // not change it.
            if (s == null || s.length() == 0) {
                return;
            }
            // Editing s inside afterTextChanged runs the watcher again, so returning here lets
            // that second pass parse the trimmed text. Example: 012 becomes 12, and 12 is then
            // applied.
            if (s.length() > 1 && s.toString().startsWith("0")) {
                s.delete(0, 1);
                return;
            }
            // The digit-only input type and the three-character filter keep this text a number
            // from 0 to 999.
            final int channelCode = Integer.parseInt(s.toString());
            if (channelCode < 0) {
                // Out-of-range text is replaced and this pass ends; the replacement runs the
                // watcher again, which then applies the clamped value. Example: 300 becomes 255.
                s.replace(0, s.length(), "0");
            } else if (channelCode > 255) {
                s.replace(0, s.length(), "255");
            } else {
                // Only the chosen channel changes; the other three come from the current color.
                // Example: 0xFF336699 with RED set to 200 gives 0xFFC86699.
                final int oldColor = entry.color,
                        nowAlpha = Color.alpha(oldColor),
                        nowRed = Color.red(oldColor),
                        nowGreen = Color.green(oldColor),
                        nowBlue = Color.blue(oldColor);
                switch (channel) {
                    case ALPHA:
                        entry.color = Color.argb(channelCode, nowRed, nowGreen, nowBlue);
                        break;
                    case RED:
                        entry.color = Color.argb(nowAlpha, channelCode, nowGreen, nowBlue);
                        break;
                    case GREEN:
                        entry.color = Color.argb(nowAlpha, nowRed, channelCode, nowBlue);
                        break;
                    case BLUE:
                        entry.color = Color.argb(nowAlpha, nowRed, nowGreen, channelCode);
                        break;
                }
                // Marks the entry as set by hand; the page listener restores the earlier label
                // after its own refresh.
                entry.from = "手动设置";
                updateColorPreview(entry);
            }

        }

    }

}
