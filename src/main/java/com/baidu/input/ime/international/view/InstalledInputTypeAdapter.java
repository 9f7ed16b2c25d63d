/*
 * A RecyclerView adapter that lists installed input types. Each row has a checkbox, a name, an
 * optional alias, an update link and a layout caption. A type that is enabled sits in one of two
 * sets, chosen by LanguageFactory.isLanguageType, and the checkbox state comes from membership in
 * either set. On a row click, the sets are changed first and then the listener is asked through
 * onCheckChanged; if the listener refuses, the change is rolled back. setInstalledInputTypes drops
 * types that are no longer installed and tops the enabled languages up to two. It appends an
 * EnableInputType command to the caller's commandList for each type it adds. An update click
 * checks the network and then starts a download on either the real or the fake button.
 */
package com.baidu.input.ime.international.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.international.action.EnableInputType;
import com.baidu.input.ime.international.action.ICommand;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.presenter.IInputTypeSettingPresenter;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstalledInputTypeAdapter extends RecyclerView.Adapter {
    private List<InputType> installedInputTypes;

    /**
     * Each enabled type is in exactly one of these two sets, chosen by
     * LanguageFactory.isLanguageType on its type. bind checks the checkbox when the type is in
     * either set.
     */
    private Set<InputType> enabledLanguageTypes;
    private Set<InputType> enabledOtherTypes;
    /**
     * This map holds the layout shown for each type. bind shows layout text only when the type's
     * entry is not null.
     */
    private Map<InputType, Layout> selectedLayouts;
    /**
     * The alias map may be null. A type with no entry, or with an empty alias, gets its alias view
     * hidden.
     */
    private Map<InputType, String> aliasMap;

    private OnItemClickListener itemClickListener;
    /**
     * Only the keys of this map are read. A type present as a key shows the update link, and a
     * null map hides the link on every row.
     */
    private Map<InputType, Integer> downloadProgressMap;

    private IInputTypeSettingPresenter presenter;
    private InputType pinyinInputType, englishInputType;
    /**
     * This list is shared with the caller. ensureDefaultTypes appends EnableInputType commands to
     * it, and this class never runs them.
     */
    private List<ICommand> commandList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always creates an
        // InstalledInputTypeViewHolder, whatever viewType is.
        bindItemViewHolder((InstalledInputTypeViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public InstalledInputTypeAdapter(List<InputType> inputTypes, IInputTypeSettingPresenter presenter,
                                     Map<InputType, String> alias, List<ICommand> commandList) {
        this.installedInputTypes = inputTypes;
        this.presenter = presenter;
        this.aliasMap = alias;
        this.commandList = commandList;
        initData();
    }

    private void initData() {
        enabledLanguageTypes = new HashSet<>();
        enabledOtherTypes = new HashSet<>();
        selectedLayouts = new HashMap<>();
        // A null list or a null presenter leaves all three collections empty.
        if (installedInputTypes == null || presenter == null) {
            return;
        }
        for (InputType inputType : installedInputTypes) {
            // Every installed type gets a layout entry, even if it is not available. Only
            // available types go into an enabled set.
            if (presenter.isAvailable(inputType)) {
                if (LanguageFactory.isLanguageType(inputType.getType())) {
                    enabledLanguageTypes.add(inputType);
                } else {
                    enabledOtherTypes.add(inputType);
                }
            }
            selectedLayouts.put(inputType, presenter.getCurrentLayout(inputType));
        }
    }

    public InstalledInputTypeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new InstalledInputTypeViewHolder(LayoutInflater.from(Global.getAppContext())
                .inflate(R.layout.installed_inputtype_item, parent, false));
    }

    public void bindItemViewHolder(InstalledInputTypeViewHolder holder, int position) {
        InputType inputType = getItem(position);
        if (inputType != null) {
            holder.bind(inputType);
        }
    }

    @Override
    public int getItemCount() {
        return installedInputTypes == null ? 0 : installedInputTypes.size();
    }

    public InputType getItem(int position) {
        // With a non-null list, a position out of range throws IndexOutOfBoundsException.
        return installedInputTypes != null ? installedInputTypes.get(position) : null;
    }

    /**
     * No layout entry is added for the type here. Every row is refreshed, so the checkbox picks up
     * the change.
     */
    public void addEnabledType(InputType inputType) {
        if (LanguageFactory.isLanguageType(inputType.getType())) {
            enabledLanguageTypes.add(inputType);
        } else {
            enabledOtherTypes.add(inputType);
        }
        notifyDataSetChanged();
    }

    /**
     * The field itself is returned, so a caller sees later toggles and can change the set. The
     * lock only covers reading the reference.
     */
    public synchronized Set<InputType> getEnabledLanguageTypes() {
        return enabledLanguageTypes;
    }

    public synchronized Set<InputType> getEnabledOtherTypes() {
        return enabledOtherTypes;
    }

    public void setDownloadProgress(Map<InputType, Integer> map) {
        // This does not call notifyDataSetChanged; the new map shows on the next bind.
        downloadProgressMap = map;
    }

    public void setInstalledInputTypes(List<InputType> inputTypes) {
        this.installedInputTypes = inputTypes;
        // The enabled sets are fixed up before the notify, so the redrawn rows show the pruned and
        // topped-up state.
        ensureDefaultTypes();
        notifyDataSetChanged();
    }

    /**
     * Drops enabled types that are no longer installed and, when fewer than two
     * languages remain enabled, enables Pinyin and/or English.
     */
    private void ensureDefaultTypes() {
        // The loop walks over a copy so that entries can be removed from the set while iterating.
        for (InputType inputType : new ArrayList<>(enabledLanguageTypes)) {
            if (!installedInputTypes.contains(inputType)) {
                enabledLanguageTypes.remove(inputType);
                selectedLayouts.remove(inputType);
            }
        }

        // Both fallback types are looked up again through LanguageManager on each call, using the
        // fixed strings as they stand.
        pinyinInputType = LanguageManager.getInstance().findInputType("\u62fc\u97f3");
        englishInputType = LanguageManager.getInstance().findInputType("\u82f1\u6587");
        // Only language types count toward this total. For example, if one other language type X
        // is all that remains enabled, the count is 1 and pinyinInputType is not in the set, so
        // pinyinInputType is added, giving {X, pinyinInputType}. If only englishInputType remains,
        // pinyinInputType is added the same way. A count of 0 adds both, and 2 or more changes
        // nothing.
        switch (enabledLanguageTypes.size()) {
            case 0://add Pinyin and English by default
                enabledLanguageTypes.add(pinyinInputType);
                selectedLayouts.put(pinyinInputType, presenter.getCurrentLayout(pinyinInputType));
                enabledLanguageTypes.add(englishInputType);
                selectedLayouts.put(englishInputType, presenter.getCurrentLayout(englishInputType));
                commandList.add(new EnableInputType(presenter, pinyinInputType));
                commandList.add(new EnableInputType(presenter, englishInputType));
                break;
            case 1://1 type of languages
                if (enabledLanguageTypes.contains(pinyinInputType)) {//Chinese is in enabled set
                    enabledLanguageTypes.add(englishInputType);
                    selectedLayouts.put(englishInputType, presenter.getCurrentLayout(englishInputType));
                    commandList.add(new EnableInputType(presenter, englishInputType));
                } else {
                    enabledLanguageTypes.add(pinyinInputType);
                    selectedLayouts.put(pinyinInputType, presenter.getCurrentLayout(pinyinInputType));
                    commandList.add(new EnableInputType(presenter, pinyinInputType));
                }
                break;
            default:
        }
        // Other types are pruned the same way, but this happens after the top-up and has no effect
        // on it.
        for (InputType inputType : new ArrayList<>(enabledOtherTypes)) {
            if (!installedInputTypes.contains(inputType)) {
                enabledOtherTypes.remove(inputType);
                selectedLayouts.remove(inputType);
            }
        }
    }

    /**
     * A negative index appends at the end, and an index greater than the size throws. The layout
     * entry is taken from the presenter.
     */
    public void addInputType(int index, InputType type) {
        if (index >= 0) {
            installedInputTypes.add(index, type);
        } else {
            installedInputTypes.add(type);
        }
        selectedLayouts.put(type, presenter.getCurrentLayout(type));
        notifyDataSetChanged();
    }

    public void setSelectedLayout(InputType inputType, Layout layout) {
        // This does not refresh; the row shows the new layout the next time it is bound.
        selectedLayouts.put(inputType, layout);
    }

    /**
     * onCheckChanged returns whether the toggle is accepted. When it returns false, the row puts
     * the checkbox and the sets back as they were.
     */
    interface OnItemClickListener {
        void onLayoutClick(InputType inputType, String selectedLayoutName);

        void onDownloadClick(InputType inputType, AbsInputTypeDownloadCompactButton button);

        boolean onCheckChanged(InputType inputType, boolean checked);
    }

    class InstalledInputTypeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        CheckBox checkBox;
        TextView nameView, layoutTextView, aliasView, updateView;
        LinearLayout layoutTouchArea;
        RealInputTypeDownloadButton realDownloadButton;
        FakeInputTypeDownloadButton fakeDownloadButton;

        InputType inputType;

        public InstalledInputTypeViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.input_type_cb_item);
            checkBox = (CheckBox) itemView.findViewById(R.id.input_type_cb);
            nameView = (TextView) itemView.findViewById(R.id.installed_input_type_name);
            layoutTouchArea = (LinearLayout)itemView.findViewById(R.id.layout_touch_area);
            layoutTextView = (TextView) itemView.findViewById(R.id.layout_tv);
            aliasView = (TextView) itemView.findViewById(R.id.input_type_alias);
            updateView = (TextView) itemView.findViewById(R.id.update_tv);
            realDownloadButton = (RealInputTypeDownloadButton) itemView.findViewById(R.id.real_input_type_down_load_btn);
            fakeDownloadButton = (FakeInputTypeDownloadButton) itemView.findViewById(R.id.fake_input_type_down_load_btn);

            if (HwTheme.isHwThemeOn()) {
                layoutTextView.setTextColor(ThemeColors.getFgColor());
                updateView.setTextColor(ThemeColors.getFgColor());
                checkBox.setButtonDrawable(HuaweiUtils.getFlagValue(12));
            }
            // The listeners are attached once per holder. They read the holder's inputType when
            // clicked, so they follow each rebind.
            initListeners();
        }

        /**
         * Every view field is set on each bind, because holders are recycled. The download
         * buttons are hidden when the holder moves to another type, since the download they show
         * belongs to the previous one.
         */
        public void bind(InputType inputType) {
            if (this.inputType != inputType) {
                realDownloadButton.setVisibility(View.GONE);
                fakeDownloadButton.setVisibility(View.GONE);
            }
            this.inputType = inputType;
            nameView.setText(inputType.getName());

            if (enabledLanguageTypes.contains(inputType) || enabledOtherTypes.contains(inputType)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            String alias = "";
            if (aliasMap != null) {
                // Map.get can return null here. TextUtils.isEmpty treats null like the empty
                // string, so the alias view is hidden in that case.
                alias = aliasMap.get(inputType);
            }
            if (TextUtils.isEmpty(alias)) {
                aliasView.setVisibility(View.GONE);
            } else {
                aliasView.setText(alias);
                aliasView.setVisibility(View.VISIBLE);
            }

            // Only the presence of the key matters; the progress value is not read here.
            if (downloadProgressMap != null && downloadProgressMap.keySet().contains(inputType)) {
                updateView.setVisibility(View.VISIBLE);
            } else {
                updateView.setVisibility(View.GONE);
            }

            // A caption is shown only for a non-leaf type that has a selected layout and more than
            // one layout. In every other case the text and the click handler are cleared, so a
            // recycled row keeps nothing from before.
            if (!inputType.isLeafNode() && selectedLayouts.get(inputType) != null) {
                final Layout currentLayout = selectedLayouts.get(inputType);
                if (currentLayout != null && inputType.getLayouts().size() > 1) {
                    String title = Global.getAppContext().getResources().getString(R.string.layout_name_title);
                    // For the four fixed locale strings, the caption lists the names of all
                    // layouts. Every other locale shows only the selected layout's name. The title
                    // resource is a format string with one placeholder.
                    if (!inputType.getLocale().equals("\u62fc\u97f3")
                            && !inputType.getLocale().equals("\u82f1\u6587")
                            && !inputType.getLocale().equals("\u624b\u5199")
                            && !inputType.getLocale().equals("\u4e94\u7b14")) {
                        layoutTextView.setText(String.format(title, currentLayout.getName()));
                    }else{
                        String layoutAllStr = "";
                        for(Layout layout : inputType.getLayouts()){
                            layoutAllStr += layout.getName();
                            layoutAllStr += "/";
                        }
                        // This trims the trailing slash. For example, layouts named A and B build
                        // "A/B/", which becomes "A/B". Since there are at least two layouts here,
                        // the string always passes the length check.
                        if (layoutAllStr != null && layoutAllStr.length() > 1){
                            layoutAllStr = layoutAllStr.substring(0,layoutAllStr.length() - 1);
                        }
                        layoutTextView.setText(String.format(title, layoutAllStr));
                    }
                    if (itemClickListener != null) {
                        layoutTouchArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The type and layout used here are the ones captured when the row
                                // was bound.
                                itemClickListener.onLayoutClick(inputType, currentLayout.getName());
                            }
                        });
                    }
                } else {
                    layoutTextView.setText(null);
                    layoutTouchArea.setOnClickListener(null);
                }
            } else {
                layoutTextView.setText(null);
                layoutTouchArea.setOnClickListener(null);
            }
        }

        private void initListeners() {
            updateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // inputType is null until the first bind.
                    if (inputType == null) {
                        return;
                    }
                    // The network state is refreshed before Global.networkType is read. Any value
                    // of zero or below is treated as no connection.
                    NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
                    NetworkStateUtils.refreshNetworkState(Global.getAppContext());
                    if (Global.networkType <= 0) {
                        ToastUtil.showText(Global.getAppContext(),
                                Global.getAppContext().getResources()
                                        .getString(R.string.network_nonetwork),
                                Toast.LENGTH_SHORT);
                        return;
                    }

                    // Handwriting types use the fake button, and all other types use the real one.
                    // A download starts only while the chosen button is in state 0. Setting it to
                    // 2 before the listener is called makes repeat clicks do nothing until the
                    // state goes back to 0.
                    if(IntlUtils.isHandwritingType(inputType)) {
                        if (itemClickListener != null
                                && fakeDownloadButton.getState() == 0) {
                            fakeDownloadButton.setVisibility(View.VISIBLE);
                            fakeDownloadButton.setState(2);
                            itemClickListener.onDownloadClick(inputType, fakeDownloadButton);
                        }
                    }else {
                        if (itemClickListener != null
                                && realDownloadButton.getState() == 0) {
                            realDownloadButton.setVisibility(View.VISIBLE);
                            realDownloadButton.setState(2);
                            itemClickListener.onDownloadClick(inputType, realDownloadButton);
                        }
                    }
                }
            });

            // The checkbox and the name are made non-clickable so that their taps reach
            // itemLayout, which owns the toggle.
            checkBox.setClickable(false);
            nameView.setClickable(false);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputType == null) {
                        return;
                    }
                    // The new state is the opposite of what the checkbox shows now.
                    final boolean checked = !checkBox.isChecked();
                    // The sets are changed before the listener is asked, so the listener already
                    // sees the change through getEnabledLanguageTypes and getEnabledOtherTypes.
                    if (checked) {
                        if (LanguageFactory.isLanguageType(inputType.getType())) {
                            enabledLanguageTypes.add(inputType);
                        } else {
                            enabledOtherTypes.add(inputType);
                        }
                    } else {
                        if (LanguageFactory.isLanguageType(inputType.getType())) {
                            enabledLanguageTypes.remove(inputType);
                        } else {
                            enabledOtherTypes.remove(inputType);
                        }
                    }
                    if (itemClickListener != null) {
                        if (itemClickListener.onCheckChanged(inputType, checked)) {
                            checkBox.setChecked(checked);
                        } else {
                            // Change rejected: restore the previous state
                            checkBox.setChecked(!checked);
                            // This undoes the set change made above, choosing the set the same
                            // way.
                            if (checked) {
                                if (LanguageFactory.isLanguageType(inputType.getType())) {
                                    enabledLanguageTypes.remove(inputType);
                                } else {
                                    enabledOtherTypes.remove(inputType);
                                }
                            } else {
                                if (LanguageFactory.isLanguageType(inputType.getType())) {
                                    enabledLanguageTypes.add(inputType);
                                } else {
                                    enabledOtherTypes.add(inputType);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
