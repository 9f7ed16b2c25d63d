/*
 * Drives the input-type settings screen. An ILanguageSetting holds the chosen and not-chosen
 * types, and one reused InputTypeListInfo holds the data built from the server language list.
 * loadInputTypeList fetches that list and stores it in languageItems. It then fills the info's
 * versions, the addable-type list, the texts and the tips. Later deletions rebuild the list from
 * the stored data without fetching again. applyInputType and deleteInputType install or remove any
 * dictionary a type needs, change the setting, then call save. Handwriting installs go through
 * HandWrtingPresenter, which copies or downloads a file, installs it with ReplaceRunner and
 * reports through mHandler messages or the caller's callback.
 */
package com.baidu.input.ime.international.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.facemoji.subtype.SubtypeManager;
import com.baidu.input.R;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.net.LanguageListBean;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IptFileInstallUtil;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ReplaceRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputTypeSettingPresenter implements IInputTypeSettingPresenter {
    private final BaseView view;
    private ILanguageSetting languageSetting;
    /**
     * Last non-empty server list seen by buildInfo. It stays empty until a fetch returns data, so
     * a rebuild before then finds no download URLs. Such a rebuild keeps only unselected types
     * whose locale is 手写, 五笔 or 笔画.
     */
    private List<LanguageListBean.LanguageItemBean> languageItems = Collections.emptyList();
    /**
     * One instance for the presenter's lifetime. Each load refills it in place, and buildInfo
     * returns this same object every time.
     */
    private InputTypeListInfo listInfo;

    public InputTypeSettingPresenter(BaseView view, ILanguageSetting languageSetting) {
        this.view = view;
        this.languageSetting = languageSetting;
        view.setPresenter(this);
        listInfo = new InputTypeListInfo();
    }

    /**
     * Despite the name, returns only the selected types from the setting.
     */
    public List<InputType> getAllInputTypes() {
        return languageSetting.getSelectedTypes();
    }

    /**
     * The filtered list of types that can be added. It is empty until a successful load or a
     * deletion fills it.
     */
    public List<InputType> getInputTypeList() {
        return listInfo.inputTypes;
    }

    @Override
    public synchronized boolean isSelectable(InputType inputType) {
        return languageSetting.isSelectable(inputType);
    }

    @Override
    public boolean isPinned(InputType inputType) {
        return languageSetting.isPinned(inputType);
    }

    /**
     * Chooses a layout name, installs any dictionary the type needs, passes applyConfig's result
     * to callback.onSuc, then saves. Non-Chinese types take their layout from SubtypeManager for
     * the locale. Chinese types take the first layout's name, or an empty string when there are no
     * layouts.
     */
    public void applyInputType(final InputType inputType, final int version, final String path, final String alias, final Callback<Boolean> callback) {
        if (!LanguageFactory.isChinese(inputType.getLanguage())) {
            callback.onSuc(languageSetting.applyConfig(inputType, getKeyboardLayoutName(inputType.getLanguage().getLocale()), version, path, alias));
        } else {
            String layoutName = !CollectionUtil.isEmpty(inputType.getLayouts()) ? inputType.getLayouts().get(0).getName() : "";
            // For the handwriting type, the callback and save run later from HandWrtingPresenter,
            // and only when installation reports success. On failure a toast is shown and the
            // callback is never called.
            if (33751040 == inputType.getType()) {
                HandWrtingPresenter handWrtingPresenter = new HandWrtingPresenter(inputType, layoutName, version, path, alias, callback);
                handWrtingPresenter.installHandWritingDict();
                return;
            } else if (34078720 == inputType.getType()) {
                // The dictionary is installed and the input dictionaries reloaded before
                // applyConfig runs for this type.
                IptFileInstallUtil.installWubiDict();
                IptFileInstallUtil.reloadInputDicts();
            } else if (34013184 == inputType.getType()) {
                IptFileInstallUtil.installStrokeDict();
                IptFileInstallUtil.reloadInputDicts();
            }
            callback.onSuc(languageSetting.applyConfig(inputType, layoutName, version, path, alias));
        }
        // Not reached for the handwriting type, which returns above.
        save();
    }

    /**
     * Re-enables a type with new version, path and alias values and saves; no dictionary work
     * happens here.
     */
    public void updateInputType(final InputType inputType, final int version, final String path, final String alias, final Callback<Boolean> callback) {
        callback.onSuc(languageSetting.enableWithValues(inputType, version, path, alias));
        save();
    }

    private String getKeyboardLayoutName(String languageCode) {
        return SubtypeManager.getKeyboardLayoutName(SubtypeManager.getSubtypeByLocale(languageCode));
    }

    /**
     * Posting moves enableInputType onto mHandler's thread, so the list changes it makes happen
     * there and not on the executor thread.
     */
    private void postEnable(final InputType inputType, final Callback<Boolean> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuc(enableInputType(inputType));
            }
        });
    }

    /**
     * For non-Chinese types the downloaded dictionary is deleted on the shared executor and the
     * type is then removed on mHandler's thread, so the callback fires after this method returns.
     * If the file exists but cannot be deleted, onFail is called on the executor and the type
     * stays enabled. Chinese types run synchronously.
     */
    public void deleteInputType(final InputType inputType, final Callback<Boolean> callback) {
        if (!LanguageFactory.isChinese(inputType.getLanguage())) {
            RxUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String path = IntlUtils.getFacemojiDictPath(inputType.getLocale());
                    File facemoji = new File(path);
                    if (facemoji.exists()) {
                        if (FileUtils.delete(facemoji)) {
                            postEnable(inputType, callback);
                        }else {
                            callback.onFail(0,"删除字典失败");
                        }
                    }else {
                        postEnable(inputType, callback);
                    }
                }
            });
        } else {
            // Removing handwriting sets the handwriting mode to 2 in ImePref, in the stored
            // preference and in Global.option. It then refreshes the core and deletes the
            // installed file; the result of that delete is ignored.
            if (33751040 == inputType.getType()) {
                ImePref.handWritingMode = 2;
                PreferenceManager.defaultPreference.putInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYHANDMODE), 2).apply();
                Global.option.setFlag(1937, true);
                Global.option.setInputMode((byte)2);
                Global.imeCore.PlHandWritingRefresh(null);
                File handWritingFile = new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]));
                handWritingFile.delete();
            } else if (34078720 == inputType.getType()) {
                IptFileInstallUtil.uninstallWubiDict();
                IptFileInstallUtil.reloadInputDicts();
            } else if (34013184 == inputType.getType()) {
                IptFileInstallUtil.uninstallStrokeDict();
                IptFileInstallUtil.reloadInputDicts();
            }
            // Chinese types call back synchronously on the caller's thread.
            callback.onSuc(enableInputType(inputType));
        }
    }

    /**
     * Removes the type from the chosen set and, if that worked, puts it back among the addable
     * types. Offline the type is appended to the end of the list. Online the list is rebuilt from
     * languageItems, so its order follows getUnselectedTypes. Non-Chinese types also have their
     * Subtype disabled. save runs even when removal fails, and the removal result is what gets
     * returned.
     */
    private boolean enableInputType(InputType inputType) {
        boolean b = languageSetting.removeInputType(inputType);
        if (b) {
            // Refreshes Global.networkType before the check below reads it.
            NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
            NetworkStateUtils.refreshNetworkState(Global.getAppContext());
            // 无网络时直接加入列表，否则按已拉取的语种列表重建
            if (Global.networkType <= 0) {
                if (listInfo != null && listInfo.inputTypes != null) {
                    listInfo.inputTypes.add(inputType);
                }
            } else {
                updateInputTypeList(languageItems);
            }
            if (!LanguageFactory.isChinese(inputType.getLanguage())) {
                SubtypeManager.disableSubtype(SubtypeManager.getSubtypeByLocale(inputType.getLocale()));
            }
        }
        save();
        return b;
    }

    @Override
    public void setLayout(InputType inputType, Layout layout) {
        languageSetting.setLayout(inputType, layout);
        // Chinese types only have the layout stored; the keyboard is not switched for them here.
        if (!LanguageFactory.isChinese(inputType.getLanguage()) && LanguageManager.getInstance().getCurrentLanguage().equals(inputType.getLanguage())) {
            // 当前语种，布局立即生效
            new LayoutLeafNodeAdapter(layout, languageSetting).setSelected(true);
        }
    }

    @Override
    public boolean setEnabled(InputType inputType, boolean enabled) {
        // Delegates to setSelected and returns its result.
        return languageSetting.setSelected(inputType, enabled);
    }

    @Override
    public boolean isAvailable(InputType inputType) {
        return languageSetting.isAvailable(inputType);
    }

    @Override
    public Layout getCurrentLayout(InputType inputType) {
        return languageSetting.getCurrentLayout(inputType);
    }

    @Override
    public void sort(List<InputType> inputTypes) {
        languageSetting.sort(inputTypes);
    }

    /**
     * LanguageManager is persisted first, then the setting itself.
     */
    public void save() {
        LanguageManager.getInstance().persist();
        languageSetting.save();
    }

    @Override
    public void start() {
    }

    /**
     * The setting's stored index serves as the local version that updateVersions compares with
     * server versions.
     */
    public int getVersion(InputType inputType) {
        return languageSetting.getIndex(inputType);
    }

    /**
     * Fetches the server list, fills listInfo from it and hands the mapped value to callback
     * through subscribe. When the response is null or has no data, nothing is updated and the
     * mapped value is null.
     */
    public void loadInputTypeList(final Callback<InputTypeListInfo> callback) {
        APIWrapper.fetchLanguageList()
                .map(new Function<LanguageListBean, InputTypeListInfo>() {
                    @Override
                    public InputTypeListInfo apply(LanguageListBean languageListBean) throws Exception {
                        return buildInfo(languageListBean);
                    }

                    public InputTypeListInfo buildInfo(LanguageListBean languageListBean) {
                        InputTypeListInfo info = null;
                        if (languageListBean != null && !CollectionUtil.isEmpty(languageListBean.getData())) {
                            // Kept so later deletions can rebuild the list without another fetch.
                            languageItems = languageListBean.getData();
                            // All four steps read the same data but write different parts of
                            // listInfo.
                            updateVersions(languageItems);
                            updateInputTypeList(languageItems);
                            updateTextInfo(languageItems);
                            updateTips(languageItems);
                            info = listInfo;
                        }
                        return info;
                    }
                })
                .subscribe(callback);
    }

    /**
     * Records the server version in versions for every selected and unselected type whose locale
     * equals an item's language code. A selected type also goes into updatableVersions when the
     * server version is higher than its local index and a download URL exists. Example: server 5,
     * local index 3 and a URL present give updatableVersions[type] = 5. With local index 5, only
     * versions[type] = 5 is recorded. This method only adds entries and never removes them.
     */
    private void updateVersions(List<LanguageListBean.LanguageItemBean> data) {
        for (InputType inputType : languageSetting.getSelectedTypes()) {
            for (LanguageListBean.LanguageItemBean item : data) {
                if (item.getLanguageCode().equals(inputType.getLocale())) {
                    listInfo.versions.put(inputType, item.getVersion());
                    if (item.getVersion() > getVersion(inputType) && item.getDownloadUrl() != null && !item.getDownloadUrl().isEmpty()) {
                        listInfo.updatableVersions.put(inputType, item.getVersion());
                    }
                }
            }
        }

        for (InputType inputType : languageSetting.getUnselectedTypes()) {
            for (LanguageListBean.LanguageItemBean item : data) {
                if (item.getLanguageCode().equals(inputType.getLocale())) {
                    listInfo.versions.put(inputType, item.getVersion());
                }
            }
        }
    }

    /**
     * Rebuilds the addable list from unselected types. Any other locale is added once for each
     * matching item with a non-empty download URL. So duplicate codes in data add the type more
     * than once, and a type with no matching item is left out.
     */
    private void updateInputTypeList(List<LanguageListBean.LanguageItemBean> data) {
        listInfo.inputTypes.clear();
        for (InputType inputType : languageSetting.getUnselectedTypes()) {
            // 手写、五笔、笔画直接显示，其余只要有下载地址的都显示
            if (inputType.getLocale().equals("手写") || inputType.getLocale().equals("五笔") || inputType.getLocale().equals("笔画")) {
                listInfo.inputTypes.add(inputType);
                continue;
            }
            for (LanguageListBean.LanguageItemBean item : data) {
                if (item.getLanguageCode().equals(inputType.getLocale())) {
                    if (item.getDownloadUrl() != null && !item.getDownloadUrl().isEmpty()) {
                        listInfo.inputTypes.add(inputType);
                    }
                }
            }
        }
    }

    /**
     * For each type with a matching item, copies the URL, title, content, confirm text and cancel
     * text into their maps. A key is removed when the server value is empty, so text from an
     * earlier load does not remain. When several items share a code, the last one wins.
     */
    private void updateTextInfo(List<LanguageListBean.LanguageItemBean> data) {
        for (InputType inputType : languageSetting.getAllTypes()) {
            for (LanguageListBean.LanguageItemBean item : data) {
                if (item.getLanguageCode().equals(inputType.getLocale())) {
                    // url
                    if (item.getDownloadUrl() != null && !item.getDownloadUrl().isEmpty()) {
                        listInfo.extras.put(inputType, item.getDownloadUrl());
                    } else {
                        listInfo.extras.remove(inputType);
                    }
                    // title
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        listInfo.titles.put(inputType, item.getTitle());
                    } else {
                        listInfo.titles.remove(inputType);
                    }
                    // content
                    if (!TextUtils.isEmpty(item.getContent())) {
                        listInfo.contents.put(inputType, item.getContent());
                    } else {
                        listInfo.contents.remove(inputType);
                    }
                    // confirmText
                    if (!TextUtils.isEmpty(item.getConfirmText())) {
                        listInfo.notes.put(inputType, item.getConfirmText());
                    } else {
                        listInfo.notes.remove(inputType);
                    }
                    // cancelText
                    if (!TextUtils.isEmpty(item.getCancelText())) {
                        listInfo.footers.put(inputType, item.getCancelText());
                    } else {
                        listInfo.footers.remove(inputType);
                    }
                }
            }
        }
    }

    /**
     * Stores a matching item's alias as the type's tip, or removes the tip when the alias is null
     * or empty; the last matching item wins.
     */
    private void updateTips(List<LanguageListBean.LanguageItemBean> data) {
        for (InputType inputType : languageSetting.getAllTypes()) {
            for (LanguageListBean.LanguageItemBean item : data) {
                if (item.getLanguageCode().equals(inputType.getLocale())) {
                    if (item.getAlias() != null && !item.getAlias().isEmpty()) {
                        // tips
                        listInfo.tips.put(inputType, item.getAlias());
                    } else {
                        listInfo.tips.remove(inputType);
                    }
                }
            }
        }
    }

    /**
     * Holds the arguments of one applyInputType call while the handwriting file is installed.
     * installHandWritingDict copies the bundled file into the cache and starts ReplaceRunner, and
     * toUI(int, int) then either applies the config or fails. toUI(int, String[]) handles action
     * 89 replies and may start a download. When that download completes, onTaskStateChanged runs
     * ReplaceRunner again on the downloaded file.
     */
    class HandWrtingPresenter implements INetListener, AbsReqTask.TaskListener, IRunListener {

        private InputType inputType;
        private String layoutName;
        private int version;
        private String path;
        private String alias;
        private Callback<Boolean> callback;

        HandWrtingPresenter(InputType inputType, String layoutName, int version, String path, String alias, Callback<Boolean> callback) {
            this.inputType = inputType;
            this.layoutName = layoutName;
            this.version = version;
            this.path = path;
            this.alias = alias;
            this.callback = callback;
        }

        public void installHandWritingDict() {
            try {
                // Copy failures are swallowed; the runner below starts either way, on whatever
                // sits at the cache path.
                byte bytes[] = AssetsManager.readBytes(Global.getAppContext(), "ipt/" + StrGroup.iptFiles[24]);
                if (bytes != null) {
                    FileOutputStream fileOutputStream = new FileOutputStream(FilesManager.getInstance().getCachePath(StrGroup.iptFiles[24]));
                    IOUtils.writeBytes(bytes, 0, bytes.length, fileOutputStream);
                }
            } catch (Exception ignored) {
            }

            // This presenter is passed as the runner's listener, with the cache path as the file
            // it works on.
            new ReplaceRunner(this, 2, 9, FilesManager.getInstance().getCachePath(StrGroup.iptFiles[24]), Global.getAppContext()).start();
        }

        @Override
        public void toUI(final int action, String[] vars) {
            switch (action) {
                case 89:
                    // If vars is non-null and vars[0] is "T", vars[1] is downloaded to the cache
                    // path unless a handwriting task is already registered; vars[3] must parse as
                    // an int or parseInt throws. Any other reply, including null vars, tries to
                    // enable handwriting. It posts message 1 on failure and message 2 on success.
                    if ((vars != null) && "T".equals(vars[0])) {
                        if (!ReqManager.hasTask(ReqManager.TASK_HANDWRITING)) {
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.withParam(new DownloadTask.DownloadParam(
                                    vars[1],
                                    FilesManager.getInstance().getCachePath(StrGroup.iptFiles[24]),
                                    vars[2],
                                    Integer.parseInt(vars[3])
                            ));
                            downloadTask.setListener(this);
                            downloadTask.setTag(this);
                            downloadTask.startByKey(ReqManager.TASK_HANDWRITING);
                        }
                    } else {
                        if (!Global.tryEnableHandWriting()) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                    break;
            }
        }

        @Override
        public void toUI(int action, int status) {
            switch (action) {
                // The cache copy is deleted in both outcomes. A status other than 1 also deletes
                // the installed file and shows the network error toast through message 1. Status 1
                // sets the handwriting mode to 2 and saves the options when they exist, then
                // applies the config, calls back and saves as applyInputType would.
                case 2:
                    new File(FilesManager.getInstance().getCachePath(StrGroup.iptFiles[24])).delete();
                    if (status != 1) { //安装失败
                        new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24])).delete();
                        mHandler.sendEmptyMessage(1);
                    } else { //安装成功
                        if (Global.option != null) {
                            Global.option.setHandWritingMode(2);
                            Global.option.save(true);
                        }
                        callback.onSuc(languageSetting.applyConfig(inputType, layoutName, version, path, alias));
                        save();
                    }
                    break;
            }
        }

        @Override
        public void onTaskStateChanged(AbsReqTask absReqTask, int i) {
            // State 3 with success runs the same install step on the freshly downloaded cache
            // file; other states are ignored.
            if (i == 3 && absReqTask.isSucceeded())
                new ReplaceRunner(this, 2, 9, FilesManager.getInstance().getCachePath(StrGroup.iptFiles[24]), Global.getAppContext()).start();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the presenter, and its messages and posts run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://手写展示网络错误
                    ToastUtil.showTextRes(Global.getAppContext(), R.string.network_err, Toast.LENGTH_SHORT);
                    break;
                case 2://下载成功并启用弹窗提醒
                    // Only one confirm dialog is kept in Global.confirmDialog; an open one is
                    // dismissed before the new one replaces it.
                    if (Global.confirmDialog != null && Global.confirmDialog.isShowing()) {
                        Global.confirmDialog.dismiss();
                    }
                    final InputAlertDialog dialog = new InputAlertDialog(Global.imeService.softKeyboardView.getContext());
                    dialog.setTitle(R.string.bt_hint);
                    dialog.setMessage(Global.getAppContext().getString(R.string.hw_download_success) + Global.getAppContext().getString(R.string.hw_enable));
                    dialog.setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                                Global.keymapPopupView.dismiss();
                            }
                            Global.imeService.switchKeymapByOptionId((byte) 2);
                        }
                    });
                    dialog.setNegativeButton(R.string.bt_no, null);
                    // Not cancelable, so the dialog stays until the user answers yes or no.
                    dialog.setCancelable(false);
                    Global.confirmDialog = dialog;
                    final Window window = Global.confirmDialog.getWindow();
                    final WindowManager.LayoutParams attrs = window.getAttributes();
                    // The dialog is attached to the soft keyboard's window token with an
                    // attached-dialog window type, which lets it show over the input method
                    // window.
                    attrs.token = Global.imeService.softKeyboardView.getWindowToken();
                    attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(attrs);
                    Global.confirmDialog.show();
                    break;
                case 4:
                    // Acts only when both the keyboard view and the float panel exist: it closes
                    // the panel and then refreshes the keyboard.
                    if (Global.imeService.softKeyboardView != null && Global.imeService.inputEventHandler.floatPanel != null) {
                        Global.imeService.inputEventHandler.floatPanel.dismiss();
                        Global.imeService.softKeyboardView.refreshKeyboard();
                    }
                    break;
            }
        }
    };

    /**
     * Result of a list load, kept in HashMaps keyed by InputType, so lookups depend on InputType's
     * equals and hashCode. The getters return the live collections, so holders see later refills,
     * and their own changes alter this presenter's data.
     */
    public class InputTypeListInfo {
        private List<InputType> inputTypes = new ArrayList<>();
        /**
         * Newer server version for selected types that have a download URL.
         */
        private Map<InputType, Integer> updatableVersions = new HashMap<>();
        /**
         * Download URL for each type, as sent by the server.
         */
        private Map<InputType, String> extras = new HashMap<>();
        private Map<InputType, Integer> versions = new HashMap<>();
        private Map<InputType, String> tips = new HashMap<>();
        private Map<InputType, String> titles = new HashMap<>();
        private Map<InputType, String> contents = new HashMap<>();
        private Map<InputType, String> notes = new HashMap<>();
        private Map<InputType, String> footers = new HashMap<>();

        InputTypeListInfo() {
        }

        public List<InputType> getInputTypes() {
            return inputTypes;
        }

        public Map<InputType, Integer> getUpdatableVersions() {
            return updatableVersions;
        }

        public Map<InputType, String> getTitles() {
            return titles;
        }

        public Map<InputType, String> getContents() {
            return contents;
        }

        public Map<InputType, String> getNotes() {
            return notes;
        }

        public Map<InputType, String> getFooters() {
            return footers;
        }

        public Map<InputType, String> getExtras() {
            return extras;
        }

        public Map<InputType, String> getTips() {
            return tips;
        }

        public Map<InputType, Integer> getVersions() {
            return versions;
        }
    }
}
