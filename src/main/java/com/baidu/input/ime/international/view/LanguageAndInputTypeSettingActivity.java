/*
 * Lets the user manage keyboard input types: enable or disable them, pick a keyboard layout,
 * reorder them in an edit mode, and download new types or updates. The installed list comes from
 * the presenter at once, while the downloadable list and its per-type maps (URLs, ids, tokens,
 * dialog texts) load asynchronously, after which the content view is rebuilt. User changes are not
 * applied at once; they are queued as ICommand objects in pendingCommands and run in order by
 * saveChanges, which also runs from onPause. Download buttons report through callbacks that post
 * messages to mHandler, and mHandler updates the lists and adapters and queues enable commands for
 * freshly installed types.
 */
package com.baidu.input.ime.international.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.ZipUtil;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.international.action.DisableInputType;
import com.baidu.input.ime.international.action.EnableInputType;
import com.baidu.input.ime.international.action.ICommand;
import com.baidu.input.ime.international.action.SelectLayout;
import com.baidu.input.ime.international.action.SortInputType;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.presenter.IInputTypeSettingPresenter;
import com.baidu.input.ime.international.presenter.InputTypeSettingPresenter;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageAndInputTypeSettingActivity extends ImeHomeFinishActivity implements View.OnClickListener, BaseView<IInputTypeSettingPresenter> {

    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private Button backButton;
    private Button editButton;

    private ScrollView contentScroll;
    private RecyclerView installedRecycler;
    private InstalledInputTypeAdapter installedAdapter;

    private RecyclerView uninstalledRecycler;
    private UninstalledInputTypeAdapter uninstalledAdapter;

    private InputTypeEditLayout editLayout;

    private RecyclerView supportLayoutsRecycler;
    private SupportLayoutAdapter supportLayoutAdapter;

    private FloatPopupWindow layoutPopup;
    private FloatPopupWindow warnPopup;

    /**
     * Shared by the installed adapter, the layout popup, the sort listener and mHandler;
     * saveChanges executes every entry in insertion order, then clears the list.
     */
    private List<ICommand> pendingCommands;                  //准备执行输入法输入类型变更操作
    /**
     * saveChanges scans this from the end to pick which type the switch-language dialog
     * preferences describe.
     */
    private ArrayList<InputType> newlyEnabledTypes;//新启用的输入类型

    private List<InputType> installedInputTypes = Collections.emptyList();     //已安装输入类型列表
    private List<InputType> uninstalledInputTypes = Collections.emptyList();   //未安装输入类型
    private Map<InputType, Integer> pendingUpdates;          //有待更新输入类型
    private Map<InputType, String> downloadUrls;             //下载地址列表
    /**
     * Filled from getVersions() of the loaded list info; after an extracted download, the value
     * for the type is passed to the presenter as its type id.
     */
    private Map<InputType, Integer> inputTypeIds;
    /**
     * Filled from getTips() of the loaded list info; looked up per type when a download succeeds
     * and passed to the presenter as the token. Both adapters also receive this map.
     */
    private Map<InputType, String> downloadTokens;
    private InputTypeSettingPresenter presenter;

    private int viewMode;                                       //页面处于查看或者编辑模式
    /**
     * These four maps hold server-supplied texts for the switch-language dialog; saveChanges
     * writes them into preferences, and the getters below return "" when a map is null or lacks
     * the type.
     */
    private Map<InputType, String> dialogTitles;
    private Map<InputType, String> dialogContents;
    private Map<InputType, String> dialogConfirmTexts;
    private Map<InputType, String> dialogCancelTexts;

    /**
     * Keeps saveChanges from writing the switch-dialog preferences more than once per activity
     * instance, even though it runs on every pause.
     */
    private boolean switchDialogShown = false;

    @Override
    public void setPresenter(IInputTypeSettingPresenter presenter) {
        // Casts to the concrete presenter; initData later replaces this field with its own
        // instance anyway.
        this.presenter = (InputTypeSettingPresenter) presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A theme is looked up by name; getIdentifier returns 0 when the resource does not exist,
        // and only then is Holo Light used on newer SDKs. setTheme must come before super.onCreate
        // to affect the window.
        int themeId =
                getResources()
                        .getIdentifier("androidhwext:style/Theme.Emui.NoTitleBar", null, null);
        if (themeId != 0) {
            setTheme(themeId);
        } else if (RomUtil.isSdkAtLeast11()) {
            setTheme(android.R.style.Theme_Holo_Light);
        }

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra reads as 0, so the activity finishes unless the caller passed exactly
        // this fixed value.
        int key_uid = intent.getIntExtra("key_uid", 0);
        if (key_uid != 48424) {
            finish();
            return;
        }

        // The title feature is removed only when the named theme was not found; this must happen
        // before setContentView, which first runs in initContentView.
        if (themeId == 0) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        viewMode = MODE_VIEW;
        initData();
    }

    /**
     * Builds the presenter and installed list, shows the screen immediately with that list, then
     * loads the downloadable list and rebuilds the screen when it arrives. With no network only a
     * toast is shown, so the downloadable list stays empty.
     */
    private void initData() {
        pendingCommands = new ArrayList<>();
        newlyEnabledTypes = new ArrayList<>();
        presenter = new InputTypeSettingPresenter(this, LanguageManager.getInstance().getLanguageSetting(true));
        installedInputTypes = presenter.getAllInputTypes();
        downloadUrls = new HashMap<>();
        downloadTokens = new HashMap<>();

        // Both refreshes run before Global.networkType is read below, so the check sees the
        // current connection.
        NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
        NetworkStateUtils.refreshNetworkState(Global.getAppContext());

        initContentView();

        if (Global.networkType <= 0) {
            ToastUtil.showText(Global.getAppContext(), getResources().getString(R.string.network_nonetwork), Toast.LENGTH_SHORT);
        } else {
            presenter.loadInputTypeList(new Callback() {
                @Override
                public void onSuc(Object result) {
                    handleInputTypeList((InputTypeSettingPresenter.InputTypeListInfo) result);
                }

                @Override
                public void onFail(int code, String message) {
                    // On failure every server-derived map becomes null and the screen is rebuilt;
                    // installed types and already queued commands are kept.
                    clearData();
                    LanguageAndInputTypeSettingActivity.this.initContentView();
                }

                private void handleInputTypeList(InputTypeSettingPresenter.InputTypeListInfo inputTypeListInfo) {
                    if (inputTypeListInfo == null) {
                        clearData();
                    } else {
                        // Each field takes a map by its role in this class, not by the getter
                        // name: getExtras supplies download URLs, getVersions type ids, getTips
                        // tokens, getNotes and getFooters the confirm and cancel texts.
                        uninstalledInputTypes = inputTypeListInfo.getInputTypes();
                        pendingUpdates = inputTypeListInfo.getUpdatableVersions();
                        downloadUrls = inputTypeListInfo.getExtras();
                        inputTypeIds = inputTypeListInfo.getVersions();
                        downloadTokens = inputTypeListInfo.getTips();

                        dialogTitles = inputTypeListInfo.getTitles();
                        dialogContents = inputTypeListInfo.getContents();
                        dialogConfirmTexts = inputTypeListInfo.getNotes();
                        dialogCancelTexts = inputTypeListInfo.getFooters();
                    }
                    // Rebuilding the whole view creates new adapters with the maps just assigned,
                    // instead of updating the old adapters in place.
                    LanguageAndInputTypeSettingActivity.this.initContentView();
                }
            });
        }

    }

    /**
     * Leaves installedInputTypes, pendingCommands and newlyEnabledTypes untouched, so the user's
     * pending edits survive a failed load.
     */
    private void clearData() {
        uninstalledInputTypes = null;
        pendingUpdates = null;
        downloadUrls = null;
        inputTypeIds = null;
        downloadTokens = null;
        dialogTitles = null;
        dialogContents = null;
        dialogConfirmTexts = null;
        dialogCancelTexts = null;
    }

    @SuppressLint("InflateParams")
    private void initContentView() {
        // Each call inflates a fresh tree and replaces the previous content view, so views and
        // adapters from an earlier call are discarded.
        rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_language_inputtype_setting, null, false);
        initTitleBar();
        initListViews();
        setContentView(rootLayout);
    }

    private void initTitleBar() {
        titleBar = (RelativeLayout) rootLayout.findViewById(R.id.input_type_setting_title);
        backButton = (Button) titleBar.findViewById(R.id.backButton);
        editButton = (Button) titleBar.findViewById(R.id.editButton);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    private void initListViews() {
        contentScroll = (ScrollView) rootLayout.findViewById(R.id.content);
        installedRecycler = (RecyclerView) contentScroll.findViewById(R.id.installed_languages);
        installedRecycler.setFocusable(false);
        // The adapter is given the same pendingCommands list object the activity executes in
        // saveChanges.
        installedAdapter = new InstalledInputTypeAdapter(installedInputTypes, presenter, downloadTokens, pendingCommands);
        // Update progress is applied only when the server reported at least one updatable type.
        if (pendingUpdates != null && pendingUpdates.size() > 0) {
            installedAdapter.setDownloadProgress(pendingUpdates);
        }

        installedAdapter.setOnItemClickListener(new InstalledInputTypeAdapter.OnItemClickListener() {
            @Override
            public void onLayoutClick(final InputType inputType, String layoutName) {
                LanguageAndInputTypeSettingActivity.this.showLayoutPopup(inputType, layoutName);
            }

            // Returning false tells the adapter the toggle was refused. The limit is checked
            // against the count before this toggle: with 5 other types enabled a sixth is
            // accepted, with 6 enabled a seventh shows the warning.
            @Override
            public boolean onCheckChanged(final InputType inputType, boolean checked) {
                // A type can be enabled while at most five other types are enabled. When a type
                // is disabled while fewer than two language types are enabled, the change is
                // refused and the minimum warning is shown instead.
                boolean isExecuteCommand = true;
                //国际输入类型启用个数有上限，中文输入类型不限制个数
                if (LanguageAndInputTypeSettingActivity.this.installedAdapter.getEnabledOtherTypes().size() > 5 && checked) {
                    LanguageAndInputTypeSettingActivity.this.showEnableWarnDialog(inputType, true);
                    isExecuteCommand = false;           //取消执行启用语言类型操作
                } else if (!checked && LanguageAndInputTypeSettingActivity.this.installedAdapter.getEnabledLanguageTypes().size() < 2) {
                    //语言类型最少启用一个，不让用户取消启用
                    LanguageAndInputTypeSettingActivity.this.showEnableWarnDialog(null, false);
                    isExecuteCommand = false;           //取消执行启用语言类型操作
                } else {
                    if (checked) {
                        EnableInputType enableInputType = new EnableInputType(presenter, inputType);
                        pendingCommands.add(enableInputType);
                    } else {
                        DisableInputType disableInputType = new DisableInputType(presenter, inputType);
                        pendingCommands.add(disableInputType);
                    }
                }
                return isExecuteCommand;
            }

            @Override
            public void onDownloadClick(InputType inputType, AbsInputTypeDownloadCompactButton downloadButton) {
                LanguageAndInputTypeSettingActivity.this.startDownloadWithNetCheck(inputType, downloadButton, true);
            }
        });
        // Vertical scrolling is turned off because both lists sit inside contentScroll, which does
        // the scrolling for the whole page.
        installedRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        installedRecycler.setAdapter(installedAdapter);


        uninstalledRecycler = (RecyclerView) contentScroll.findViewById(R.id.uninstall_languages);
        uninstalledRecycler.setFocusable(false);
        uninstalledRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        uninstalledAdapter = new UninstalledInputTypeAdapter(uninstalledInputTypes, downloadTokens);
        uninstalledAdapter.setOnItemClickListener(new UninstalledInputTypeAdapter.OnItemClickListener() {
            @Override
            public void onDownloadClick(InputType inputType, AbsInputTypeDownloadCompactButton downloadButton) {
                LanguageAndInputTypeSettingActivity.this.startDownloadWithNetCheck(inputType, downloadButton, false);
            }
        });
        uninstalledRecycler.setAdapter(uninstalledAdapter);
    }

    /**
     * Delegates straight to downloadInputType; the installed list passes true (update) and the
     * uninstalled list passes false (install).
     */
    public void startDownloadWithNetCheck(InputType inputType, final AbsInputTypeDownloadCompactButton downloadButton, boolean isUpdated){
        downloadInputType(inputType, downloadButton, isUpdated);
    }

    /**
     * A new edit layout is built each time edit mode is entered; weight 1 with MATCH_PARENT makes
     * it fill the space below the title bar in rootLayout.
     */
    private void initEditLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        editLayout = new InputTypeEditLayout(LanguageAndInputTypeSettingActivity.this, presenter, installedInputTypes, newlyEnabledTypes);
        editLayout.setSortListener(new InputTypeEditLayout.SortListener() {
            @Override
            public void onSortStarted() {
            }

            @Override
            public void onSortListChanged(List<InputType> sortInputTypes) {
                // Every list change adds its own sort command, so all of them run in order when
                // changes are saved.
                SortInputType sortInputTypeCommand = new SortInputType(sortInputTypes, presenter);
                pendingCommands.add(sortInputTypeCommand);
            }
        });
        editLayout.setLayoutParams(params);
    }

    /**
     * 下载指定输入类型
     *
     * @param inputType      需要下载
     * @param downloadButton 输入类型对应下载按钮
     * @param isUpdate       启用or更新
     */
    private void downloadInputType(final InputType inputType, final AbsInputTypeDownloadCompactButton downloadButton, final boolean isUpdate) {
        // Without a known URL the download is dropped, except for handwriting types, which
        // continue with a null URL.
        if (null == downloadUrls || null == downloadUrls.get(inputType)) {
            if (!IntlUtils.isHandwritingType(inputType)) {
                return;
            }
        }

        // The temp file is named by the current time in milliseconds inside the intl_dict folder;
        // it is deleted after extraction or when the download is cancelled.
        final File tempFile = new File(FilesManager.getInstance().getFilePath("/intl_dict/" + String
                .valueOf(System.currentTimeMillis())));
        String url = null == downloadUrls ? null : downloadUrls.get(inputType);
        downloadButton.setIDownloadState(new IDownloadState() {
            @Override
            public void onStart() {
                // do nothing
            }

            @Override
            public void onProgress(int percent) {
                // Callback events are forwarded to mHandler so the button is only touched on the
                // main thread.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, percent, 0, downloadButton));
            }

            @Override
            public void onCanceled() {
                if (tempFile != null && tempFile.exists()) {
                    FileUtils.delete(tempFile);
                }
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCEL_DOWNLOAD, 0, 0, downloadButton));
            }

            @Override
            public void onFailed() {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_FAIL, 0, 0, downloadButton));
            }

            @Override
            public void onSuccess() {
                // The token is read when the download succeeds, from whatever downloadTokens holds
                // at that moment.
                final String token = downloadTokens.get(inputType);

                // Only this button type produces a zip archive to extract; other buttons skip
                // extraction and call the presenter with id -1 and a null path.
                if (downloadButton instanceof RealInputTypeDownloadButton) {
                    //下载成功后的解压缩路径
                    File path;
                    // Non-Chinese dictionaries go to a per-locale folder; Chinese ones are
                    // extracted into the base files directory.
                    if (!LanguageFactory.isChinese(inputType.getLanguage())) {
                        path = new File(IntlUtils.getFacemojiDictPath(inputType.getLocale()));
                    } else {
                        path = new File(FilesManager.getInstance().getBaseDir());
                    }
                    // If extraction fails, no presenter call is made and the temp file stays, but
                    // the button is still hidden by the message posted at the end.
                    if (unzip(tempFile, path)) {
                        FileUtils.delete(tempFile);
                        final String dictPath = path.getPath();
                        final int typeId = inputTypeIds.get(inputType);
                        if (isUpdate) {
                            // The Boolean result is not inspected: any success callback posts the
                            // update message, and a failure posts nothing, so the list is not
                            // refreshed.
                            presenter.updateInputType(inputType, typeId, dictPath, token, new Callback() {
                                @Override
                                public void onSuc(Object result) {
                                    handleResult((Boolean) result);
                                }

                                private void handleResult(Boolean success) {
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_INPUT_TYPE, 0, 0, inputType));
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    //do nothing
                                }
                            });
                        } else {
                            // Same pattern as the update branch, but a success posts
                            // MSG_INSTALL_INPUT_TYPE so mHandler moves the type into the installed
                            // list.
                            presenter.applyInputType(inputType, typeId, dictPath, token, new Callback() {
                                @Override
                                public void onSuc(Object result) {
                                    handleResult((Boolean) result);
                                }

                                private void handleResult(Boolean success) {
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTALL_INPUT_TYPE, 0, 0, inputType));
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    //do nothing
                                }
                            });
                        }
                    }
                } else {
                    //此类下载的词库不解压缩
                    if (isUpdate) {
                        presenter.updateInputType(inputType, -1, null, token, new Callback() {
                            @Override
                            public void onSuc(Object result) {
                                handleResult((Boolean) result);
                            }

                            private void handleResult(Boolean success) {
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_INPUT_TYPE, 0, 0, inputType));
                            }

                            @Override
                            public void onFail(int code, String message) {
                                //do nothing
                            }
                        });
                    } else {
                        presenter.applyInputType(inputType, -1, null, token, new Callback() {
                            @Override
                            public void onSuc(Object result) {
                                handleResult((Boolean) result);
                            }

                            private void handleResult(Boolean success) {
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTALL_INPUT_TYPE, 0, 0, inputType));
                            }

                            @Override
                            public void onFail(int code, String message) {
                                //do nothing
                            }
                        });
                    }
                }

                // Posted for every successful download, whichever branch ran, so the button is
                // reset and hidden.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_HIDE_DOWNLOAD_BUTTON, 0, 0, downloadButton));
            }
        });
        // The state listener is set before starting so no progress or result event is missed.
        downloadButton.startDownLoad(url, tempFile.getPath(), isUpdate);

    }

    /**
     * Returns false when the temp file is missing or ZipUtil reports -1; any other result counts
     * as success.
     */
    private boolean unzip(File tempFile, File path) {
        int result = -1;
        if (null != tempFile && tempFile.exists()) {
            result = ZipUtil.extractZip(tempFile, path);
        }
        return result != -1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editButton:
                setViewMode(MODE_EDIT);
                break;
            case R.id.backButton:
                setViewMode(MODE_VIEW);
                break;
            // Saving first runs the queued commands; note that finish() on cancel still leads to
            // onPause, which also calls saveChanges.
            case R.id.save:
                saveChanges();
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * View modes stored in viewMode, followed by the message codes that download callbacks send to
     * mHandler.
     */
    private final static int MODE_EDIT = 1; //编辑模式
    private final static int MODE_VIEW = 0; //查看模式
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_FAIL = 2;
    private static final int MSG_HIDE_DOWNLOAD_BUTTON = 3;
    private static final int MSG_INSTALL_INPUT_TYPE = 4;
    private static final int MSG_UPDATE_INPUT_TYPE = 5;
    private static final int MSG_CANCEL_DOWNLOAD = 6;

    /**
     * Created during field initialisation on the main thread, so it handles download events there
     * and can safely touch views and adapters.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS: {
                    int progress = msg.arg1;
                    AbsInputTypeDownloadCompactButton button = (AbsInputTypeDownloadCompactButton) msg.obj;
                    button.setProgress(progress);
                }
                break;
                case MSG_CANCEL_DOWNLOAD: {
                    AbsInputTypeDownloadCompactButton button = (AbsInputTypeDownloadCompactButton) msg.obj;
                    // State 0 resets the button before it is hidden; cancel is handled the same
                    // way as a failure, minus the toast.
                    button.setState(0);
                    // 点击取消下载按钮也隐藏该按钮，和下载失败的处理一致
                    button.setVisibility(View.GONE);
                }
                break;
                case MSG_DOWNLOAD_FAIL: {
                    AbsInputTypeDownloadCompactButton downloadFailButton = (AbsInputTypeDownloadCompactButton) msg.obj;
                    downloadFailButton.setState(0);
                    downloadFailButton.setVisibility(View.GONE);
                    ToastUtil.showText(Global.getAppContext(), getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT);
                }
                break;
                case MSG_HIDE_DOWNLOAD_BUTTON: {
                    AbsInputTypeDownloadCompactButton downloadButton = (AbsInputTypeDownloadCompactButton) msg.obj;
                    downloadButton.setState(0);
                    downloadButton.setVisibility(View.GONE);
                }
                break;
                case MSG_INSTALL_INPUT_TYPE: {
                    InputType installedInputType = (InputType) msg.obj;

                    // Ignores types already installed and messages that arrive before both
                    // adapters exist.
                    if (installedInputTypes.contains(installedInputType) || null == installedAdapter || null == uninstalledAdapter) {
                        return;
                    }

                    // The type is removed from both the backing list and the adapter; in edit mode
                    // the edit layout is told as well so it can show the type.
                    uninstalledInputTypes.remove(installedInputType);
                    uninstalledAdapter.removeInputType(installedInputType);
                    if (viewMode == MODE_EDIT) {
                        editLayout.restoreInputType(installedInputType);
                    }

                    // Chinese types are inserted at the index findInputTypeIndex returns (skipped
                    // when negative) and always enabled, since the count limit does not apply to
                    // them.
                    if (LanguageFactory.isChinese(installedInputType.getLanguage())) {
                        int targetIndex = IntlUtils.findInputTypeIndex(installedInputTypes, installedInputType);
                        if (targetIndex >= 0) {
                            installedAdapter.addInputType(targetIndex, installedInputType);
                        }
                        installedAdapter.addEnabledType(installedInputType);

                        EnableInputType enableInputType = new EnableInputType(presenter, installedInputType);
                        pendingCommands.add(enableInputType);
                        newlyEnabledTypes.add(installedInputType);
                    } else {
                        // Non-Chinese types are appended with index -1 and enabled only below the
                        // limit: with 4 others enabled the new one becomes the fifth, with 5
                        // enabled it stays disabled and the warning is shown.
                        installedAdapter.addInputType(-1, installedInputType);

                        //国际输入类型启用个数未达上限时直接启用
                        if (installedAdapter.getEnabledOtherTypes().size() < 5) {
                            installedAdapter.addEnabledType(installedInputType);
                            EnableInputType enableInputType = new EnableInputType(presenter, installedInputType);
                            pendingCommands.add(enableInputType);
                            newlyEnabledTypes.add(installedInputType);
                        } else {
                            LanguageAndInputTypeSettingActivity.this.showEnableWarnDialog(installedInputType, true);
                        }
                    }

                    ToastUtil.showText(Global.getAppContext(), getResources().getString(R.string.download_suc), Toast.LENGTH_SHORT);

                    // If the download ended after the user left, onPause has already saved, so the
                    // new enable command is saved here directly.
                    if (isFinishing()) {
                        saveChanges();
                    }
                }
                break;
                case MSG_UPDATE_INPUT_TYPE: {
                    InputType updatedInputType = (InputType) msg.obj;
                    // Dropping the type from pendingUpdates and re-applying the map clears its
                    // update indicator in the installed list.
                    if (null != pendingUpdates) {
                        pendingUpdates.remove(updatedInputType);
                        installedAdapter.setDownloadProgress(pendingUpdates);
                    }
                    installedAdapter.notifyDataSetChanged();
                    ToastUtil.showText(Global.getAppContext(), getResources().getString(R.string.update_suc), Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    };

    /**
     * 设置页面模式
     */
    private final void setViewMode(int mode) {
        // Every mode change rebuilds the visible state through refreshView.
        viewMode = mode;
        refreshView();
    }

    /**
     * Reads editLayout, so it relies on initEditLayout having run. The installed list is merged
     * with the edits and the uninstalled list is fetched again from the presenter.
     */
    private void applyEditedInputTypes() {
        installedInputTypes = mergeInputTypes(installedInputTypes, editLayout.getEditedInputTypeList());
        if (null != installedAdapter) {
            installedAdapter.setInstalledInputTypes(installedInputTypes);
        }

        uninstalledInputTypes = presenter.getInputTypeList();
        if (null != uninstalledAdapter) {
            uninstalledAdapter.setInputTypes(uninstalledInputTypes);
        }
    }

    /**
     * 编辑并退出时合并编辑的列表和未编辑的列表
     */
    private List<InputType> mergeInputTypes(List<InputType> installedInputTypes, List<InputType> editedInputTypeList) {
        List<InputType> mergedInputTypes = new ArrayList<>();
        //先移除被删除的项
        List<InputType> deletedInputTypes = editLayout.getDeletedInputTypes();
        if (null != deletedInputTypes && deletedInputTypes.size() > 0) {
            // This removes the deleted types from the list passed in, which is the
            // installedInputTypes field itself, before the Chinese entries are copied.
            installedInputTypes.removeAll(deletedInputTypes);
        }
        //中文类型直接放在前面
        for (InputType inputType : installedInputTypes) {
            if (null != inputType && LanguageFactory.isChinese(inputType.getLanguage())) {
                mergedInputTypes.add(inputType);
            }
        }

        //国际输入类型放在最后
        for (InputType inputType : editedInputTypeList) {
            if (null != inputType && !LanguageFactory.isChinese(inputType.getLanguage())) {
                mergedInputTypes.add(inputType);
            }
        }
        return mergedInputTypes;
    }

    private void refreshView() {
        // Returning to view mode merges the edits before the lists are shown again, and hides a
        // recycler whose list is null or empty.
        if (viewMode == MODE_VIEW) {
            backButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            applyEditedInputTypes();
            if (null != editLayout) {
                editLayout.setVisibility(View.GONE);
            }

            if ((null == installedInputTypes || installedInputTypes.size() == 0) && null != installedRecycler) {
                installedRecycler.setVisibility(View.GONE);
            }

            if ((null == uninstalledInputTypes || uninstalledInputTypes.size() == 0) && null != uninstalledRecycler) {
                uninstalledRecycler.setVisibility(View.GONE);
            }
            contentScroll.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
            initEditLayout();
            rootLayout.addView(editLayout);
        }
    }

    @SuppressLint("InflateParams")
    private void showLayoutPopup(final InputType inputType, String selectedLayout) {
        // Prevents opening a second layout popup while one is showing, and types without layouts
        // get no popup.
        if (null != layoutPopup && layoutPopup.isShowing()) {
            return;
        }

        if (inputType.getLayouts().size() <= 0) {
            return;
        }

        RelativeLayout popupLayout = new RelativeLayout(this);
        layoutPopup = new FloatPopupWindow(popupLayout);
        LayoutInflater.from(this).inflate(R.layout.layout_select_dialog, popupLayout);
        TextView title = (TextView) popupLayout.findViewById(R.id.layout_select_dialog_title);
        // The title text in the layout is a format pattern; the type name is filled into it.
        title.setText(String.format((String) title.getText(), inputType.getName()));


        final List<Layout> layouts = inputType.getLayouts();
        if (layouts != null && layouts.size() > 0) {
            supportLayoutsRecycler = (RecyclerView) popupLayout.findViewById(R.id.support_layouts);
            supportLayoutsRecycler.setFocusable(false);
            supportLayoutsRecycler.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Finds the index of the layout named selectedLayout; the last match wins and -1 means
            // no layout is preselected.
            int selectedPos = -1;
            for (int index = 0; index < layouts.size(); index++) {
                if (layouts.get(index).getName().equals(selectedLayout)) {
                    selectedPos = index;
                }
            }
            supportLayoutAdapter = new SupportLayoutAdapter(presenter, inputType, selectedPos);
            supportLayoutAdapter.setItemClickListener(new SupportLayoutAdapter.ItemClickListener() {
                @Override
                public void onLayoutClick(Layout selectedLayout) {
                    // The choice is queued for saveChanges but shown in the installed list at
                    // once, then the popup is closed and dropped.
                    SelectLayout selectLayoutCommand = new SelectLayout(presenter, inputType, selectedLayout);
                    pendingCommands.add(selectLayoutCommand);
                    installedAdapter.setSelectedLayout(inputType, selectedLayout);
                    installedAdapter.notifyDataSetChanged();

                    if (null != layoutPopup) {
                        layoutPopup.dismiss();
                    }
                    layoutPopup = null;
                }
            });
            supportLayoutsRecycler.setAdapter(supportLayoutAdapter);
        }

        popupLayout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != layoutPopup) {
                    layoutPopup.dismiss();
                }

                layoutPopup = null;
            }
        });
        // Sized to the default keyboard width and the screen height and centered over the page.
        layoutPopup.setWidth(Global.keyboardWidthDefault);
        layoutPopup.setHeight(Global.screenHeight);
        layoutPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    @SuppressLint("InflateParams")
    private void showEnableWarnDialog(InputType inputType, boolean intlInputType) {
        // No warning is shown while the activity is finishing or while another warning is already
        // on screen.
        if (isFinishing() || (null != warnPopup && warnPopup.isShowing())) {
            return;
        }

        final RelativeLayout popupLayout = new RelativeLayout(this);
        warnPopup = new FloatPopupWindow(popupLayout);
        LayoutInflater.from(this).inflate(R.layout.input_type_enable_warn_dialog, popupLayout);
        TextView warningText = (TextView) popupLayout.findViewById(R.id.input_type_warning_text);

        // The minimum-language text is used when intlInputType is false; the limit text naming the
        // type is set only when at least 5 other types are enabled, otherwise the layout's own
        // text stays.
        if (!intlInputType) {
            warningText.setText(getResources().getString(R.string.input_type_cn_warn_text));
        } else if (installedAdapter.getEnabledOtherTypes().size() >= 5) {
            warningText.setText(String.format(getResources().getString(R.string.input_type_intl_warn_text), inputType.getName()));
        }

        popupLayout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != warnPopup) {
                    warnPopup.dismiss();
                }
                warnPopup = null;
            }
        });
        warnPopup.setWidth(Global.keyboardWidthDefault);
        //优先使用SysInfo.fullScreenHeight，为0时使用Global.screenHeight
        if (SysInfo.fullScreenHeight != 0) {
            warnPopup.setHeight(SysInfo.fullScreenHeight);
        } else {
            warnPopup.setHeight(Global.screenHeight);
        }
        warnPopup.showAtLocation(rootLayout, Gravity.TOP, 0, 0);
    }

    private void saveChanges() {
        // Edits from an open edit layout are merged first so the lists match what the commands
        // will apply.
        if (viewMode == MODE_EDIT) {
            applyEditedInputTypes();
        }

        // Commands run in the order they were queued; clearing afterwards stops the next onPause
        // from running them again, and presenter.save runs only when at least one command existed.
        if (null != pendingCommands && pendingCommands.size() > 0) {
            for (ICommand command : pendingCommands) {
                command.execute();
            }
            pendingCommands.clear();

            if (presenter != null) {
                presenter.save();
            }
        }

        // Walks newlyEnabledTypes from the last entry back and uses the first one the presenter
        // reports available. Example: [a, b, c] with c unavailable stores b; if none is available
        // nothing is written.
        if (!switchDialogShown && newlyEnabledTypes != null && newlyEnabledTypes.size() > 0) {

            //直接从尾部往前找第一个可用的输入类型，否则不提示
            for (int index = newlyEnabledTypes.size() - 1; index >= 0; index--) {
                if (presenter == null || !presenter.isAvailable(newlyEnabledTypes.get(index))) {
                    continue;
                }
                // Stores the chosen locale and dialog texts and resets the shown flag in the
                // preferences.
                PreferenceManager.mmkvPreference.putString("KEY_current_download_language_locale", newlyEnabledTypes.get(index).getLocale())
                        .putBoolean("KEY_switch_language_dialog_shown", false)
                        .putString("KEY_switch_language_dialog_title", getSwitchDialogTitle(newlyEnabledTypes.get(index)))
                        .putString("KEY_switch_language_dialog_content", getSwitchDialogContent(newlyEnabledTypes.get(index)))
                        .putString("KEY_switch_language_dialog_confirm", getSwitchDialogConfirm(newlyEnabledTypes.get(index)))
                        .putString("KEY_switch_language_dialog_cancel", getSwitchDialogCancel(newlyEnabledTypes.get(index))).apply();
                switchDialogShown = true;
                return;
            }
        }
    }

    /**
     * Each of these getters returns "" when its map was never loaded, was cleared, or has no entry
     * for the type.
     */
    private String getSwitchDialogTitle(InputType inputType) {
        return null != dialogTitles && dialogTitles.containsKey(inputType) ? dialogTitles.get(inputType) : "";
    }

    private String getSwitchDialogContent(InputType inputType) {
        return null != dialogContents && dialogContents.containsKey(inputType) ? dialogContents.get(inputType) : "";
    }

    private String getSwitchDialogConfirm(InputType inputType) {
        return null != dialogConfirmTexts && dialogConfirmTexts.containsKey(inputType) ? dialogConfirmTexts.get(inputType) : "";
    }


    private String getSwitchDialogCancel(InputType inputType) {
        return null != dialogCancelTexts && dialogCancelTexts.containsKey(inputType) ? dialogCancelTexts.get(inputType) : "";
    }


    /**
     * In edit mode any key press returns to view mode and is consumed, not only the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (viewMode == MODE_EDIT) {
            setViewMode(MODE_VIEW);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Open popups are dismissed so their windows do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (null != layoutPopup && layoutPopup.isShowing()) {
            layoutPopup.dismiss();
            layoutPopup = null;
        }

        if (null != warnPopup && warnPopup.isShowing()) {
            warnPopup.dismiss();
            warnPopup = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Changes are committed whenever the page leaves the foreground, not only through the save
        // button.
        saveChanges();
        super.onPause();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both popups were sized from screen and keyboard values when shown, so they are closed
        // rather than kept at a stale size.
        if (null != warnPopup && warnPopup.isShowing()) {
            warnPopup.dismiss();
            warnPopup = null;
        }
        if (null != layoutPopup && layoutPopup.isShowing()) {
            layoutPopup.dismiss();
            layoutPopup = null;
        }
    }
}
