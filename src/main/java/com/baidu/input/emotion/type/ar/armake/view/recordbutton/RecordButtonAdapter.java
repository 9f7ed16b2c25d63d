/*
 * Supplies the three record-mode buttons, at positions 0, 1 and 2, to a RecyclerView and relays
 * their countdown events to an OnRecordListener as numeric record types. Holders are reused from a
 * cache keyed by view type, and the view type equals the position, so each position keeps one
 * RecordButtonView. selectedType marks the chosen position: that button gets a focused icon with
 * countdown enabled, and the others show unfocused icons with countdown disabled. Tapping an
 * unselected button reports the change, scrolls to it and rebinds every item. The button that last
 * passed its countdown check or started counting becomes activeButtonView, and the public
 * countdown and touch methods act on that button.
 */
package com.baidu.input.emotion.type.ar.armake.view.recordbutton;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.emotion.R;

public class RecordButtonAdapter extends RecyclerView.Adapter {
    /**
     * The record-mark size for the video button in half-screen mode, worked out once from 11.33
     * dp.
     */
    private static final int halfScreenMarkRadius = DensityUtils.dipToPx(11.33f);
    public OnRecordListener recordListener;
    public OnRecordTypeChangeListener typeChangeListener;
    private int[] normalIcons = {R.drawable.ar_record_gif_normal,
            R.drawable.ar_record_photo_normal,
            R.drawable.ar_record_video_normal};
    private int[] unfocusIcons = {R.drawable.ar_record_gif_unfocus,
            R.drawable.ar_record_photo_unfocus,
            R.drawable.ar_record_video_unfocus};
    private int[] smallIcons = {R.drawable.ar_record_gif_small,
            R.drawable.ar_record_photo_small,
            R.drawable.ar_record_video_small};

    private int[] unpressIcons = {R.drawable.aremotion_record_gif_unpress,
    R.drawable.aremotion_record_capture_unpress, R.drawable.aremotion_record_video_unpress};
    private int[] unfocusedIcons = {R.drawable.ar_record_gif_unfocused,
            R.drawable.ar_record_capture_unfocused, R.drawable.ar_record_video_unfocused};
    private boolean useSmallIcons;
    private boolean hideUnselected;
    /**
     * Holds the selected position, which is 0, 1 or 2, and starts at 0. The icon arrays are
     * indexed by this same value.
     */
    private int selectedType = 0;
    /**
     * Set by a button's onCountDownCheck or onCountDownStart callback. Until one of those fires,
     * it is null and the public control methods do nothing.
     */
    private RecordButtonView activeButtonView;
    private RecyclerView recyclerView;

    private boolean halfScreen = false;

    /**
     * Maps each view type to the single holder created for it. This means onCreateViewHolder
     * returns the same holder again for that type.
     */
    private SparseArray<RecordButtonViewHolder> holderCache = new SparseArray<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindButton((RecordButtonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return obtainHolder(parent, viewType);
    }

    public RecordButtonAdapter() {
        // getItemId gives each position a distinct id, so stable ids hold for the three items.
        setHasStableIds(true);
    }

    public void setHalfScreen(boolean halfScreen) {
        this.halfScreen = halfScreen;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so obtainHolder never shares a holder between two
        // positions.
        int type = 0;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2) {
            type = 2;
        }
        return type;
    }

