/*
 * Keeps the list of stored tietu emotions, a parallel list of Boolean flags marking which ones are
 * selected, and a running count of true flags. loadData replaces both lists from the manager's
 * callback and asks the view to redraw. Delete and move-to-first pass the currently flagged beans
 * to the manager and leave the reload to the caller. Binding and counting read the lists by
 * position, so grid positions follow the order the manager returned.
 */
package com.baidu.input.emotion.type.tietu.manager;

import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.manager.tietu.TieTuManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 管理界面Presenter
 */
public class TietuManagerPresenter implements TietuManagerContract.Presenter {

    private TietuManagerContract.View view;
    private TieTuManager manager = null;
    /**
     * This is null until the first load completes, and getItemCount reports zero until then.
     */
    private List<EmotionBean> emotions;
    /**
     * After each load it has the same length as emotions, and index i flags emotions.get(i).
     */
    private List<Boolean> selection;
    private int selectedCount;

    public TietuManagerPresenter(TietuManagerContract.View view) {
        this.view = view;
        manager = new TieTuManager();
    }

    @Override
    public void start() {

    }

    @Override
    public void loadData() {
        manager.loadAllEmotions(result -> {
            emotions = result;
            // Every load clears the selection, so a reload after a delete or a move starts with
            // nothing selected.
            resetSelection(result.size());
            view.refreshView();
        });
    }

    private void resetSelection(int size) {
        selection = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            selection.add(false);
        }
        selectedCount = 0;
    }

    @Override
    public void deleteSelected() {
        List<EmotionBean> tobeDeleted = getSelectedEmotions();
        // The count drops by the number removed, so with three selected the remove bar shows 0 at
        // once, before the reload resets it.
        selectedCount -= tobeDeleted.size();
        manager.deleteEmotions(getSelectedEmotions());
        view.updateRemoveBar(selectedCount);
    }

    @Override
    public void moveToFirst() {
        manager.refreshEmotionTimestamps(getSelectedEmotions());
    }

    private List<EmotionBean> getSelectedEmotions() {
        List<EmotionBean> result = new ArrayList<>();
        for (int i = 0; i < selection.size(); i++) {
            if (selection.get(i)) {
                result.add(emotions.get(i));
            }
        }
        return result;
    }

    @Override
    public void bindItem(TietuManagerContract.ManagerItemView itemView, int position) {
        itemView.showItem(emotions.get(position), selection.get(position));
    }

    @Override
    public void toggleSelection(int position) {
        // Before the first load there are no flags, so the toggle is skipped, but the remove bar
        // still shows the current count.
        if (selection != null) {
            // The flag and the count change together: selecting item 2 and then item 5 gives 2,
            // and unselecting item 2 brings it back to 1.
            boolean checked = selection.get(position);
            checked = !checked;
            if (checked) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            selection.set(position, checked);
        }
        view.updateRemoveBar(selectedCount);
    }

    @Override
    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getItemCount() {
        return emotions == null ? 0 : emotions.size();
    }
}
