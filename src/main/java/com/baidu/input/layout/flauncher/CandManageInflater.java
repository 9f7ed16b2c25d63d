/*
 * Builds and fills the rows of a list for managing candidate-bar items. createItemView inflates a
 * row and keeps its child views in a Holder stored as the row's tag. bindItemView reads that
 * Holder back to set the icon, name, description and check state from a StoreResInfo. onItemBound
 * then applies per-position visibility, striped backgrounds and position tags. Each icon is
 * decoded once per key and kept in bitmapCache for the life of the inflater, so later binds reuse
 * it.
 */
package com.baidu.input.layout.flauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.store.AbsStoreInflater;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.pub.Global;

public class CandManageInflater extends AbsStoreInflater {
    private int selectedPosition = -1;
    /**
     * -1 matches no row; onItemBound compares each position against this value.
     */
    private int placeholderPosition = -1;

    /**
     * One listener is shared by every row's checkbox; the position tag set in onItemBound tells
     * the rows apart.
     */
    private View.OnTouchListener touchListener;
    /**
     * When false, icons are stretched with FIT_XY to fill the ImageView instead of keeping the
     * layout's scale type.
     */
    private final boolean fitToBounds;
    /**
     * Reused for every tinted icon; its color is set just before each draw.
     */
    private Paint tintPaint = new ImeBasePaint();
    /**
     * Icons are keyed by a nonzero info.size or, for file icons, by the path's hash code; entries
     * are never removed.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    /**
     * Holds a row's child views so that binding avoids repeated findViewById lookups.
     */
    class Holder {
        View pageView;
        View infoView;
        ImageView iconView;
        TextView nameView, descView;
        CheckBox checkBox;

        private Holder() {}
    }

    public CandManageInflater(Context context, View.OnTouchListener touchListener, boolean fitToBounds) {
        super(context);
        this.touchListener = touchListener;
        this.fitToBounds = fitToBounds;
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    @Override
    public int getBaseWidth() {
        return 0;
    }

    @Override
    public int getBaseHeight() {
        // 60 dp converted to pixels for the current display, e.g. 120 px at density 2.0.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60f, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public void setItemWidth(int w) {

    }

    @Override
    public void setItemHeight(int h) {

    }

    @Override
    public View createItemView() {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cand_manage_item, null);
        Holder holder = new Holder();
        holder.pageView = layout.findViewById(R.id.page);
        holder.infoView = layout.findViewById(R.id.info);
        holder.iconView = (ImageView) holder.infoView.findViewById(R.id.icon);
        holder.checkBox = (CheckBox) holder.infoView.findViewById(R.id.button);
        holder.checkBox.setButtonDrawable(R.drawable.flaunch_checkbox_style);
        holder.nameView = (ImeTextView) holder.infoView.findViewById(R.id.name);
        holder.descView = (ImeTextView) holder.infoView.findViewById(R.id.desc);
        holder.checkBox.setOnTouchListener(touchListener);
        if (!fitToBounds)
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // bindItemView and onItemBound depend on this tag; a row not made here would fail their
        // Holder cast.
        layout.setTag(holder);
        return layout;
    }

    @Override
    public void bindItemView(View convertView, StoreResInfo info) {
        Holder holder = (Holder) convertView.getTag();
        Bitmap bitmap = null;
        Bitmap temp = null;
        // A nonzero size picks a built-in icon, first a skin asset numbered from it and then an
        // Android resource with that id; zero means the icon is a file at info.path.
        if (info.size != 0) {
            bitmap = bitmapCache.get(info.size);
            if (bitmap == null) {
                // The byte cast keeps only the low eight bits, so 300 becomes 44 before
                // loadSkinBitmap adds 11.
                temp = loadSkinBitmap((byte) info.size);
                if (temp != null) {
                    // The skin image is cut down to its alpha mask and painted in solid dark gray,
                    // so only its shape remains; this tinted copy is what gets cached.
                    bitmap = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    tintPaint.setColor(0xFF4C4C4C);
                    canvas.drawBitmap(temp.extractAlpha(), 0, 0, tintPaint);
                    canvas.save();
                    canvas.restore();
                    bitmapCache.put(info.size, bitmap);
                }
                else {
                    // Reached when no skin asset loads; size is then read as a drawable resource
                    // id.
                    temp = BitmapFactory.decodeResource(convertView.getResources(), info.size);
                    if (temp != null) {
                        bitmapCache.put(info.size, temp);
                        bitmap = temp;
                    }
                }
            }
        }
        else {
            // File icons share the cache with the built-in ones, keyed by the hash code of the
            // path.
            bitmap = bitmapCache.get(info.path.hashCode());
            if (bitmap == null) {
                temp = BitmapFactory.decodeFile(info.path);
                if (temp != null) {
                    bitmapCache.put(info.path.hashCode(), temp);
                    bitmap = temp;
                }
            }
        }

        // A null bitmap clears any icon left over from the row's previous use.
        holder.iconView.setImageBitmap(bitmap);
        holder.nameView.setText(info.name);
        holder.descView.setText(info.des);
        holder.checkBox.setChecked(info.selected);
    }

    @Override
    public void onItemBound(View convertView, int position) {
        Holder holder = (Holder) convertView.getTag();
        holder.pageView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the placeholder row at full height while it shows no
        // content.
        holder.nameView.setVisibility(position == placeholderPosition ? View.INVISIBLE : View.VISIBLE);
        holder.descView.setVisibility(position == placeholderPosition ? View.INVISIBLE : View.VISIBLE);
        holder.iconView.setVisibility(position == placeholderPosition ? View.INVISIBLE : View.VISIBLE);
        holder.checkBox.setVisibility(position == placeholderPosition ? View.INVISIBLE : View.VISIBLE);
        // Even positions get the even background and odd positions the odd one, giving striped
        // rows.
        holder.infoView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_bkg_even : R.drawable.list_bkg_odd);
        holder.infoView.setTag(position);
        holder.checkBox.setTag(position);
    }

    /**
     * Returns null on any exception; for example, if decodeAsset yields null and density is not 1,
     * getWidth throws.
     */
    private final Bitmap loadSkinBitmap(int skinNumber) {
        Bitmap bitmap = null;
        String path = KeymapLoader.getSkinDirPrefix();
        float density = getDensityScale();
        try {
            // The asset name joins the skin directory prefix, skinNumber plus 11, and the fifth
            // entry of SkinPathUtil.exts.
            bitmap = FileUtils.decodeAsset(
                    mContext, path + (skinNumber + 11) + SkinPathUtil.exts[4]);
            if (density != 1.0f) {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        (int)(bitmap.getWidth() * density), (int)(bitmap.getHeight() * density), true);
            }
        }
        catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns the screen density divided by its bucket (2.25, 1.5, 1.0 or 0.75); 3.0 gives about
     * 1.33 and 2.0 gives about 0.89, while 1.75 gives 1.17, which becomes 1.
     */
    public static final float getDensityScale() {
        float scale = 1.0f;
        final float density = Global.screenDensity;
        final float dpi = density >= 2.0f ? 2.25f :
                (density >= 1.5 ? 1.5f :
                        (density >= 1.0f ? 1.0f : 0.75f));
        float f = density / dpi;
        // ratios close to 1 are snapped to exactly 1
        if (!(f > 0.9f && f < 1.25f))
            scale = f;
        return scale;
    }
}
