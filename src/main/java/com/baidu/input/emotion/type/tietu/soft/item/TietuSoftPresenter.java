/*
 * Holds the sticker list for the panel and loads it from TieTuManager: subtype 11 fetches stickers
 * related to the text before the cursor, and subtype 22 fetches all saved ones padded with empty
 * placeholder beans. Each load callback builds the new list, diffs it against the old one with
 * DiffUtil and hands the result to the View. itemCount counts real beans, while items may also
 * hold placeholders. Sharing downloads the original image and, for ImageType.IMAGE results,
 * flattens it onto white before passing it to IShare.
 */
package com.baidu.input.emotion.type.tietu.soft.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.share.IShare;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.share.ShareUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.manager.tietu.TieTuManager;
import android.support.v7.util.DiffUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TietuSoftPresenter implements TietuSoftContract.Presenter {

    private TietuSoftContract.View view;
    /**
     * Null until the first load finishes; updateItems uses that to skip diffing on the first load.
     */
    protected List<EmotionBean> items;
    protected TieTuManager manager = null;
    private int itemCount;
    private int mSubType;

    public TietuSoftPresenter(TietuSoftContract.View view) {
        this.view = view;
        manager = new TieTuManager();
    }

    @Override
    public boolean isFavorite(EmotionBean bean) {
        return manager.isEmotionSaved(bean.getId());
    }

    @Override
    public void setSubType(int subType) {
        mSubType = subType;
        // Subtype 22 never loads here. For other subtypes a load runs when nothing is held yet, or
        // when subtype 33 has no real beans; otherwise the current list is shown.
        if (subType != 22) {
            if (items == null || items.size() == 0 || (itemCount == 0 && mSubType == 33)) {
                loadData();
            } else {
                view.showList();
            }
        }
    }

    @Override
    public boolean isExtraItem(int position) {
        // The adapter widens these cells: only positions 0 and 1, and none under subtype 33.
        return (mSubType != 33) && (position == 0 || position == 1);
    }

    protected String getTextBeforeCursor() {
        // Reads at most 40 characters before the cursor without styling flags; null when the
        // connection returns no text.
        CharSequence text = Emotion.getInputConnection().getTextBeforeCursor(40, 0);
        return text == null ? null : text.toString();
    }

    @Override
    public void loadData() {
        switch (mSubType) {
        case 11:
            manager.loadRelatedEmotions(getTextBeforeCursor(), items -> {
                // this.items points at the new list only long enough to size it, then is restored
                // so updateItems can diff the old list against the new one.
                List<EmotionBean> oldItems = this.items;
                this.items = items;
                itemCount = this.items.size();
                if (this.items.size() == 0) {
                    view.showEmpty();
                } else {
                    view.hideEmpty();
                }
                this.items = oldItems;
                updateItems(items);
                view.showList();
            });
            break;
        case 22:
            manager.loadAllEmotions(items -> {
                // Here the swap also lets padWithPlaceholders, which works on this.items, pad the
                // new list before the old one is restored. itemCount is taken before padding, so
                // it counts only real beans.
                List<EmotionBean> oldItems = this.items;
                this.items = items;
                if (this.items.size() == 0) {
                    view.showEmpty();
                } else {
                    view.hideEmpty();
                }
                itemCount = this.items.size();
                padWithPlaceholders();
                this.items = oldItems;
                updateItems(items);
                view.showList();
            });
            break;
        default:
            break;
        }
    }

    protected void updateItems(List<EmotionBean> items) {
        if (this.items == null) {
            this.items = items;
            view.applyDiff(false, null);
        } else {
            // The diff is computed before this.items is replaced, because its callbacks read the
            // old list through TietuSoftPresenter.this.items.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return TietuSoftPresenter.this.items.size();
                }

                @Override
                public int getNewListSize() {
                    return items.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    EmotionBean old = TietuSoftPresenter.this.items.get(oldItemPosition);
                    EmotionBean newItem = items.get(newItemPosition);
                    // Old beans with a null id never match, so they are reported as removed and
                    // their replacements as inserted.
                    return old.getId() != null && old.getId().equals(newItem.getId());
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    EmotionBean old = TietuSoftPresenter.this.items.get(oldItemPosition);
                    EmotionBean newItem = items.get(newItemPosition);
                    return old.getId() != null && old.getThumbUrl() != null && old.getId().equals(newItem.getId()) && old.getThumbUrl().equals(newItem.getThumbUrl());
                }
            });
            this.items = items;
            view.applyDiff(true, diffResult);
        }
    }

    private void padWithPlaceholders() {
        // Short lists are filled up to 7 entries and longer ones get exactly one trailing
        // placeholder: 3 beans become 7, and 10 become 11.
        if (items.size() < 7) {
            for (int i = 0, count = 7 - items.size(); i < count; ++i) {
                items.add(new EmotionBean());
            }
        } else {
            items.add(new EmotionBean());
        }
    }

    @Override
    public void deleteBean(EmotionBean bean) {
        // Only asks the manager to download the bean's image; the adapter's preview menu calls
        // this when collect is true.
        manager.downloadEmotionImage(bean);
    }

    @Override
    public void removeBean(EmotionBean bean) {
        List<EmotionBean> beans = new ArrayList<>(1);
        beans.add(bean);
        manager.deleteEmotions(beans);
        // Only the saved list (subtype 22) is updated in place. itemCount tracks real beans and
        // the list is padded again when a match leaves it short.
        if (mSubType == 22) {
            // After a removal, decrementing i rechecks the index the next entry shifted into, so
            // every bean with that id is removed. With 6 real beans and 1 placeholder, removing
            // one leaves 6 entries and padding adds one to keep 7. The view is not told here; the
            // adapter rebinds after calling this.
            for (int i = 0; i < items.size(); i++) {
                EmotionBean oldItem = items.get(i);
                String oldId = oldItem.getId();
                String id = bean.getId();
                if (oldId != null && oldId.equals(id)) {
                    items.remove(i);
                    itemCount--;
                    if (items.size() < 7) {
                        padWithPlaceholders();
                    }
                    i--;
                }
            }
        }
    }

    @Override
    public void bindItem(TietuSoftContract.ItemView view, int pos) {
        // pos must lie within the current list; placeholder or not, the bean at that index goes to
        // the cell.
        view.bind(items.get(pos), pos);
    }

    @Override
    public int getCountForType(int subType) {
        // Returns the full list size, placeholders included, for any subtype; getTotalCount gives
        // the count of real beans.
        return items == null ? 0 : items.size();
    }

    @Override
    public void shareBean(EmotionBean bean) {
        String url = bean.getOriginUrl();
        // Values that are not HTTP URLs are treated as local paths and wrapped with the file
        // scheme.
        url = ShareUtils.isHttpUrl(url) ? url : Scheme.FILE.wrap(url);
        IShare.ShareCompleteListener completeListener = new IShare.ShareCompleteListener() {
            @Override
            public void onShareComplete(String s) {
            }
        };
        ImageLoader.with(Emotion.getAppContext()).load(url)
                .download(new ImageDownloadListener() {
                    @Override
                    public void onDownloaded(File resource, ImageType imageType) {
                        // ImageType.IMAGE results are flattened onto white and shared with type 2;
                        // anything else is shared as the downloaded file with type 5. A failed
                        // download shares nothing.
                        if (imageType == ImageType.IMAGE) {
                            ServiceLocator2.get(IShare.class).share(TietuSoftPresenter.addWhiteBackground(resource.getAbsolutePath()), 2, null, completeListener);
                        } else {
                            ServiceLocator2.get(IShare.class).share(resource.getAbsolutePath(), 5, null, completeListener);
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    @Override
    public int getTotalCount() {
        return itemCount;
    }

    @Override
    public void clearItems() {
        // Clearing in place rather than nulling means the next load diffs from an empty list
        // instead of taking the first-load path.
        if (items != null) {
            items.clear();
        }
        view.applyDiff(true, null);
    }

    @Override
    public void start() {

    }

    /**
     * Writes "<path without extension>_wbg.png" next to the source (for example /a/b.gif becomes
     * /a/b_wbg.png) and returns that path, or the source path if writing fails. An existing file is
     * reused as is. A null input returns
     * null, and the path must contain a dot.
     */
    public static String addWhiteBackground(String originPath) {
        String newName = null;
        if (originPath != null) {
            newName = originPath.substring(0, originPath.lastIndexOf(".")) + "_wbg.png";
            File file = new File(newName);
            Bitmap src = BitmapFactory.decodeFile(originPath); // 从原文件取出图片

            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            if (!file.exists()) {
                FileOutputStream fos = null;
                boolean written = false;
                try {
                    fos = new FileOutputStream(newName);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(result);
                    // White is drawn first so that transparent pixels end up white once the source
                    // is drawn over it.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(src, 0, 0, null);
                    written = result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    // Write failures are only logged in debug builds; the source path is
                    // returned instead.
                    if (Macro.DEBUG) {
                        BDLog.i(e);
                    }
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            if (Macro.DEBUG) {
                                BDLog.i(e);
                            }
                        }
                    }
                    // Deleting a failed or partial file keeps the exists check from reusing it on
                    // a later call.
                    if (!written) {
                        file.delete();
                        newName = originPath;
                    }
                    src.recycle();
                    result.recycle();
                }
            }
        }
        return newName;
    }
}
