/*
 * A container view that switches a phrase panel between show mode, which holds the entry list and
 * tab controls, and edit mode, which shows an input area. It works with a GameCorpusPresenter
 * created in the constructor. start builds the child views on first use and starts the presenter.
 * setContentCorpus and setContentHistory store data and display it only when the current tab
 * matches (3 for saved entries, 4 for history). GameCorpusPresenter.isTinyVoiceState() chooses
 * between two layouts. One is a horizontal strip with a LeftLayout tab column. The other is a
 * stacked layout with a BottomLayout under the list. Edit results from EditLayout go to the
 * presenter. The panel then either finishes through completeEdit or returns to show mode in place.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.fakeview.FakeInputConnection;
import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

import java.util.List;

public class GameCorpusLayout extends android.widget.RelativeLayout {
    private final Context mContext;

    private ContentLayout contentLayout;
    private LinearLayout containerLayout;
    private EditLayout editLayout;
    private BottomLayout bottomLayout;
    private LeftLayout leftLayout;
    private GameCorpusPresenter presenter;
    private GameCorpusBean contentBean; //内容数据对象
    private GameCorpusBean historyBean; //历史数据对象
    /**
     * Mirrored into GameCorpusSetting by setModeType and reapplied when the stacked layout is
     * rebuilt.
     */
    private int modeType = MODE_TYPE_SHOW;
    /**
     * Cleared while a long click is handled and restored in both branches, so a long click
     * arriving during that handling returns early.
     */
    private boolean longClickAllowed = true;
    private OnEditCompleteListener editCompleteListener;

    public GameCorpusLayout(Context context) {
        this(context, null);
    }

    public GameCorpusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameCorpusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // release sets the presenter to null; start creates a new one if needed.
        presenter = new GameCorpusPresenter(mContext, this);
    }

    private void initView() {
        initEditModeView();
        initShowModeView();
    }

    public void setListener(OnEditCompleteListener listener) {
        this.editCompleteListener = listener;
    }

    public void start() {
        start(-1);
    }

    /**
     * Type 1 adds only the edit layout, directly to this view. Any other value (start() passes -1)
     * builds the show-mode views once and starts the presenter.
     */
    public void start(int type) {
        if (presenter == null) {
            presenter = new GameCorpusPresenter(mContext, this);
        }

        if (type == 1) { //编辑
            if (editLayout == null) {
                initEditModeView();
                addView(editLayout);
            }
        } else {
            if (contentLayout == null) {
                // initView builds the edit layout before the show layout because initShowModeView
                // adds editLayout to the hierarchy and changes its visibility.
                initView();
            }
            presenter.start();
        }
    }

    public void initEditModeView() {
        editLayout = new EditLayout(mContext);
        editLayout.setListener(new EditLayout.OnEditListener() {
            @Override
            public void onClose(String editStr, int tipType) {
                // tipType is used as an index into the entry list. For a 3-item list, index 2
                // removes the third item and index 3 is ignored. An empty editStr removes nothing.
                if (!TextUtils.isEmpty(editStr)) {
                    if (contentBean != null && contentBean.getData() != null) {
                        List<String> tempList = contentBean.getData();
                        if (tipType >= 0 && tipType < tempList.size()) {
                            tempList.remove(tipType);
                            // The whole bean, already missing the item, is handed to the
                            // presenter.
                            presenter.removeCorpus(contentBean);
                        }
                    }
                }
                // In tiny voice state the panel stays open and returns to show mode. Otherwise the
                // edit finishes and the popup is toggled.
                if (!GameCorpusPresenter.isTinyVoiceState()) {
                    completeEdit(true);
                } else {
                    resetToShowMode();
                }
            }

            @Override
            public void onCancel() {
                if (!GameCorpusPresenter.isTinyVoiceState()) {
                    // Cancel finishes without toggling the popup, unlike close and confirm.
                    completeEdit(false);
                } else {
                    resetToShowMode();
                }
            }

            @Override
            public void onEditConfirm(String newData, String editData) {
                saveEditedText(newData, editData);
                if (!GameCorpusPresenter.isTinyVoiceState()) {
                    completeEdit(true);
                } else {
                    resetToShowMode();
                }
            }
        });
    }

    /**
     * 完成编辑
     */
    private void completeEdit(boolean closePopup) {
        // clear_text is sent only when the current input connection is a FakeInputConnection.
        if (Global.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            Global.imeService.getCurrentInputConnection().performPrivateCommand("clear_text", null);
        }
        if (editCompleteListener != null) {
            editCompleteListener.onComplete();
        }
        if (closePopup && presenter != null) {
            presenter.toggleCorpusPopup();
        }
    }

    /**
     * Restores the tab from the stored record type. After a successful add this is 3, because
     * saveEditedText sets it.
     */
    private void resetToShowMode() {
        setModeType(MODE_TYPE_SHOW);
        if (leftLayout != null) {
            leftLayout.refreshUI(GameCorpusSetting.getRecordType());
        }

        if (bottomLayout != null) {
            bottomLayout.refreshUI(GameCorpusSetting.getRecordType());
        }
        GameCorpusSetting.setTabType(GameCorpusSetting.getRecordType());
    }

    public void initShowModeView() {
        contentLayout = new ContentLayout(mContext);
        // The fixed id lets bottomLayout be placed below the list with a RelativeLayout BELOW
        // rule.
        contentLayout.setId(1000); // set id
        contentLayout.setPresenter(presenter);
        contentLayout.setItemLongClickListener(new ContentLayout.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(String str, int position) {
                if(!longClickAllowed){
                    return;
                }
                longClickAllowed = false;
                if (!GameCorpusPresenter.isTinyVoiceState()) {
                    if (presenter != null) {
                        presenter.openEditWindow(str, position);
                    }
                    longClickAllowed = true;
                } else {
                    // In tiny voice state the entry is edited inline in editLayout instead of
                    // through the presenter's edit window.
                    if (editLayout != null) {
                        setModeType(MODE_TYPE_EDIT);
                        editLayout.setMessage(str);
                    }
                    longClickAllowed = true;
                }

            }

        });
        if (GameCorpusPresenter.isTinyVoiceState()) {
            containerLayout = new LinearLayout(mContext);
            // The strip is as wide as the popup offset and as tall as one row plus its padding.
            LinearLayout.LayoutParams containerParam =
                new LinearLayout.LayoutParams(GameCorpusPresenter.getPopupOffset(),
                    GameCorpusPresenter.getRowHeight() + GameCorpusPresenter.getRowPadding());
            containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            containerLayout.setLayoutParams(containerParam);
            containerLayout.setBackgroundResource(R.drawable.bg_game_corpus_cand);

            LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(GameCorpusPresenter.getColumnWidth(),
                GameCorpusPresenter.getRowHeight() - (int)DensityUtils2.dpToPx(3.0F));
            leftLayout = new LeftLayout(mContext);
            leftLayout.setTypeListener(presenter);
            leftLayout.setLayoutParams(leftParam);
            editLayout.setVisibility(GONE);
            // Drops any earlier children, including an edit layout added by start(1), before the
            // new views are added.
            removeAllViews();
            containerLayout.addView(editLayout);
            containerLayout.addView(leftLayout);
            containerLayout.addView(contentLayout);
            addView(containerLayout);
        } else {
            setBackgroundResource(0);
            bottomLayout = new BottomLayout(mContext);
            bottomLayout.setTypeListener(presenter);
            LayoutParams bottomParam=new LayoutParams(GameCorpusPresenter.getPopupHeight(),
                    (int) (GameCorpusPresenter.CorpusDime.getKeyGap() ));
            bottomParam.addRule(RelativeLayout.BELOW,contentLayout.getId());
            bottomLayout.setLayoutParams(bottomParam);
            removeAllViews();
            addView(editLayout);
            addView(contentLayout);
            addView(bottomLayout);
            // Applies the current mode so the edit, list and bottom views get matching visibility.
            setModeType(modeType);
        }
    }

    private void saveEditedText(String finalStr, String preStr) {
        String editStr = finalStr;
        // Tab 2 is the add tab. The text is saved as a new entry, so preStr becomes null and the
        // presenter gets no old value to replace.
        if (2 == GameCorpusSetting.getTabType()) {
            preStr = null;
            int maxOrderId = 20;
            if (contentBean != null && contentBean.getData() != null) {
                int size = contentBean.getData().size();
                // At most 20 entries: with 20 already saved, 21 > 20 shows the limit toast and
                // returns without saving. The caller still leaves edit mode afterwards.
                if (size + 1 > maxOrderId) {
                    KeyboardToastCompat.show(R.string.game_corpus_num_limit_tip, false);
                    return;
                }
            }
            // A new entry switches the tab and record type to 3 so the saved list shows next.
            applyRecordType(3);
        } else {
            applyRecordType(GameCorpusSetting.getRecordType());
        }
        // Outside the add tab, preStr is kept, so the presenter receives both the new and the
        // previous text.
        presenter.updateCorpus(contentBean, editStr, preStr);
    }

    private void applyRecordType(int type) {
        // Keeps the tab type and the presenter's record type equal.
        GameCorpusSetting.setTabType(type);
        GameCorpusPresenter.setRecordType(type);
    }

    /****************************** edit or show mode select begin *****************************/
    private static final int MODE_TYPE_SHOW = 0;

    private static final int MODE_TYPE_EDIT = 1;

    public void setModeType(int modeType) {
        this.modeType = modeType;
        GameCorpusSetting.setModeType(modeType);
        // Show mode releases the edit layout's input connection before hiding it. Edit mode
        // initializes the connection before showing it. Other values are only stored.
        if (modeType == MODE_TYPE_SHOW) {
            if (editLayout != null) {
                editLayout.releaseInputConnection();
                editLayout.setVisibility(GONE);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(VISIBLE);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(VISIBLE);
            }
        } else if (modeType == MODE_TYPE_EDIT) {
            if (editLayout != null) {
                editLayout.initInputConnection();
                editLayout.setVisibility(VISIBLE);
                // On the add tab, edit mode opens with an empty field.
                if (GameCorpusSetting.getTabType() == 2) {
                    editLayout.setMessage(null);
                }
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(GONE);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(GONE);
            }
        }
    }
    /****************************** edit or show mode select end *****************************/

    /****************************** refresh data begin *****************************/
    public void setContentCorpus(GameCorpusBean corpus) {
        this.contentBean = corpus;
        // The bean is always stored but displayed only while tab 3 is current; setContentHistory
        // does the same for tab 4.
        if (GameCorpusSetting.getTabType() == 3) showCorpus(corpus);
    }

    public void setContentHistory(GameCorpusBean history) {
        this.historyBean = history;
        if (GameCorpusSetting.getTabType() == 4)  showCorpus(history);
    }

    public void clearCorpus(Boolean isClear) {
        if (isClear) {
            // The bean object is kept and its list set to null, then redisplayed.
            if (contentBean != null) contentBean.setData(null);
            showCorpus(contentBean);
        }
    }

    public void clearHistory(Boolean isClear) {
        if (isClear) {
            if (historyBean != null) historyBean.setData(null);
            showCorpus(historyBean);
        }
    }

    private void showCorpus(GameCorpusBean bean) {
        if (contentLayout !=null)  contentLayout.setData(bean);
    }
    /****************************** refresh data end *****************************/

    public void setEditData(GameCorpusBean bean, String content) {
        // Sets the bean that later removal and save calls act on.
        this.contentBean = bean;
        if (editLayout != null) {
            editLayout.setMessage(content);
        }
    }

    /**
     * Every child and cached bean is dropped. Calling start afterwards creates a new presenter and
     * new views.
     */
    public void release() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        removeAllViews();
        bottomLayout = null;
        contentLayout = null;
        leftLayout = null;
        editLayout = null;
        historyBean = null;
        contentBean = null;
    }

    public void hideCursor() {
        if (editLayout != null) {
            editLayout.hideCursor();
        }
    }

    public interface OnEditCompleteListener {
        void onComplete();
    }

}
