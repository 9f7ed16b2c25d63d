/*
 * Feeds a list of corpus entries into rows that each hold an expandable text block, a clickable
 * title view and a divider. Rows are inflated once and then recycled through a view holder kept in
 * the row's tag. Colors, text size, the pressed background, the click listener and the arrows are
 * applied only when a row is first inflated. The two arrow drawables are decoded, scaled and
 * tinted for the first row and cached in fields, so later rows reuse them. getCount reports zero
 * rows until setContents supplies a list.
 */
package com.baidu.input.lazy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;

public class LazyCorpusAdapter extends BaseAdapter {

    /**
     * Entries shown by the list, held by reference as passed to setContents; null means no rows.
     */
    private ArrayList<LazyInfo.Content> contents;
    /**
     * One array shared by all rows and handed to each ExpandableTextView with its position, so
     * per-position state lives in the adapter rather than in recycled views.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    private View.OnClickListener onClickListener;
    private LazyCorpusColorPick colorPick;
    /**
     * Cached arrow drawables shared by every row; each stays null if its bitmap resource fails to
     * decode.
     */
    private Drawable expand;
    private Drawable collapsed;

    public LazyCorpusAdapter(View.OnClickListener onClickListener, LazyCorpusColorPick color) {
        this.onClickListener = onClickListener;
        this.colorPick = color;
    }

    public void setContents(ArrayList<LazyInfo.Content> contents) {
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents != null ? contents.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; the entry travels as the title view's tag
        // set in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Everything in this branch runs only for freshly inflated rows; recycled rows keep that
        // setup and only receive new data below.
        if (convertView == null) {
            convertView = LayoutInflater.from(Global.getAppContext()).inflate(R.layout.lazy_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.expandableTextView = (ExpandableTextView) convertView.findViewById(R.id.lazy_item);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.expandable_text);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.divider.setBackgroundColor(colorPick.getPressOverlayColor());

            convertView.setTag(viewHolder);
            viewHolder.textView.setTextColor(colorPick.getTextColor());
            // Must run before the padding step, which reads expand's intrinsic height.
            initArrowDrawables(viewHolder.expandableTextView);
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LazyCorpusMode.LazyCorpusDime.getTitleTextSize());
            viewHolder.textView.setBackgroundDrawable(createPressedBackground());
            // One listener serves all rows and can tell them apart by the content tag set on this
            // view.
            viewHolder.textView.setOnClickListener(onClickListener);

            viewHolder.expandableTextView.setSelfClickToExpand();

            View expand_collapse = convertView.findViewById(R.id.expand_collapse);
            // beautify arrow
            int top = (int) (LazyCorpusMode.LazyCorpusDime.getTitleTextSize() * 1.3f - expand.getIntrinsicHeight()) >> 1;
            // Centres the arrow on the first title line, taken as 1.3 times the text size: a 40 px
            // title with a 24 px arrow gives (52 - 24) >> 1 = 14 px added to the top padding, once
            // per inflated view.
            expand_collapse.setPadding(
                    expand_collapse.getPaddingLeft(), expand_collapse.getPaddingTop() + top,
                    expand_collapse.getPaddingRight(), expand_collapse.getPaddingBottom()
            );
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind, because a recycled row may still carry another position's
        // entry.
        viewHolder.textView.setTag(contents.get(position));
        viewHolder.expandableTextView.setText(contents.get(position).text,
                checkedStates, position);
        return convertView;
    }

    /**
     * Scales each bitmap from base to screen scale with rounding, e.g. width 30 at screen scale 3
     * and base 2 gives (int)(45 + 0.5) = 45 px, and, with no input skin visible, tints it with the
     * text color at alpha 153 of 255, about 60 percent opacity.
     */
    private void initArrowDrawables(ExpandableTextView expandableTextView) {
        if (expand == null) {
            Bitmap arrowToNormal = BitmapFactory.decodeResource(expandableTextView.getResources(), R.drawable.lazy_arrow_to_normal);
            if (arrowToNormal != null) {
                int w = arrowToNormal.getWidth();
                int h = arrowToNormal.getHeight();
                if (Global.baseScale != Global.screenScale) {
                    arrowToNormal = Bitmap.createScaledBitmap(arrowToNormal,
                            (int) (w * Global.screenScale / Global.baseScale + 0.5f),
                            (int) (h * Global.screenScale / Global.baseScale + 0.5f), true);
                }
                if (!SkinStatus.isInputSkinVisible()) {
                    int color = colorPick.getTextColor();
                    arrowToNormal = GraphicsLibrary.getBitmapByColor(arrowToNormal,
                            Color.argb(153, Color.red(color), Color.green(color), Color.blue(color)));
                }
                expand = new BitmapDrawable(expandableTextView.getResources(), arrowToNormal);
            }
        }
        if (collapsed == null) {
            Bitmap arrowToExpand = BitmapFactory.decodeResource(expandableTextView.getResources(), R.drawable.lazy_arrow_to_expand);
            if (arrowToExpand != null) {
                int w2 = arrowToExpand.getWidth();
                int h2 = arrowToExpand.getHeight();
                if (Global.baseScale != Global.screenScale) {
                    arrowToExpand = Bitmap.createScaledBitmap(arrowToExpand,
                            (int) (w2 * Global.screenScale / Global.baseScale + 0.5f),
                            (int) (h2 * Global.screenScale / Global.baseScale + 0.5f), true);
                }
                if (!SkinStatus.isInputSkinVisible()) {
                    int color = colorPick.getTextColor();
                    arrowToExpand = GraphicsLibrary.getBitmapByColor(arrowToExpand,
                            Color.argb(153, Color.red(color), Color.green(color), Color.blue(color)));
                }
                collapsed = new BitmapDrawable(expandableTextView.getResources(), arrowToExpand);
            }
        }

        expandableTextView.setExpandDrawable(expand);
        expandableTextView.setCollapsedDrawable(collapsed);
    }

    /**
     * Returns a new drawable per row. The pressed state is added first because a StateListDrawable
     * uses the first matching entry and the empty set matches every state.
     */
    public StateListDrawable createPressedBackground() {
        StateListDrawable drawable = new StateListDrawable();
        ColorDrawable transparent = new ColorDrawable(0);
        ColorDrawable colorDrawable = new ColorDrawable(colorPick.getItemBgColor());
        drawable.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
        drawable.addState(new int[]{}, transparent);
        return drawable;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView textView;
        private ExpandableTextView expandableTextView;
        private View divider;
    }
}
