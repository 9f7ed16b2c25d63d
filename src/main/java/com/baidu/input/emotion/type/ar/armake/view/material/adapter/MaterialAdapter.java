/*
 * Base RecyclerView adapter for the AR material strips. It holds a mixed item list of materials,
 * categories, add-photo markers and back markers, and MaterialVH binds each item by its runtime
 * class and forwards taps to the presenter. Selection is tracked by reference in selected and
 * previousSelected; both the adapter methods and the click handlers update these fields before
 * asking for the affected rows to be redrawn. Subclasses choose layouts through getItemViewType
 * and createMaterialVH, thumbnail sources through getImageUrl, and category behavior through
 * onCategoryClick.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.StatisticsManager2;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class MaterialAdapter<T extends BaseArMaterialContract.Presenter> extends RecyclerView.Adapter {
    /**
     * Marker item for an add-photo tile; its fixed drawable is wrapped by the drawable scheme into
     * a URL the image loader accepts.
     */
    public static class AddPhotoObject {
        private final int drawableRes = R.drawable.ar_add_livephoto;

        public String getDrawableUrl() {
            return Scheme.DRAWABLE.wrap(String.valueOf(drawableRes));
        }
    }

    /**
     * Marker item for a back tile; a tap asks the presenter to switch tabs, passing the tile's
     * layout position.
     */
    public static class BackObject {
        private final int drawableRes;

        public BackObject(int drawableRes) {
            this.drawableRes = drawableRes;
        }

        public String getDrawableUrl() {
            return Scheme.DRAWABLE.wrap(String.valueOf(drawableRes));
        }
    }

    public interface OnMaterialSelectListener {
        void onMaterialSelected(ARMaterial ARMaterial, ARMaterialCategroyList.ARMaterialCategroy category, int order);
        void onCategorySelected(ARMaterialCategroyList.ARMaterialCategroy category);
    }

    protected final Context context;
    private final ImageOption.Builder imageOptionBuilder;
    /**
     * Mixed list of ARMaterial, category, AddPhotoObject and BackObject entries. Subclasses insert
     * markers into it directly, and indexes here are adapter positions.
     */
    protected List<Object> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final RecyclerView recyclerView;
    protected T presenter;

    /**
     * Compared by reference, not equals. previousSelected keeps one step of history, so a later
     * change can also redraw the row that was highlighted before.
     */
    protected Object selected, previousSelected;
    /**
     * Delay between progress-bar updates while a material downloads.
     */
    private static int refreshIntervalMs = 30;

    MaterialAdapter(RecyclerView recyclerView, T presenter) {
        // A presenter is required because the click handlers call it; the recycler view supplies
        // the context used for inflating and image loading.
        if (presenter == null) {
            throw new IllegalArgumentException("presenter is null");
        }
        this.presenter = presenter;
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
        // One builder is shared by all binds. Each bind sets its own cache key and scale type
        // before calling build.
        imageOptionBuilder = new ImageOption.Builder().setPlaceholder(R.drawable.ar_material_placeholder).setErrorImage(R.drawable.ar_material_placeholder)
                .setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setData(List data) {
        // A null list leaves the current items in place. Otherwise the contents are replaced, but
        // no notify is sent here, so the caller must trigger the refresh.
        if (data != null) {
            items.clear();
            items.addAll(data);
        }
    }

    public void changeSelected(ARMaterial material) {
        // Shifts the selection history by one step. For example, if previous is A and selected is
        // B, selecting C leaves previous B and selected C, and redraws rows A, B and C so the
        // highlights move.
        Object preSelected = previousSelected;
        previousSelected = selected;
        selected = material;

        notifyItemChanged(items.indexOf(preSelected));
        notifyItemChanged(items.indexOf(previousSelected));
        notifyItemChanged(items.indexOf(material));
    }

    /**
     * Redraws the currently selected row and the given material's row without changing the
     * selection fields.
     */
    public void refreshSelection(ARMaterial material) {
        notifyItemChanged(items.indexOf(selected));
        notifyItemChanged(items.indexOf(material));
    }

    public void scrollToMaterial(ARMaterial material) {
        int position = items.indexOf(material);
        moveToPosition(position);
    }

    private void moveToPosition(int position) {
        // Out-of-range positions are ignored, including -1 when indexOf does not find the
        // material.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Reads the visible range from the layout positions of the first and last attached
        // children.
        int firstVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // The target is before the visible window, so jumping there with scrollToPosition is
        // enough.
        if (position < firstVisibleItemPosition) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastVisibleItemPosition) {
            // The target is already visible, so the list scrolls by the child's left and top
            // offsets to align it with the start. For example, with first visible position 4 and
            // target 6, child index 2 with left 240 gives scrollBy(240, top).
            int delta = position - firstVisibleItemPosition;
            if (delta >= 0 && delta < recyclerView.getChildCount()) {
                int dx = recyclerView.getChildAt(delta).getLeft();
                int dy = recyclerView.getChildAt(delta).getTop();
                recyclerView.scrollBy(dx, dy);
            }
        } else {
            // The target is past the window. scrollToPosition only brings it into view, so the
            // method runs again after layout and then takes the visible branch to align it.
            recyclerView.scrollToPosition(position);
            recyclerView.post(()->moveToPosition(position));
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The default single view type is 1; live-photo subclasses return 2 or 3.
        return 1;
    }

    @Override
    public MaterialVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMaterialVH(parent, viewType);
    }

    public MaterialVH createMaterialVH(ViewGroup parent, int viewType) {
        // Type 2 inflates the live-photo face layout and type 3 the live-photo emotion layout;
        // type 1 and any unknown type get the normal layout.
        if (viewType == 1) {
            return new MaterialVH(inflater.inflate(R.layout.aremotion_material_item_normal, parent, false));
        } else if (viewType == 2) {
            return new MaterialVH(inflater.inflate(R.layout.aremotion_material_item_livephoto_face, parent, false));
        } else if (viewType == 3) {
            return new MaterialVH(inflater.inflate(R.layout.aremotion_material_item_livephoto_emotion, parent, false));
        }
        else {
            return new MaterialVH(inflater.inflate(R.layout.aremotion_material_item_normal, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MaterialVH) holder, position);
    }

    public void bindViewHolder(MaterialVH holder, int position) {
        Object entity = items.get(position);
        // Whether a row is highlighted depends on reference equality with selected.
        holder.bindMaterial(items.get(position), selected == entity, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the material it is currently bound to, so that a progress loop started for an earlier
     * bind can detect that the holder was reused.
     */
    class MaterialVH extends RecyclerView.ViewHolder implements BaseArMaterialContract.MaterialItemView {
        ImageView thumbView, bgMusicFlag, bgView, livePhotoIndicator;
        ImageView bgLivePhotoView; // selected background for live type 1 materials
        ProgressBar progressBar;
        ARMaterial material;

        MaterialVH(View v) {
            super(v);
            thumbView = (ImageView) v.findViewById(R.id.iv_material_thumb);
            bgMusicFlag = (ImageView) v.findViewById(R.id.iv_bgmusic_flag);
            bgView = (ImageView) v.findViewById(R.id.iv_bg);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_downloading);
            livePhotoIndicator = (ImageView) v.findViewById(R.id.iv_livephoto_indicate);
            bgLivePhotoView = (ImageView) v.findViewById(R.id.iv_bg_lp);
        }

        public void bindMaterial(Object entity, final boolean isSelected, final int position) {
            // Holders are reused, so every optional decoration is hidden first; the branches below
            // show only what this entity needs.
            progressBar.setVisibility(View.INVISIBLE);
            bgMusicFlag.setVisibility(View.INVISIBLE);
            livePhotoIndicator.setVisibility(View.INVISIBLE);
            bgView.setVisibility(View.INVISIBLE);
            // This background view is looked up by id and may be absent from the inflated layout,
            // hence the null check.
            if (bgLivePhotoView != null)
                bgLivePhotoView.setVisibility(View.INVISIBLE);

            if (entity instanceof ARMaterial) {
                final ARMaterial armaterial = (ARMaterial) entity;
                material = armaterial;
                if (armaterial.isDownloading()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Polls the download progress on the view's handler every refreshIntervalMs.
                    // The loop stops when the holder is rebound to another material or the
                    // download finishes, and it skips setProgress when the value has not changed.
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            if (material == armaterial && armaterial.isDownloading()) {
                                int progress = armaterial.getProgress();
                                if (progress != progressBar.getProgress()) {
                                    progressBar.setProgress(progress);
                                }
                                progressBar.postDelayed(this, refreshIntervalMs);
                            } else {
                                progressBar.removeCallbacks(this);
                            }
                        }
                    });
                }
                // A sound feature value of 2 shows the background-music flag.
                if (armaterial.getSoundFeature() == 2) {
                    bgMusicFlag.setVisibility(View.VISIBLE);
                }
                if (isSelected) {
                    // Live type 1 uses its own selected background, and every other type uses the
                    // normal one; live type 3 also shows the live-photo indicator.
                    if (armaterial.getLiveType() == 1) {
                        bgLivePhotoView.setVisibility(View.VISIBLE);
                    } else {
                        bgView.setVisibility(View.VISIBLE);
                    }
                    if (armaterial.getLiveType() == 3) {
                        livePhotoIndicator.setVisibility(View.VISIBLE);
                    }
                }

                // The cache key is the material's update time, so a newer update time makes the
                // loader fetch a fresh thumbnail.
                ImageLoader.with(context).load(getImageUrl(armaterial))
                        .setOption(imageOptionBuilder.cacheKey(String.valueOf(armaterial.getUpdateTime())).setScaleType(ImageView.ScaleType.CENTER_CROP).build())
                        .into(thumbView);
                itemView.setOnClickListener((v) -> {
                    // Live type 1: tapping the item that is already selected reloads categories,
                    // and tapping any other item asks the presenter to select it. The selection
                    // fields are not changed in this branch.
                    if (armaterial.getLiveType() == 1) {
                        if (selected == armaterial) {
                            presenter.loadCategories();
                        } else {
                            presenter.selectMaterial(armaterial, getLayoutPosition(), 100);
                        }
                    } else if (armaterial.getLiveType() == 3) {
                        previousSelected = selected;
                        selected = armaterial;
                        if (previousSelected != armaterial) {
                            presenter.selectMaterial(armaterial, getLayoutPosition(), 100);
                        }
                    } else if (armaterial.getLiveType() == 2) {
                        previousSelected = selected;
                        if (selected == armaterial) {
                            selected = null;
                            presenter.selectMaterial(armaterial, getLayoutPosition(), 200);
                        } else {
                            selected = armaterial;
                            presenter.selectMaterial(armaterial, getLayoutPosition(), 100);
                        }
                    }
                    // Redraws the row of the previous selection and this row. The previous row is
                    // the one recorded by the live type 2 or 3 branches, or the unchanged field
                    // for live type 1.
                    int preSelectedPosition = items.indexOf(previousSelected);
                    notifyItemChanged(preSelectedPosition);
                    notifyItemChanged(position);
                    if (Macro.ACTION_LOG_ENABLED) {
                        // Builds a key such as full_3_<id> when the context is an Activity, or
                        // half_3_<id> otherwise, where 3 is the item's index in the list.
                        String keyIndex = (context instanceof Activity ? "full" : "half") + "_" + items.indexOf(armaterial);
                        String keyValue = keyIndex + "_" + armaterial.getId();
                        StatisticsManager2.getInstance().addCount(50212, keyValue);
                    }
                });
            } else if (entity instanceof ARMaterialCategroyList.ARMaterialCategroy) {
                final ARMaterialCategroyList.ARMaterialCategroy category = (ARMaterialCategroyList.ARMaterialCategroy) entity;
                ImageLoader.with(context).load(category.getThumbPath())
                        .setOption(imageOptionBuilder.cacheKey(category.getThumbPath()).setScaleType(ImageView.ScaleType.FIT_XY).build())
                        .into(thumbView);
                // The subclass hook handles the category, and then every row is redrawn.
                itemView.setOnClickListener((v) -> {
                    onCategoryClick(category);
                    notifyDataSetChanged();
                });

            } else if (entity instanceof AddPhotoObject) {
                final AddPhotoObject addPhotoObject = (AddPhotoObject) entity;
                ImageLoader.with(context).load(addPhotoObject.getDrawableUrl()).setOption(imageOptionBuilder.cacheKey(addPhotoObject.getDrawableUrl()).setScaleType(ImageView.ScaleType.FIT_XY).build()).into(thumbView);
                itemView.setOnClickListener((v) -> {
                    // Asks the presenter for the add-photo window, passing 1 and null.
                    presenter.requestAddPhotoWindow(1, null);
                });
            } else if (entity instanceof BackObject) {
                final BackObject backObject = (BackObject) entity;
                ImageLoader.with(context).load(backObject.getDrawableUrl()).setOption(imageOptionBuilder.cacheKey(backObject.getDrawableUrl()).setScaleType(ImageView.ScaleType.FIT_XY).build()).into(thumbView);
                itemView.setOnClickListener((v) -> {
                    presenter.onTabSelected(getLayoutPosition());
                });
            }
        }
    }

    /**
     * Default thumbnail source; subclasses override it for custom photos and face-driven icons.
     */
    protected String getImageUrl(ARMaterial material) {
        return ARMaterialManager.getThumbnailUrl(material);
    }

    /**
     * Does nothing by default; ARMaterialViewAdapter forwards the category to the presenter.
     */
    public void onCategoryClick(ARMaterialCategroyList.ARMaterialCategroy category) {};
}
