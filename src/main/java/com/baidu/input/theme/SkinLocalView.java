/*
 * Shows the locally installed skins in a grid below a header bar that holds a skin count and a
 * manager button, and handles their selection, deletion and opening. The manager button or a long
 * press switches to edit mode, which shows a popup pinned to the grid's bottom edge with remove
 * and select-all buttons. While in edit mode, item clicks toggle entries in the adapter's selected
 * array; outside it they open the custom-skin dialog or a skin's detail. Removal goes through
 * SkinDelDialog, which gets this view and can call back into deleteSkin or
 * deleteSkinFromPreference. A local broadcast receiver registered in the constructor passes
 * edited-skin tokens to the adapter and to isInstalled, and release unregisters it.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.ToastUtil;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.layout.widget.HeaderAndFooterGridView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.tab.TabIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class SkinLocalView extends AbsSkinView<SkinLocalAdapter>
        implements View.OnClickListener, View.OnLongClickListener {
    private HeaderAndFooterGridView skinGridView;

    private TextView skinCountText;

    private TextView managerButton;
    private TextView removeButton;
    private TextView selectAllButton;

    private boolean isEditMode = false;

    /**
     * Created on the first entry to edit mode and reused afterwards; it is dismissed, not
     * discarded, on exit.
     */
    private PopupWindow removePopup;

    /**
     * Fixed popup height in pixels, truncated to int; for example a density of 2.0 gives 112.
     */
    private final int popupHeight = (int) (56 * Global.density);

    /**
     * Position of the last item clicked outside edit mode; position 1 is the custom-skin entry.
     */
    private int clickedId = -1;
    /**
     * Format string for the remove button, filled with the current selected count; it is loaded at
     * the end of init, before any edit mode can start.
     */
    private String removeButtonFormat;

    /**
     * Positions toggled one at a time by click or long press; select-all changes only the
     * adapter's selected array, not this list.
     */
    private LinkedList<Integer> selectedIds;
    // leading entries that can never be selected for removal
    private int noDeleteNum = 2;
    /**
     * Token from the last edit broadcast; isInstalled consumes it once and then clears it.
     */
    private String editedSkinToken;

    private BroadcastReceiver skinEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the custom-skin-edit action, and only when a non-empty token is
            // attached; the adapter may not exist yet if the broadcast arrives before init.
            if ("com.baidu.input.action.CUSTOM_SKIN_EDIT_SUCESSED".equals(intent.getAction())) {
                String skinToken = intent.getStringExtra("skin_token");
                if (!TextUtils.isEmpty(skinToken)) {
                    editedSkinToken = skinToken;
                    if (skinAdapter != null) {
                        skinAdapter.setFilterText(skinToken);
                    }
                }
            }
        }
    };

    public SkinLocalView(Context context, int tabIndex) {
        super(context, tabIndex);

        // The selection list is created before the receiver is registered, since later callbacks
        // may use it.
        selectedIds = new LinkedList<>();
        IntentFilter intentFilter = new IntentFilter("com.baidu.input.action.CUSTOM_SKIN_EDIT_SUCESSED");
        LocalBroadcastManager.getInstance(context).registerReceiver(skinEditReceiver, intentFilter);
    }

    @Override
    protected void init() {
        // initData can finish the activity when external storage is missing, but the rest of the
        // layout is still built.
        initData();
        
        noDeleteNum = getNoDeleteNum();
        View manager = LayoutInflater.from(getContext()).inflate(R.layout.skin_local_manager, null);
        // The header gets a fixed id so that the grid's BELOW rule can refer to it.
        manager.setId(android.R.id.title);
        manager.setBackgroundColor(0xffeeeeee);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (36 * Global.density));
        addView(manager, layoutParam);

        skinCountText = (TextView) findViewById(R.id.skin_local_manager_skincount);
        // The count shown is the theme list size minus one; for example 7 listed themes display 6.
        skinCountText.setText(String.format(getResources().getString(R.string.skin_local_manager_skin_count),""+(ThemeArranger.getInstance().getThemeList().size() - 1)));
        managerButton = (TextView) findViewById(R.id.skin_local_manager_managerbutton);
        managerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isEditMode) {
                    exitEditMode();
                } else {
                    enterEditMode();
                    ActionLogger.getInstance().log(416);
                }
            }
        });

        skinGridView = new HeaderAndFooterGridView(getContext(), null);
        skinGridView.setVerticalScrollBarEnabled(false);
        LinearLayout extraview = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.extraview, this, false);
        LinearLayout footerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.extraview, this, false);

        // Only footerView is attached to the grid.
        skinGridView.addFooterView(footerView);
        int skinGridPadding = (int) (8 * Global.density);
        skinGridView.setPadding(skinGridPadding, 0, skinGridPadding, 0);
        skinGridView.setBackgroundColor(0xffeeeeee);
        // This view is passed as both click and long-click listener, so onClick and onLongClick
        // receive every item event from the adapter.
        skinAdapter = new SkinLocalAdapter(getContext(), this, this, skinLabel);
        skinGridView.setSelector(new ColorDrawable(0));
        skinGridView.setAdapter(skinAdapter);

        RelativeLayout.LayoutParams gridParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        gridParam.addRule(RelativeLayout.BELOW, android.R.id.title);

        this.setScrollListener(skinGridView);
        addView(skinGridView, gridParam);

        // Sets column count and item sizes before first display; skinGridView and skinAdapter must
        // already exist here.
        update();

        removeButtonFormat = getResources().getString(R.string.skin_local_manager_remove);
    }

    /**
     * Number of leading grid positions that cannot be removed: 3 when the ACG theme is listed,
     * otherwise 2. Every loop over the selected array starts at this index.
     */
    private int getNoDeleteNum() {
        return ThemeArranger.getInstance().isAcgThemeListed() ? 3 : 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean needDelegate;
        // Back is consumed only while the adapter is in edit mode, to leave edit mode instead of
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && skinAdapter.isEditable()) {
            exitEditMode();
            needDelegate = true;
        } else {
            needDelegate = super.onKeyDown(keyCode, event);
        }
        return needDelegate;
    }

    /**
     * Creates the removal popup once and reuses it on later entries. The layout listener is added
     * once, with the popup, and keeps the popup following the grid's bottom edge.
     */
    private void enterEditMode() {
        isEditMode = true;
        skinAdapter.setEditable(true);
        managerButton.setText(R.string.skin_local_manager_cancel);
        managerButton.setTextColor(0xff0080fc);

        // One array is captured by the layout listener and written by both it and this method, so
        // the popup position always reflects the latest screen location.
        final int[] location = new int[2];
        // Read before the popup is created, so the listener below is added only once in this
        // view's life.
        final boolean firstEntry = removePopup == null;
        if (removePopup == null) {
            View removePopupView = LayoutInflater.from(getContext()).inflate(R.layout.skin_local_manager_remove, null);
            removePopup = new PopupWindow(removePopupView, Global.keyboardWidthDefault, popupHeight);
            removeButton = (TextView) removePopupView.findViewById(R.id.manager_remove);
            removeButton.setOnClickListener(this);
            selectAllButton = (TextView) removePopupView.findViewById(R.id.manager_select_all);
            selectAllButton.setOnClickListener(this);
        }

        if (skinGridView != null) {
            skinGridView.getLocationOnScreen(location);
            if (firstEntry) {
                skinGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (removePopup != null && removePopup.isShowing()) {
                            if (skinGridView != null) {
                                skinGridView.getLocationOnScreen(location);
                            }
                            // Moves the popup to the grid's bottom edge on every relayout while it
                            // is showing.
                            removePopup.update(0, (location[1] + skinGridView.getHeight()),
                                    Global.keyboardWidthDefault, popupHeight);
                        }
                    }
                });
            }
        }
        // Reuses the adapter's existing count, since the selected array is not cleared between
        // edit sessions.
        this.removeButton.setText(String.format(removeButtonFormat, skinAdapter.getSelectedCount()));
        this.selectAllButton.setSelected(false);
        // The popup's top is at the grid's screen top plus its height; for a grid at y=300 with
        // height 900 it is shown at y=1200.
        removePopup.showAtLocation(this, Gravity.TOP, 0, (location[1] + skinGridView.getHeight()));
        skinAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and refreshes the count, but keeps the adapter's selected array and
     * selectedIds as they are; hiding and pausing also call this.
     */
    public void exitEditMode() {
        isEditMode = false;
        skinAdapter.setEditable(false);
        managerButton.setText(R.string.skin_local_manager_manager);
        managerButton.setTextColor(0xff0080fc);
        // Invalidated rather than just changed so that every item is rebuilt without edit
        // decorations.
        skinAdapter.notifyDataSetInvalidated();
        if (removePopup != null && removePopup.isShowing()) {
            removePopup.dismiss();
        }

        skinCountText.setText(String.format(getResources().getString(R.string.skin_local_manager_skin_count),""+(ThemeArranger.getInstance().getThemeList().size() - 1)));
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.ciku_local);
    }

    private Dialog currentDialog;

    /**
     * Loads the current skin label and author from preferences, falling back to the default label.
     * Without external storage it shows a toast and finishes the host, which must be an
     * ImeAppMainActivity; otherwise it makes sure the skin directory exists.
     */
    public void initData() {
        IPreference pref = PreferenceManager.defaultPreference;
        skinLabel = pref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SKT1), mContext.getString(R.string.label_def));
        skinAuthor = pref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SKT1_NAME), mContext.getString(R.string.label_def));

        if (!Global.sdcardReady) {
            ToastUtil.showText(mContext, mContext.getString(R.string.sdcard_removed),
                    Toast.LENGTH_SHORT);
            ((ImeAppMainActivity) mContext).finish();
        } else {
            FilesManager fm = FilesManager.getInstance();
            File iniPath = new File(fm.getSdcardPath("/.bimm/"));
            if (!iniPath.exists()) {
                iniPath.mkdir();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshAdapter();
        String tabName = AppTabList.toTabName(new TabIndex(0, 0));
        StatisticsManager2.getInstance().recordString(50065, tabName);
    }

    @Override
    public void onShown() {
        super.onShown();
        // Abilities are enabled only on the first show, when flag 2672 is still unset; the flag is
        // then set so later shows disable them.
        if (!Global.option.getFlag(2672)) {
            skinAdapter.setAbilityEnabled(true);
            Global.option.setFlag(2672, true);
        } else {
            skinAdapter.setAbilityEnabled(false);
        }
        refreshAdapter();
        if (Global.option != null)
            Global.option.addCount((short) 584);
        String tabName = AppTabList.toTabName(new TabIndex(0, 0));
        StatisticsManager2.getInstance().recordString(50065, tabName);

        skinCountText.setText(String.format(getResources().getString(R.string.skin_local_manager_skin_count),""+(ThemeArranger.getInstance().getThemeList().size() - 1)));
    }

    @Override
    public void onHidden() {
        super.onHidden();
        exitEditMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        exitEditMode();
    }

    /**
     * If the theme directory changed, themes are reloaded through the listener and the label,
     * author and adapter paths are refreshed on the UI thread once loading finishes; otherwise the
     * same refresh runs right away.
     */
    @Override
    public void refreshAdapter() {
        if (themeArranger.isThemeDirModified()) {
            themeArranger.reloadThemes(new ThemeArranger.UpdateConfigListener() {
                @Override
                public void onReloadFinished() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IPreference pref = PreferenceManager.defaultPreference;
                            skinLabel = pref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SKT1), mContext.getString(R.string.label_def));
                            skinAuthor = pref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SKT1_NAME), mContext.getString(R.string.label_def));
                            skinAdapter.refreshSkinPath();
                            skinAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } else {
            IPreference pref = PreferenceManager.defaultPreference;
            skinLabel = pref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SKT1), mContext.getString(R.string.label_def));
            skinAuthor = pref.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SKT1_NAME), mContext.getString(R.string.label_def));
            skinAdapter.refreshSkinPath();
            skinAdapter.notifyDataSetChanged();
        }

        // Runs right after the reload is started, without waiting for it to finish.
        noDeleteNum = getNoDeleteNum();
    }

    /**
     * Grid columns and adapter item sizes must change together, or items would be sized for a
     * different column count.
     */
    public final void update() {
        int column = getColumnNum();
        skinGridView.setNumColumns(column);
        skinAdapter.updateLayoutSize(column);
        skinAdapter.refreshSkinStates();
        skinAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isInstalled(ThemeInfo info) {
        boolean installed;
        // A skin that was just edited counts as installed once; clearing the token sends later
        // calls to the base check.
        if (info != null && !TextUtils.isEmpty(editedSkinToken) && editedSkinToken.equals(info.token)) {
            installed = true;
            editedSkinToken = null;
        } else {
            installed = super.isInstalled(info);
        }
        return installed;
    }

    @Override
    protected boolean isSkinActive() {
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press only starts edit mode; during edit mode it does nothing but consume the
        // event. The view id is used as the item's index into the adapter's selected array.
        if (!isEditMode) {
            enterEditMode();
            AbsSkinAdapter.ViewHolder viewHolder = (AbsSkinAdapter.ViewHolder) view.getTag();
            // Protected leading positions are skipped, so a long press on them enters edit mode
            // without selecting anything.
            if (view.getId() >= noDeleteNum) {
                if (viewHolder.badge.isSelected()) {
                    viewHolder.badge.setSelected(false);
                    viewHolder.avatar.setVisibility(View.INVISIBLE);
                    skinAdapter.selected[view.getId()] = false;
                    selectedIds.remove((Integer) view.getId());
                } else {
                    viewHolder.badge.setSelected(true);
                    viewHolder.avatar.setVisibility(View.VISIBLE);
                    skinAdapter.selected[view.getId()] = true;
                    selectedIds.add(view.getId());
                }
                removeButton.setText(String.format(removeButtonFormat, skinAdapter.getSelectedCount()));
                // Select-all lights up when every removable entry is chosen; for example 10
                // entries with noDeleteNum 2 need 8 selections.
                if (skinAdapter.getSelectedCount() == skinAdapter.selected.length - noDeleteNum) {
                    selectAllButton.setSelected(true);
                } else {
                    selectAllButton.setSelected(false);
                }
            }
        }
        // Always true, so a long press never also fires a click.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AbsSkinAdapter.ViewHolder viewHolder;
        switch (id) {
            case R.id.manager_select_all:
                if (selectAllButton.isSelected()) {
                    selectAllButton.setSelected(false);
                    // Both branches skip the protected leading positions and flip every other
                    // entry at once.
                    for (int i = noDeleteNum; i < skinAdapter.selected.length; i++) {
                        skinAdapter.selected[i] = false;
                    }
                    skinAdapter.notifyDataSetChanged();
                } else {
                    selectAllButton.setSelected(true);
                    for (int i = noDeleteNum; i < skinAdapter.selected.length; i++) {
                        skinAdapter.selected[i] = true;
                    }
                    skinAdapter.notifyDataSetChanged();
                }
                removeButton.setText(String.format(removeButtonFormat, skinAdapter.getSelectedCount()));
                break;
            case R.id.manager_remove:
                ArrayList<ThemeInfo> selectedThemeInfos = new ArrayList<>();
                // Collects the chosen removable themes; SkinDelDialog gets this view so it can
                // delete them through this class.
                for (int i = noDeleteNum; i < skinAdapter.selected.length; i++) {
                    if (skinAdapter.selected[i]) {
                        selectedThemeInfos.add(skinAdapter.getThemeInfo(i));
                    }
                }
                if (selectedThemeInfos.size() > 0) {
                    currentDialog = new SkinDelDialog(getContext(), selectedThemeInfos,this);
                    currentDialog.show();
                } else {
                    // With nothing selected, a toast asks for a selection and no dialog opens.
                    ToastUtil.showTextRes(getContext(), R.string.skin_local_manager_toast_selected_skins,
                            Toast.LENGTH_SHORT);
                }
                break;
            default:
                if (isEditMode) {
                    // Taps on protected positions are ignored in edit mode.
                    if (v.getId() < noDeleteNum) {
                        break;
                    }
                    viewHolder = (AbsSkinAdapter.ViewHolder) v.getTag();
                    if (viewHolder.badge.isSelected()) {
                        viewHolder.badge.setSelected(false);
                        viewHolder.avatar.setVisibility(View.INVISIBLE);
                        skinAdapter.selected[v.getId()] = false;
                        selectedIds.remove((Integer) v.getId());
                    } else {
                        viewHolder.badge.setSelected(true);
                        viewHolder.avatar.setVisibility(View.VISIBLE);
                        skinAdapter.selected[v.getId()] = true;
                        selectedIds.add(v.getId());
                    }
                    removeButton.setText(String.format(removeButtonFormat, skinAdapter.getSelectedCount()));
                    if (skinAdapter.getSelectedCount() == skinAdapter.selected.length - noDeleteNum) {
                        selectAllButton.setSelected(true);
                    } else {
                        selectAllButton.setSelected(false);
                    }
                } else {
                    clickedId = id;
                    resumed = true;

                    // Position 1 is the custom-skin entry. It opens only when no dialog of this
                    // view is showing and, through canShowDetail, when the base class allows it.
                    if (clickedId == 1) {
                        if (canShowDetail()) {
                            int type = SkinCompatHelper.getCompatState();
                            // Compat state 0 allows custom skins. State 1 shows a hint naming the
                            // current language, and any other state shows the fixed target string.
                            if (type == 0) {
                                currentDialog = new CustomSkinDialog(mContext);
                                currentDialog.show();
                            } else {
                                String target;
                                if (type == 1) {
                                    Language language = LanguageManager.getInstance().getCurrentLanguage();
                                    target = LanguageManager.getInstance().getDisplayName(language);
                                } else {
                                    target = getResources().getString(R.string.intl_hint_target_zycj);
                                }

                                String hint = getResources().getString(R.string.intl_hint_not_allow_diy, target);
                                SkinCompatHelper.showHint(getContext(), hint, false);
                            }
                        }
                        ActionLogger.getInstance().log(242);
                    } else {
                        ThemeInfo info = skinAdapter.getThemeInfo(clickedId);
                        if (info != null) {
                            // Status 2 entries get their detail URL built from a fixed base plus
                            // the skin token before the detail is shown.
                            if (info.status == 2) {
                                info.url = StrGroup.uriList[4] + info.token;
                            }
                            showDetail(info);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Deletes the theme after re-checking storage; if it was the skin in use, named by skinLabel,
     * a fallback skin is applied.
     */
    public final void deleteSkin(ThemeInfo info) {
        SysInfo.checkSdcard(getContext());
        if (!Global.sdcardReady) {
            ToastUtil.showTextRes(getContext(), R.string.sdcard_removed,
                    Toast.LENGTH_SHORT);
        } else {
            themeArranger.deleteTheme(info, true);
            if (info.path.equals(skinLabel)) {
                applyFallbackSkin();
            }
            skinAdapter.notifyDataSetChanged();
        }
    }

    public final void deleteSkinFromPreference(ThemeInfo info) {
        SysInfo.checkSdcard(getContext());
        if (!Global.sdcardReady) {
            ToastUtil.showTextRes(getContext(), R.string.sdcard_removed,
                    Toast.LENGTH_SHORT);
        } else {
            // Unlike deleteSkin, the skin in use is matched against the saved selection path with
            // ".bdt" appended.
            String defaultThemeInfo =PreferenceManager.defaultPreference.getString(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SELECTSAVEPATH), null)+ ".bdt";
            themeArranger.deleteTheme(info, true);
            if (info.path.equals(defaultThemeInfo)) {
                applyFallbackSkin();
            }
            skinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In compact layout only the ACG theme is a fallback, and nothing is applied when it is
     * missing; otherwise the default theme is applied.
     */
    private void applyFallbackSkin() {
        if (Global.isCompactLayout()) {
            ThemeInfo acgTheme =  themeArranger.getAcgTheme();
            if (acgTheme != null) {
                applyTheme(acgTheme);
            }
        } else {
            applyTheme(themeArranger.getDefaultTheme());
        }
    }

    @Override
    protected boolean canShowDetail() {
        // Prevents stacking a detail view over a dialog that this view still shows.
        return (currentDialog == null || !currentDialog.isShowing()) && super.canShowDetail();
    }

    @Override
    public void release() {
        super.release();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(skinEditReceiver);
        if (skinAdapter != null) {
            skinAdapter.release();
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
        skinGridView = null;
        clean();
    }
}
