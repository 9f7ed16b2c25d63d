/*
 * List adapter for the selectable key shapes of a custom theme. The constructor parses the shape
 * list from a bundled JSON asset through KeyShapeInfoParser. getView shows each entry's settings
 * image, decoded from assets into a nine-patch drawable and held in a small LRU cache keyed by
 * that image name, and highlights the entry at selectedPosition. loadBitmap separately decodes an
 * entry's keyboard image for the caller without caching it, and release empties both cache and
 * list.
 */
package com.baidu.input.theme.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import android.support.v4.util.LruCache;
import com.baidu.NinePatchHelper;
import com.baidu.input.R;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.layout.widget.recycling.RecyclingBitmapDrawable;
import com.baidu.input.layout.widget.recycling.RecyclingImageView;
import com.baidu.input.layout.widget.recycling.RecylingNinePatchDrawable;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KeyShapeAdapter extends BaseAdapter {

    /**
     * -1 means no row is highlighted. setSelectedPosition only stores the value; the list is not
     * redrawn by the adapter.
     */
    private int selectedPosition = -1;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds at most ten drawables, since LruCache counts each entry as one by default.
     */
    private LruCache<String, RecylingNinePatchDrawable> imageCache;

    /**
     * Replaced by the parser's result, which is null when the asset text is empty or unreadable,
     * so every accessor checks for null.
     */
    List<KeyShapeInfoParser.KeyShapeInfo> keyShapeInfos = new ArrayList<KeyShapeInfoParser.KeyShapeInfo>();

    public KeyShapeAdapter(Context context) {
        super();
        this.mContext = context;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any removal, whether eviction, replacement or evictAll, goes through entryRemoved and
        // clears the removed drawable's cached flag, which loadDrawable set before inserting it.
        imageCache = new LruCache<String, RecylingNinePatchDrawable>(10) {
            @Override
            protected void entryRemoved(boolean evicted, String key,
                    RecylingNinePatchDrawable oldValue,
                    RecylingNinePatchDrawable newValue) {
                recycleEntry(evicted, key, oldValue, newValue);
            }

            protected void recycleEntry(boolean evicted, String key,
                    RecylingNinePatchDrawable oldValue,
                    RecylingNinePatchDrawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != null) {
                    oldValue.setIsCached(false);
                }
            }
        };
        // Reads the asset synchronously on the constructing thread, so the adapter has its items
        // before first use.
        loadKeyShapes();
    }

    private void loadKeyShapes() {
        KeyShapeInfoParser parser = new KeyShapeInfoParser();
        String content =
                parser.readFileText(mContext, "diytheme" +
                        File.separator + "keyshapes" + File.separator
                        + "keyshape.json");
        keyShapeInfos = parser.parseKeyShapes(content);
    }

    @Override
    public int getCount() {
        return keyShapeInfos == null ? 0 : keyShapeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // The list is sorted by each entry's position field, so item order follows the JSON
        // position values, not their order in the file.
        return keyShapeInfos == null ? null : keyShapeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =
                    inflater.inflate(R.layout.custom_skin_key_shape_item, parent, false);
            holder.imageView =
                    (RecyclingImageView) convertView.findViewById(R.id.img_keyShape_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every bind, so a recycled row shows its current entry; a failed decode sets
        // a null drawable and clears the old image.
        holder.imageView.setImageDrawable(loadDrawable(position));
        // Both branches set a background because convertView may come from a row that was
        // previously selected.
        if (position == selectedPosition) {
            convertView.setBackgroundResource(R.drawable.key_shape_focus);
        } else {
            convertView.setBackgroundResource(R.drawable.key_shape_normal);
        }
        return convertView;
    }

    static class ViewHolder {
        private RecyclingImageView imageView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getKeyShapeName(int index) {
        // Returns the keyboard image name, which indexOfKeyShape matches against, or null for an
        // out-of-range index.
        return (keyShapeInfos != null && index >= 0 && index < keyShapeInfos
                .size()) ? keyShapeInfos.get(index).getKeyboardImage() : null;
    }

    /**
     * Returns the index of the first entry whose keyboard image name equals keyboard. Falls back
     * to 0 when keyboard is null, no entry matches or the list is null, so a miss cannot be told
     * apart from a match on the first entry.
     */
    public int indexOfKeyShape(String keyboard) {
        if (keyShapeInfos != null && keyboard != null) {
            for (int i = 0; i < keyShapeInfos.size(); i++) {
                if (keyShapeInfos.get(i) != null
                        && keyShapeInfos.get(i).getKeyboardImage() != null) {
                    if (keyShapeInfos.get(i).getKeyboardImage().equals(keyboard)) {
                        return i;
                    }
                }
            }
        }

        return 0;

    }

    public void release() {
        if (imageCache != null) {
            // evictAll runs entryRemoved for each cached drawable, clearing its cached flag.
            imageCache.evictAll();
        }
        if (keyShapeInfos != null) {
            // After this getCount returns 0.
            keyShapeInfos.clear();
        }
    }

    /**
     * Returns an entry's settings image, from the cache or decoded from the keyshapes asset
     * folder; null when the entry has no settings image or decoding fails.
     */
    private Drawable loadDrawable(int index) {
        Drawable drawable = null;
        // try to restore the image from cache
        if (keyShapeInfos != null && keyShapeInfos.get(index) != null
                && keyShapeInfos.get(index).getSettingsImage() != null) {

            // Keyed by settings image name, so entries naming the same file share one drawable.
            drawable = imageCache.get(keyShapeInfos.get(index).getSettingsImage());
            if (drawable == null) {
                // load image from file using decoding the bitmap
                InputStream input = null;
                try {
                    input =
                            FileUtils.openAsset(
                                    mContext,
                                    "diytheme"
                                            + File.separator
                                            + "keyshapes"
                                            + File.separator
                                            + keyShapeInfos.get(index).getSettingsImage());
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    // The special case is chosen by the keyboard image name, while the file
                    // decoded is the settings image.
                    if (keyShapeInfos.get(index).getKeyboardImage().equals("keyshape_2.png")) {
                        // this shape is shown as a plain bitmap and is not cached
                        return new RecyclingBitmapDrawable(Global.getAppContext().getResources(), bitmap);
                    } else {
                        // The rect found in the bitmap supplies the left, right, top, bottom,
                        // width and height written into the nine-patch chunk, which controls how
                        // the drawable stretches.
                        Rect pading = NinePatchHelper.centerPixelRect(bitmap);
                        byte[] body = ImginiLoader.buildNinePatchChunk(pading.left, pading.right,
                                pading.top, pading.bottom, pading.width(),
                                pading.height());
                        drawable =
                                new RecylingNinePatchDrawable(bitmap, body, null, null);
                    }
                } catch (Exception e) {
                } finally {
                    // Closed on every path, including the early return for the plain-bitmap shape.
                    IOUtils.closeQuietly(input);
                }
                // Marked cached before put, so the removal callback can clear the flag later. A
                // failed load is not cached.
                if (drawable != null) {
                    ((RecylingNinePatchDrawable) drawable).setIsCached(true);
                    // put the drawable into cache
                    imageCache.put(keyShapeInfos.get(index).getSettingsImage(),
                            (RecylingNinePatchDrawable) drawable);
                }
            }
        }
        return drawable;
    }

    /**
     * Decodes an entry's keyboard image from the same asset folder for the caller to keep; nothing
     * here caches it. Null when the entry has no keyboard image or opening or decoding fails.
     */
    public Bitmap loadBitmap(int index) {
        InputStream input = null;
        Bitmap bitmap = null;
        if (keyShapeInfos != null && keyShapeInfos.get(index) != null
                && keyShapeInfos.get(index).getKeyboardImage() != null) {
            try {
                input =
                        FileUtils.openAsset(
                                mContext,
                                "diytheme" + File.separator
                                        + "keyshapes"
                                        + File.separator
                                        + keyShapeInfos.get(index).getKeyboardImage());
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            } finally {
                IOUtils.closeQuietly(input);
            }
        }

        return bitmap;
    }
}