    /**
     * The second parameter receives the view type, which is the same value as the position.
     * halfScreen is read only when a holder is first inflated, so holders already cached keep the
     * layout they were built with.
     */
    public RecordButtonViewHolder obtainHolder(ViewGroup parent, int position) {
        RecordButtonViewHolder holder = holderCache.get(position);
        if (holder == null) {
            View itemView;
            if (halfScreen) {
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.ar_record_item_halfscreen_recordbutton, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.ar_record_item_recordbutton, parent, false);
            }
            holder = new RecordButtonViewHolder(itemView);
            holderCache.put(position, holder);
        }
        return holder;
    }

    public void bindButton(RecordButtonViewHolder holder, int position) {
        // Only the selected button gets countdown enabled. An unselected button only forwards a
        // release as a click, which drives the selection listener in RecordButtonViewHolder.
        if (isSelected(position)) {
            holder.itemView.setVisibility(View.VISIBLE);
            // Small icons take priority over the half-screen icons for the selected button.
            if (useSmallIcons) {
                holder.recordButton.setDrawable(smallIcons[position]);
            } else {
                //半屏模式下，所有被选中的item需要换个背景图
                holder.recordButton.setDrawable(halfScreen ? unpressIcons[position] : normalIcons[position]);
            }
            holder.recordButton.setCountDownEnable(true);
        } else {
            if (hideUnselected) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            // Unselected buttons use the half-screen unfocused set or the normal unfocus set.
            // useSmallIcons does not affect them.
            holder.recordButton.setDrawable(halfScreen ? unfocusedIcons[position] : unfocusIcons[position]);
            holder.recordButton.setCountDownEnable(false);
        }
        // Position 0 counts down for 5 s with no mark. Position 2 counts down for 10 s and draws a
        // mark of 63 px, or of halfScreenMarkRadius in half-screen mode. Position 1 gets a
        // countdown of 0, which makes RecordButtonView treat a tap as an immediate start and
        // finish.
        if (position == 0) {
            holder.recordButton.setCountdownTime(5); // 5 sec
            holder.recordButton.setRecordMarkRadius(0);
        } else if (position == 2) {
            holder.recordButton.setCountdownTime(10); // 10 sec
            holder.recordButton.setRecordMarkRadius(halfScreen ? halfScreenMarkRadius : 63);
        } else if (position == 1) {
            holder.recordButton.setCountdownTime(0);
            holder.recordButton.setRecordMarkRadius(0);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three buttons, which matches the three-entry icon arrays and the position cases
        // used here.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return getRecordTypeId(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    private boolean isSelected(int position) {
        return selectedType == position;
    }

    /**
     * Turns a position into the record type handed to listeners: 0 gives 259, 1 gives 257 and 2
     * gives 258, and any other value falls back to 259.
     */
    private int getRecordTypeId(int position) {
        int recordType;
        if (position == 0) {
            recordType = 259;
        } else if (position == 1) {
            recordType = 257;
        } else if (position == 2) {
            recordType = 258;
        } else {
            recordType = 259;
        }
        return recordType;
    }

    /**
     * Finds the record type of a button by searching the holder cache for a holder whose
     * RecordButtonView is this view. A view that is not found gives 259.
     */
    private int getTypeOfView(View view) {
        for (int i = 0; i < holderCache.size(); i++) {
            if (holderCache.valueAt(i).recordButton == view) {
                return getRecordTypeId(holderCache.keyAt(i));
            }
        }
        return 259;
    }

    public void setUseSmallIcons(boolean useSmallIcons) {
        this.useSmallIcons = useSmallIcons;
        // Only the selected item uses small icons, so only that item is rebound.
        notifyItemChanged(selectedType);
    }

    public void setHideUnselected(boolean hideUnselected) {
        this.hideUnselected = hideUnselected;
        // Visibility changes on every unselected item, so all items are rebound.
        notifyDataSetChanged();
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setTypeChangeListener(OnRecordTypeChangeListener typeChangeListener) {
        this.typeChangeListener = typeChangeListener;
    }

    /**
     * Runs doCountDown later on the button's message queue. The null check is repeated when the
     * task runs because the field is read again at that point.
     */
    public void startCountDown() {
        if (activeButtonView != null) {
            activeButtonView.post(() -> {
                if (activeButtonView != null) {
                    activeButtonView.doCountDown();
                }
            });
        }
    }

    /**
     * Disabling touch also stamps the button's last touch time on every event it swallows. As a
     * result, events keep being swallowed for 1 s after the last one, even after enableTouch.
     */
    public void disableTouch() {
        if (activeButtonView != null) {
            activeButtonView.disableTouch();
        }
    }

    public void enableTouch() {
        if (activeButtonView != null) {
            activeButtonView.enableTouch();
        }
    }

    /**
     * Calls the button's package-private abort. It acts only while the countdown animator is
     * running, and it reports onRecordAbort.
     */
    public void abortCountDown() {
        if (activeButtonView != null) {
            activeButtonView.abortCountDown();
        }
    }

    public interface OnRecordTypeChangeListener {
        /**
         * recordType receives the adapter position, not the value from getRecordTypeId.
         */
        void onTypeChanged(View view, int recordType);
    }

    public interface OnRecordListener {
        /**
         * Return false to refuse a press. The button then does not start, and it ignores the rest
         * of that gesture.
         */
        boolean onRecordPrepare(int recordType);

        void onRecordStart(int recordType);

        void onRecordCancel(int recordType);

        void onRecordFinish(int recordType);

        void onRecordAbort(int recordType);
    }

    class RecordButtonViewHolder extends RecyclerView.ViewHolder {
        RecordButtonView recordButton;

        RecordButtonViewHolder(View itemView) {
            super(itemView);
            recordButton = (RecordButtonView) itemView.findViewById(R.id.rbv_recordbuttonview);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the item is not placed in the adapter, and
                    // then the click is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A click on the button that is already selected does nothing.
                    if (selectedType != position) {
                        if (typeChangeListener != null) {
                            typeChangeListener.onTypeChanged(v, position);
                        }
                        selectedType = position;
                        ScrollHelper.scrollToView(recyclerView, itemView);
                        // Rebinds all three items, so the new button gets its focused icon and
                        // countdown enabled and the old one loses them.
                        notifyDataSetChanged();
                    }
                }
            });
            recordButton.setCountDownListener(new RecordButtonView.OnCountDownListener() {
                @Override
                public void onCountDownFinish(View v) {
                    if (recordListener != null) {
                        recordListener.onRecordFinish(getTypeOfView(v));
                    }
                }

                @Override
                public void onCountDownCancel(View v) {
                    if (recordListener != null) {
                        recordListener.onRecordCancel(getTypeOfView(v));
                    }
                }

                @Override
                public void onCountDownAbort(View v) {
                    if (recordListener != null) {
                        recordListener.onRecordAbort(getTypeOfView(v));
                    }
                }

                @Override
                public void onCountDownStart(View v) {
                    // Marks this button as the target of startCountDown, abortCountDown and the
                    // touch toggles.
                    activeButtonView = recordButton;
                    if (recordListener != null) {
                        recordListener.onRecordStart(getTypeOfView(v));
                    }
                }

                @Override
                public boolean onCountDownCheck(View v) {
                    // The button is marked active before the listener is asked, so it becomes
                    // active even when the press is refused.
                    activeButtonView = recordButton;
                    return recordListener != null && recordListener.onRecordPrepare(getTypeOfView(v));
                }
            });
        }
    }
}
