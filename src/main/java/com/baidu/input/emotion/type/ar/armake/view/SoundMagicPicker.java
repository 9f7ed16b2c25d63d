/*
 * Shows a horizontal list of selectable sound effects with cancel and confirm buttons, and
 * forwards choices to an ISoundPickerListener. The constructor inflates the layout, fetches the
 * effect list from the sound manager reached through the AR panel container, and then binds an
 * adapter to that list. This order is required because the recycler view must exist and the list
 * must be loaded before the adapter is built. Tapping an item records it as checked in the
 * manager, rebinds all rows so each reads isChecked again, and reports the id.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.ServiceLocator2;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.data.ARSoundMagic;
import com.baidu.input.emotion.type.ar.armake.manager.SoundMagicManager;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.EmotionViewFactory;

import java.util.List;

public class SoundMagicPicker extends FrameLayout {

    private RecyclerView recyclerView;

    private SoundPickerAdapter adapter;

    private SoundMagicManager magicManager;

    private List<ARSoundMagic> magicList;

    private ISoundPickerListener listener;

    public SoundMagicPicker(Context context) {
        this(context, null);
    }

    public SoundMagicPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundMagicPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
        setupRecyclerView(context);
    }

    private void initView(Context context) {
        // The layout is inflated without a parent and added at wrap-content size. The button
        // handlers read the listener field at click time, so setListener may be called after
        // construction.
        View view = inflate(context, R.layout.ar_sound_picker, null);
        this.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (listener != null) listener.onCanceled();
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (listener != null) listener.onConfirmed();
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_sound_picker);
    }

    /**
     * magicList stays null when the AR service is unavailable, the container is not created, or it
     * has no sound manager; the adapter then reports zero items instead of failing.
     */
    private void initData() {
        IARAdapter arAdapter = ServiceLocator2.getService(IARAdapter.class);
        if (arAdapter.isAvailable()) {
            AREmotionPanelContainer container = EmotionViewFactory.getInstance()
                    .createView(AREmotionPanelContainer.class);
            if (container != null) {
                magicManager = container.getPanelSwitchManager().getSoundMagicManager();
                if (magicManager != null) {
                    magicList = magicManager.getMagics();
                }
            }
        }
    }

    private void setupRecyclerView(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // The adapter keeps the same list object, so changes made to that object show up after
        // refresh without a new adapter.
        adapter = new SoundPickerAdapter(magicList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebinds every row; the item click handler also calls it after changing the checked id.
     */
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void setListener(ISoundPickerListener l) {
        this.listener = l;
    }

    /**
     * Raw-typed adapter; onBindViewHolder casts to SoundPickerHolder, which holds because
     * createHolder is the only place holders are made.
     */
    class SoundPickerAdapter extends RecyclerView.Adapter {

        private List<ARSoundMagic> magicList;

        /**
         * Built once per adapter and shared by all rows: the same drawable shows while loading and
         * on error, each scaled with FIT_XY.
         */
        private final ImageOption imageOption;

        public SoundPickerAdapter(List<ARSoundMagic> magicList) {
            this.magicList = magicList;
            imageOption = new ImageOption.Builder()
                    .setLoadingScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingRes(R.drawable.loading_bg_big)
                    .placeholderScaleType(ImageView.ScaleType.FIT_XY)
                    .setErrorRes(R.drawable.loading_bg_big)
                    .setErrorScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder t, int position) {
            bindHolder((SoundPickerHolder) t, position);
        }

        public SoundPickerHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ar_sound_picker_item, parent, false);
            return new SoundPickerHolder(view);
        }

        public void bindHolder(SoundPickerHolder holder, int position) {
            final ARSoundMagic magic = magicList.get(position);
            holder.titleText.setText(magic.getName());
            // A non-empty icon URL is loaded by the image loader; otherwise the effect's local
            // placeholder resource is shown.
            if (!TextUtils.isEmpty(magic.getIconUrl())) {
                ImageLoader.with(Global.getAppContext())
                        .load(magic.getIconUrl()).apply(imageOption).into(holder.image);
            } else {
                ImageLoader.with(Global.getAppContext())
                        .load(magic.getPlaceholderResId()).apply(imageOption).into(holder.image);
            }
            // The handler captures this row's effect, so it reports the id bound at this position.
            // The listener is told of the selection even when there is no manager, though then no
            // check mark changes.
            holder.itemView.setOnClickListener(v -> {
                if (magicManager != null) {
                    magicManager.setCheckedId(magic.getId());
                    refresh();
                }
                if (listener != null) listener.onSoundSelected(magic.getId());
            });
            // Set on every bind so a recycled row never keeps another row's check mark.
            holder.checkedIcon.setVisibility(magic.isChecked() ? VISIBLE : GONE);
        }

        @Override
        public int getItemCount() {
            return magicList == null ? 0 : magicList.size();
        }

        class SoundPickerHolder extends RecyclerView.ViewHolder {

            ImeTextView titleText;

            ImageView image;

            ImageView checkedIcon;

            public SoundPickerHolder(View itemView) {
                super(itemView);
                titleText = (ImeTextView) itemView.findViewById(R.id.sound_item_text);
                image = (ImageView) itemView.findViewById(R.id.sound_item_image);
                checkedIcon = (ImageView) itemView.findViewById(R.id.sound_checked);
            }
        }
    }

    /**
     * onSoundSelected fires on each item tap, separately from the confirm and cancel buttons.
     */
    public interface ISoundPickerListener {
        void onConfirmed();

        void onCanceled();

        void onSoundSelected(int id);
    }

}
