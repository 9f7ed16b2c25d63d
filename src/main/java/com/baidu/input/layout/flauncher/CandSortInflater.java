/*
 * Builds and fills the rows of a list for reordering items, in the same way as the manage list but
 * with a reorder button image instead of a checkbox. createItemView inflates a row and stores its
 * Holder as the tag. bindItemView sets the icon, name and description from a StoreResInfo.
 * onItemBound applies striping, fades the button while a placeholder is set, and tags views with
 * their position. Icons are decoded once per key into bitmapCache and reused on later binds.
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

public final class CandSortInflater extends AbsStoreInflater {
    private int selectedPosition = -1;
    /**
     * -1 means no drag placeholder; any value of zero or more fades every row's button in
     * onItemBound.
     */
    private int placeholderPosition = -1;

    /**
     * Attached to each row's info area, so a touch anywhere on the row reaches it together with
     * the position tag.
     */
    private View.OnTouchListener touchListener;
    /**
     * When false, icons are forced to FIT_XY and fill the ImageView.
     */
    private final boolean fitToBounds;
    private Paint tintPaint = new ImeBasePaint();
    /**
     * Keyed by a nonzero info.size or by the hash code of info.path; nothing is ever evicted.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    /**
     * Caches a row's views; createItemView stores it as the row's tag.
     */
    class Holder {
        View pageView;
        View infoView;
        ImageView iconView, buttonView;
        TextView nameView, descView;

        private Holder() {}
    }

    public CandSortInflater(Context context, View.OnTouchListener touchListener, boolean fitToBounds) {
        super(context);
        this.touchListener = touchListener;
        this.fitToBounds = fitToBounds;
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    /**
     * Callers must rebind rows after changing this, because onItemBound reads it only when a row
     * is bound.
     */
    public void setPlaceholderPosition(int index) {
        placeholderPosition = index;
    }

    @Override
    public int getBaseWidth() {
        return 0;
    }

    @Override
    public int getBaseHeight() {
        // A fixed 60 dp row height, e.g. 90 px at density 1.5.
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
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cand_sort_item, null);
        Holder holder = new Holder();
        holder.pageView = layout.findViewById(R.id.page);
        holder.infoView = layout.findViewById(R.id.info);
        holder.iconView = (ImageView) holder.infoView.findViewById(R.id.icon);
        holder.buttonView = (ImageView) holder.infoView.findViewById(R.id.button);
        holder.nameView = (ImeTextView) holder.infoView.findViewById(R.id.name);
        holder.descView = (ImeTextView) holder.infoView.findViewById(R.id.desc);
        holder.infoView.setOnTouchListener(touchListener);
        if (!fitToBounds)
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // bindItemView and onItemBound cast this tag back to Holder.
        layout.setTag(holder);
        return layout;
    }

    @Override
    public void bindItemView(View convertView, StoreResInfo info) {
        Holder holder = (Holder) convertView.getTag();
        Bitmap bitmap = null;
        Bitmap temp = null;
        // A nonzero size means a built-in icon, first tried as a skin asset and then as a resource
        // id; zero means a file path.
        if (info.size != 0) {
            bitmap = bitmapCache.get(info.size);
            if (bitmap == null) {
                // The byte cast keeps the low eight bits, so 256 becomes 0 and 300 becomes 44.
                temp = loadSkinBitmap((byte) info.size);
                if (temp != null) {
                    // Only the alpha mask of the skin image is kept, filled with a dark gray
                    // paint; the tinted copy is cached under size.
                    bitmap = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    tintPaint.setColor(0xFF4C4C4C);
                    canvas.drawBitmap(temp.extractAlpha(), 0, 0, tintPaint);
                    canvas.save();
                    canvas.restore();
                    bitmapCache.put(info.size, bitmap);
                }
                else {
                    // Used when no skin asset can be loaded; size is taken as a drawable resource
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
            // File icons are cached by the hash code of their path, in the same map as the
            // built-in icons.
            bitmap = bitmapCache.get(info.path.hashCode());
            if (bitmap == null) {
                temp = BitmapFactory.decodeFile(info.path);
                if (temp != null) {
                    bitmapCache.put(info.path.hashCode(), temp);
                    bitmap = temp;
                }
            }
        }
        // A null bitmap clears the icon left by the row's previous binding.
        holder.iconView.setImageBitmap(bitmap);

        holder.nameView.setText(info.name);
        holder.descView.setText(info.des);
    }

    @Override
    public void onItemBound(View convertView, int position) {
        Holder holder = (Holder) convertView.getTag();
        // While any placeholder is set, every button drops to 51 of 255 (20%) opacity; otherwise
        // it is fully opaque.
        holder.buttonView.setAlpha(placeholderPosition >= 0 ? 51 : 255);
        // Even and odd positions get different backgrounds for striping.
        holder.infoView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_bkg_even : R.drawable.list_bkg_odd);
        // These position tags let the shared listener find which row a touched view belongs to.
        holder.infoView.setTag(position);
        holder.buttonView.setTag(position);
    }

    /**
     * Any exception, such as a null decode result reaching the scaling step, makes this return
     * null so the caller falls back to a resource.
     */
    private final Bitmap loadSkinBitmap(int skinNumber) {
        Bitmap bitmap = null;
        String path = KeymapLoader.getSkinDirPrefix();
        float density = getDensityScale();
        try {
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
     * Divides the density by its bucket (2.25, 1.5, 1.0 or 0.75); ratios strictly between 0.9 and
     * 1.25 become 1, so 1.75 gives 1 but 3.0 gives about 1.33.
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
