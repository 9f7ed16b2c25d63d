/*
 * Keeps ARManagerPageView's selection flags, delete count, select-all state and counter text in
 * step with taps on the grid, writing directly to the page's package-visible fields. A long press
 * outside edit mode first puts the page into edit mode. Both kinds of tap then flip the flag at
 * the tapped position and change the count by one.
 */
package com.baidu.input.emojis.view;

import android.view.View;

/**
 * 界面条目的点击事件
 */
class PageItemClickListener implements AbsARManagerAdapter.OnItemClickListener {

    /**
     * Must be assigned before the first event, since both callbacks use it without checking.
     */
    ARManagerPageView pageView;

    @Override
    public void onItemLongClick(View v, int position) {
        if (!pageView.editable) {
            // enterEditMode() resets selectedFlags to all false, with one flag per current path,
            // before the tapped item is toggled below.
            pageView.editable = true;
            // 长按时若未处于编辑模式则进入编辑模式
            pageView.enterEditMode();
        }
        if (pageView.editable) {
            if (pageView.selectedFlags[position]) {
                pageView.selectedFlags[position] = false;
                pageView.mDeleteCount--;
            } else {
                pageView.selectedFlags[position] = true;
                pageView.mDeleteCount++;
            }

            // The select-all state is worked out from the count. For example, 3 of 3 selected
            // marks the button; deselecting one leaves 2 ≠ 3 and clears it.
            if (pageView.mDeleteCount == pageView.selectedFlags.length) {
                pageView.allSelected = true;
                pageView.selectAllButton.setSelected(true);
            } else {
                pageView.allSelected = false;
                pageView.selectAllButton.setSelected(false);
            }
            pageView.countText.setText(String.format(pageView.countFormat, pageView.mDeleteCount));
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Outside edit mode, a plain click changes nothing on the page.
        if (pageView.editable) {
            if (pageView.selectedFlags[position]) {
                pageView.selectedFlags[position] = false;
                pageView.mDeleteCount--;
            } else {
                pageView.selectedFlags[position] = true;
                pageView.mDeleteCount++;
            }
            if (pageView.mDeleteCount == pageView.selectedFlags.length) {
                pageView.allSelected = true;
                pageView.selectAllButton.setSelected(true);
            } else {
                pageView.allSelected = false;
                pageView.selectAllButton.setSelected(false);
            }
            pageView.countText.setText(String.format(pageView.countFormat, pageView.mDeleteCount));
        }
    }
}
