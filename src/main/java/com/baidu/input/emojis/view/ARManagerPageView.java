/*
 * Page that lists AR emoji or AR material file paths in a RecyclerView and lets the user select
 * items for deletion. The page keeps its own selectedFlags and mDeleteCount in step with the
 * adapter's selection array. PageItemClickListener updates these package-visible fields when items
 * are tapped. In edit mode the delete bar and counter are shown; the remove button opens
 * AREmojiDelDialog. On confirm, unselected paths are kept, the presenter receives the flags, and
 * edit mode ends shortly afterwards. IPresenter is told about every edit-mode change.
 */
package com.baidu.input.emojis.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ar表情以及ar素材管理的页面
 */
public class ARManagerPageView extends RelativeLayout implements
        View.OnClickListener {
    private int mType;
    private Context mContext;
    private ImeTextView emptyView;
    private RecyclerView recyclerView;
    private LinearLayout deleteBar;
    ImeTextView countText;
    ImeTextView selectAllButton;
    String countFormat;
    private AREmojiDelDialog mDeleteDialog;
    /**
     * True while the delete dialog is open; while it is set, the select-all button is ignored. The
     * dialog's confirm and cancel callbacks reset it.
     */
    private boolean removing;
    private IPresenter mPresenter;
    // 每个条目的选中状态
    boolean[] selectedFlags;
    boolean editable;
    private List<String> emojiList;
    private AbsARManagerAdapter adapter;
    /**
     * Mirrors the select-all button. onClick toggles it, and PageItemClickListener recomputes it
     * from the count.
     */
    boolean allSelected;
    /**
     * Number of true entries in selectedFlags, shown in countText through countFormat.
     */
    int mDeleteCount;

    /**
     * 将表情信息数据填入界面上
     *
     * @param infos 路径信息
     */
    public void setEmojiInfos(List<String> infos) {
        emojiList = infos;
        if (emojiList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        selectedFlags = new boolean[emojiList.size()];
        adapter.setData(emojiList);
    }

    public boolean getEditableState() {
        return editable;
    }

    /**
     * Acts only when the state changes, so passing the current state keeps the existing selection.
     */
    public void setEditableState(boolean editable) {
        if (this.editable != editable) {
            this.editable = editable;
            if (editable) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    /**
     * 进入编辑模式
     */
    final void enterEditMode() {
        selectedFlags = new boolean[emojiList.size()];
        editable = true;
        if (emojiList.size() > 0) {
            deleteBar.setVisibility(View.VISIBLE);
            countText.setText(String.format(countFormat, mDeleteCount));
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        recyclerView.setPadding(0, 0, 0, 171);
        adapter.setEditable(true);
        mPresenter.onEditableChanged(true);
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        selectedFlags = null;
        editable = false;
        deleteBar.setVisibility(View.GONE);
        mDeleteCount = 0;
        if (emojiList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        recyclerView.setPadding(0, 0, 0, 0);
        adapter.setEditable(false);
        selectAllButton.setSelected(false);
        allSelected = false;
        mPresenter.onEditableChanged(false);
    }

    /**
     * 获取页面类型
     */
    public int getViewType() {
        return mType;
    }

    /**
     * 内嵌的一个操作接口，定义了两个抽象方法，确定和取消
     */
    public interface OnOperateListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * 用于选取所有的表情
     */
    private void selectAll() {
        selectAllButton.setSelected(true);
        adapter.selectAll();
        mDeleteCount = selectedFlags.length;
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = true;
        }
    }

    /**
     * 用于取消选中整个页面的表情
     */
    private void deselectAll() {
        selectAllButton.setSelected(false);
        adapter.deselectAll();
        mDeleteCount = 0;
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
    }

    public interface IPresenter {
        void onRemove(boolean[] flags);

        void onEditableChanged(boolean editMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manager_select_all:
                // Select-all is ignored while the delete dialog is open, so the selection cannot
                // change under a pending confirm.
                if (!removing) {
                    allSelected = !allSelected;
                    if (allSelected) {
                        selectAll();
                    } else {
                        deselectAll();
                    }
                    countText.setText(String.format(countFormat, mDeleteCount));
                }
                break;
            case R.id.manager_remove:
                // Removal works only in edit mode. With nothing selected, a toast is shown instead
                // of the dialog, and its text is chosen by the adapter's concrete class.
                if (editable) {
                    if (mDeleteCount > 0) {
                        removing = true;
                        mDeleteDialog = new AREmojiDelDialog(mContext, mDeleteCount, new OnOperateListener() {
                            @Override
                            public void onConfirm() {
                                // Keeps only the paths whose flag is false. For example, [a, b, c]
                                // with flags [false, true, false] becomes [a, c]. The presenter
                                // receives the flag array, which is indexed against the old list.
                                List<String> subList = emojiList;
                                emojiList = new ArrayList<>();
                                for (int i = 0; i < selectedFlags.length; i++) {
                                    if (!selectedFlags[i]) {
                                        emojiList.add(subList.get(i));
                                    }
                                }
                                mPresenter.onRemove(selectedFlags);
                                adapter.setData(emojiList);
                                // The adapter gets the shortened list at once, edit mode ends 200
                                // ms later, and removing is cleared immediately.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitEditMode();
                                    }
                                }, 200);
                                removing = false;
                            }

                            @Override
                            public void onCancel() {
                                removing = false;
                            }
                        });
                        mDeleteDialog.show();
                    } else {
                        if (adapter instanceof ARMaterialAdapter) {
                            ToastUtil.showTextRes(mContext, R.string.ar_material_manager_selected_remove, Toast.LENGTH_SHORT);
                        } else if (adapter instanceof AREmojiAdapter) {
                            ToastUtil.showTextRes(mContext, R.string.ar_emoji_manager_selected_remove, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    protected ARManagerPageView() {
        super(null);
    }
}
