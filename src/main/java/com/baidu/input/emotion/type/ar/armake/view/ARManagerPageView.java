/*
 * Shows a four-column grid of AR items with an edit mode for picking and deleting them. Items
 * arrive through setEmojiInfos. The view keeps its own selectedFlags array and mDeleteCount in
 * step with the adapter's flags, updating both on each tap, long press and select-all. A long
 * press or setEditableState(true) enters edit mode, and the remove button then opens a DelDialog.
 * On confirm the unselected items are kept, the presenter gets the flags, and edit mode ends 200
 * ms later; edit-mode changes and removals are reported through IPresenter.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import android.support.v7.widget.SimpleItemAnimator;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.widget.dialog.DelDialog;

import java.util.ArrayList;
import java.util.List;

public class ARManagerPageView extends RelativeLayout implements View.OnClickListener {
  private Context mContext;
  private RecyclerView recyclerView;
  private ImeTextView
      selectAllButton,
      removeButton;
  private ImeTextView emptyHint;
  private LinearLayout removeBar;
  private RelativeLayout managerRemoveLayout;

  /**
   * Current items; replaced on each setEmojiInfos call and rebuilt after a confirmed removal.
   */
  private List<String> emojiInfos;
  /**
   * One flag per item in emojiInfos, true when the item is marked for removal. It is null after
   * exitEditMode until setEmojiInfos or enterEditMode creates it again.
   */
  private boolean[] selectedFlags;

  private boolean allSelected = false;
  private boolean editable = false;
  private String removeTextFormat;

  private AbsARManagerAdapter adapter;
  private IPresenter presenter;
  private DelDialog delDialog;
  /**
   * 1 when built with an AREmojiAdapter and 2 for any other adapter; getViewType returns it.
   */
  private int mType;
  /**
   * Count of true entries in selectedFlags. It is shown in the remove button text and compared
   * with the array length to set the select-all button.
   */
  private int mDeleteCount = 0;
  /**
   * True while the delete dialog is open; select-all taps are ignored during that time.
   */
  private boolean deleting = false;

  public ARManagerPageView(Context context, IPresenter changeListener, AbsARManagerAdapter adapter) {
    super(context);
    mContext = context;
    presenter = changeListener;
    this.adapter = adapter;

    init();
    initViews();
    if (this.adapter instanceof AREmojiAdapter) {
      mType = 1;
    } else {
      mType = 2;
    }
  }

  private void init() {
    editable = false;
    emojiInfos = new ArrayList<String>();
    removeTextFormat =
        getResources().getString(R.string.skin_local_manager_remove);
    mDeleteCount = 0;
  }

  private void initViews() {
    RelativeLayout p = (RelativeLayout)
        LayoutInflater.from(mContext).inflate(R.layout.ai_ar_emoji_page, this, false);
    addView(p);
    recyclerView = (RecyclerView) p.findViewById(R.id.ar_emoji_view);
    managerRemoveLayout = (RelativeLayout) p.findViewById(R.id.ai_ar_manager_remove_layout);
    removeBar = (LinearLayout) p.findViewById(R.id.ar_manager_remove);
    selectAllButton = (ImeTextView) managerRemoveLayout.findViewById(R.id.manager_select_all);
    removeButton = (ImeTextView) managerRemoveLayout.findViewById(R.id.manager_remove);
    emptyHint = (ImeTextView) p.findViewById(R.id.err_hint);
    if (adapter instanceof ARMaterialAdapter) {
      emptyHint.setText(R.string.ar_material_empty);
    } else if (adapter instanceof AREmojiAdapter) {
      emptyHint.setText(R.string.ar_emoji_empty);
    }
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
    // The adapter's ids are item positions (see its getItemId), which makes every id stable within
    // one list.
    adapter.setHasStableIds(true);
    recyclerView.setAdapter(adapter);
    selectAllButton.setOnClickListener(this);
    removeButton.setOnClickListener(this);
    adapter.setOnItemClickListener(new AbsARManagerAdapter.OnItemClickListener() {

      @Override
      public void onItemLongClick(View view, int position) {
        if (!editable) {
          editable = true;
          enterEditMode();
        }
        if (editable) {
          if (selectedFlags[position]) {
            selectedFlags[position] = false;
            mDeleteCount--;
          } else {
            selectedFlags[position] = true;
            mDeleteCount++;
          }
          // Example: with 3 items and 2 selected, selecting the third makes mDeleteCount 3, equal
          // to the length, so select-all lights up; deselecting any one turns it off again.
          if (mDeleteCount == selectedFlags.length) {
            allSelected = true;
            selectAllButton.setSelected(true);
          } else {
            allSelected = false;
            selectAllButton.setSelected(false);
          }
          removeButton.setText(String.format(
              removeTextFormat,
              mDeleteCount
          ));
        }
      }

      @Override
      public void onItemClick(View view, int position) {
        // Outside edit mode a tap changes nothing here; the adapter only hides the cell's overlay.
        if (editable) {
          if (selectedFlags[position]) {
            selectedFlags[position] = false;
            mDeleteCount--;
          } else {
            selectedFlags[position] = true;
            mDeleteCount++;
          }
          if (mDeleteCount == selectedFlags.length) {
            allSelected = true;
            selectAllButton.setSelected(true);
          } else {
            allSelected = false;
            selectAllButton.setSelected(false);
          }
          removeButton.setText(String.format(
              removeTextFormat,
              mDeleteCount
          ));
        }
      }
    });
  }

  /**
   * Resets the selection to all false and the count to zero, because old flags no longer match the
   * new list. The hint shows only when the list is empty.
   */
  public void setEmojiInfos(List<String> data) {
    emojiInfos = data;
    if (emojiInfos.size() == 0) {
      emptyHint.setVisibility(VISIBLE);
    } else {
      emptyHint.setVisibility(GONE);
    }
    selectedFlags = new boolean[emojiInfos.size()];
    mDeleteCount = 0;
    removeButton.setText(String.format(
        removeTextFormat,
        mDeleteCount
    ));
    adapter.setItems(data);
  }

  public boolean getEditableState() {
    return editable;
  }

  /**
   * Does nothing when the state is unchanged, so this method fires presenter.onEditModeChanged
   * only on a real transition.
   */
  public void setEditableState(boolean value) {
    if (editable != value) {
      editable = value;
      if (value) {
        enterEditMode();
      } else {
        exitEditMode();
      }
    }
  }

  /**
   * Allocates fresh flags for the current items; the remove bar is shown only when there is
   * something to remove.
   */
  private void enterEditMode() {
    selectedFlags = new boolean[emojiInfos.size()];
    editable = true;
    if (emojiInfos.size() > 0) {
      removeBar.setVisibility(VISIBLE);
      removeButton.setText(String.format(
          removeTextFormat,
          mDeleteCount
      ));
      emptyHint.setVisibility(GONE);
    } else {
      emptyHint.setVisibility(VISIBLE);
    }
    // Adds 171 pixels (57 * 3) of bottom padding while editing; exitEditMode sets it back to 0.
    recyclerView.setPadding(0, 0, 0, (int) (57 * 3f));
    adapter.setEditable(true);
    presenter.onEditModeChanged(true);
  }

  /**
   * Drops the flags and count, hides the remove bar and clears the select-all state, then tells
   * the adapter and the presenter.
   */
  private void exitEditMode() {
    selectedFlags = null;
    editable = false;
    removeBar.setVisibility(GONE);
    mDeleteCount = 0;
    if (emojiInfos.size() > 0) {
      emptyHint.setVisibility(GONE);
    } else {
      emptyHint.setVisibility(VISIBLE);
    }
    recyclerView.setPadding(0, 0, 0, 0);
    adapter.setEditable(false);
    selectAllButton.setSelected(false);
    allSelected = false;
    presenter.onEditModeChanged(false);
  }

  public int getViewType() {
    return mType;
  }

  /**
   * Marks every item in both this view's flags and the adapter's flags, and sets the count to the
   * full length; the caller then refreshes the button text.
   */
  private void selectAll() {
    selectAllButton.setSelected(true);
    adapter.selectAll();
    mDeleteCount = selectedFlags.length;
    for (int i = 0; i < selectedFlags.length; i++) {
      selectedFlags[i] = true;
    }
  }

  private void deselectAll() {
    selectAllButton.setSelected(false);
    adapter.deselectAll();
    mDeleteCount = 0;
    for (int i = 0; i < selectedFlags.length; i++) {
      selectedFlags[i] = false;
    }
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.manager_select_all) {
      if (!deleting) {
        // Each tap flips between selecting and clearing everything, and the count in the remove
        // button is then updated.
        allSelected = !allSelected;
        if (allSelected) {
          selectAll();
        } else {
          deselectAll();
        }
        removeButton.setText(String.format(
            removeTextFormat,
            mDeleteCount
        ));
      }
    } else if (i == R.id.manager_remove) {
      if (editable) {
        if (mDeleteCount > 0) {
          deleting = true;
          delDialog = new DelDialog(mContext, mDeleteCount, new DelDialog.OnOperateListener() {
            @Override
            public void onConfirm() {
              // Returns early if edit mode has already ended and the flags were dropped before the
              // dialog was confirmed.
              if (selectedFlags == null) {
                return;
              }
              // Keeps only the unselected items, in order. Example: items [a, b, c, d] with flags
              // [false, true, false, true] leave [a, c], and the presenter receives those flags,
              // indexed against the old list, before they are replaced.
              List<String> list = emojiInfos;
              emojiInfos = new ArrayList<String>();
              for (int i = 0; i < selectedFlags.length; i++) {
                if (selectedFlags[i] == false) {
                  emojiInfos.add(list.get(i));
                }
              }
              presenter.onItemsRemoved(selectedFlags);
              adapter.setItems(emojiInfos);
              selectedFlags = new boolean[emojiInfos.size()];
              mDeleteCount = 0;
              // Leaving edit mode is delayed by 200 ms. Until then selectedFlags holds the
              // post-removal size. adapter.setItems has already cleared the adapter's own flags.
              postDelayed(new Runnable() {
                @Override public void run() { exitEditMode(); }
              }, 200);
              deleting = false;
            }

            @Override
            public void onCancel() {
              deleting = false;
            }
          });

          // Dismissal by any route also clears deleting, so select-all taps work again afterwards.
          delDialog.setOnDismissListener(dialog -> deleting = false);
          delDialog.show();
        } else {
          // With nothing selected, a toast is shown whose text depends on the adapter kind.
          if (adapter instanceof ARMaterialAdapter) {
            ToastUtil.showTextRes(mContext, R.string.ar_material_manager_selected_remove, Toast.LENGTH_SHORT);
          } else if (adapter instanceof AREmojiAdapter) {
            ToastUtil.showTextRes(mContext, R.string.ar_emoji_manager_selected_remove, Toast.LENGTH_SHORT);
          }
        }
      }
    }
  }

  public interface OnOperateListener {
    void onConfirm();

    void onCancel();
  }

  public interface IPresenter {
    public void onItemsRemoved(boolean[] flags);

    public void onEditModeChanged(boolean isEditMode);
  }

}
