/*
 * Runs an in-app search and web-browsing screen. It reads launch extras, builds three presenters
 * (title bar, suggestion list and web page) and turns their callbacks into searches, page loads,
 * shares and exits. The activity hands the presenters its views through the handler interfaces it
 * implements, and listener objects built in initListener receive their events. initListener must
 * run before initPresenters, because each presenter is constructed with one of those listener
 * fields. A load requested before the window has focus is parked in pendingLoader and replayed
 * from onWindowFocusChanged. When a category 0 screen is left via home, the page URL and keyword
 * can be saved to preferences; the next start restores them once and then clears them.
 */
package com.baidu.input;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.event.WebBrowseView;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.layout.widget.BaseWebView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.function.DownloadPic;
import com.baidu.input.network.function.GetShortUrlTask;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option4Process;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.search.BaseBrowseShareHandler;
import com.baidu.input.search.BrowseShareUtils;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.SearchUtils;
import com.baidu.input.search.db.HistoryManager;
import com.baidu.input.search.ui.SearchPagePresenter;
import com.baidu.input.search.ui.SearchSuggestPresenter;
import com.baidu.input.search.ui.SearchTitlePresenter;
import com.baidu.input.common.share.WeChatManager;
import com.baidu.webkit.sdk.WebViewFactory;
import com.baidu.FileCache;
import com.baidu.EventLogWriter;
import com.baidu.ActionLogger;

import java.io.File;
import java.util.List;

/**
 * Besides the presenter handler interfaces it implements, the activity relies on
 * ImeHomeFinishActivity for onHomePressed and shouldFinishWhenHome. This activity returns true
 * from shouldFinishWhenHome.
 */
public class ImeSearchActivity extends ImeHomeFinishActivity
        implements SearchPagePresenter.SearchPageHandler, SearchSuggestPresenter.SearchSuggestHandler,
        SearchTitlePresenter.SearchTitleHandler {
    /**
     * Comes from the "browse_url" extra. It can be null when extras exist without that key, which
     * is why every check on it goes through TextUtils.isEmpty.
     */
    private String mUrl;

    private String mName;

    private String initialKeyword;

    private boolean fromUc;

    private boolean noSearch;

    private boolean browseAndInput;

    /**
     * Selects the layout and behaviour. 0 uses the not-full-screen search layout with suggestions
     * and history, and 1 uses the full-screen browse layout. readIntent defaults it to 0, and
     * resetDefaults does not reset it.
     */
    private int category;

    /**
     * When true, exit shows a confirm dialog instead of finishing at once.
     */
    private boolean exitWithPrompt;

    private int shareItemId;

    private int shareModule;

    private boolean hiddenShareEntry;

    private CSrc.SubdivisionSource subdivisionSource;

    private CSrc.InputType inputType;

    private boolean reportExtraEvent;

    /**
     * Makes sure counter 12 is added only once per stretch of non-empty typing. It is cleared when
     * the keyword becomes empty.
     */
    private boolean searchEventSent;

    /**
     * saveState writes to preferences only while this is true. It is set by onHomePressed (unless
     * already exited) or by exit(true).
     */
    private boolean shouldSaveState;

    /**
     * Set once loadSearch receives a non-empty URL. It decides whether cancel or an empty search
     * returns to the page or exits.
     */
    private boolean webLoaded;

    private boolean exited;

    private String pageTitle;

    private IPreference preference;

    /**
     * Holds a load that was requested while the window had no focus. It is null when nothing is
     * waiting.
     */
    private InitLoader pendingLoader;

    private Option4Process optionProcess;

    private BrowseShareUtils browseShareUtils;

    private ProgressDialog progressDialog;

    private SearchTitlePresenter titlePresenter;

    private SearchSuggestPresenter suggestPresenter;

    private SearchPagePresenter pagePresenter;

    private AbsReqTask.TaskListener taskListener;

    private AbsStoreShareUtils.OnShareListener shareListener;

    private SearchTitlePresenter.ITitleListener titleListener;

    private WebBrowseView.IPageListener pageListener;

    private SearchSuggestPresenter.ISuggestListener suggestListener;

    /**
     * Preference keys for the saved keyword and URL. saveState writes them, the restore branch of
     * initPresenters reads them, and clearPrefs removes them.
     */
    private final String keywordPrefKey = PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SEARCH_KEYWORD);

    private final String urlPrefKey = PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_SEARCH_URL);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises the share API and the BdSailor web engine, then installs a client that sends
        // engine downloads through the app's own download task.
        super.onCreate(savedInstanceState);

        WeChatManager.initApi(this);

        WebViewFactory.initOnAppStart(this, false);
        BdSailor.setDebug(false);
        BdSailor.getInstance().init(this, null);
        BdSailorClient client = new BdSailorClient() {
            @Override
            public boolean onDownloadTask(String url, String md5, String path, String fileName,
                                          DownloadTaskType type, final IDownloadTaskListener listener) {
                NetworkStateUtils.refreshNetworkState(ImeSearchActivity.this);
                // The engine supplies the directory and file name separately, so they are joined
                // here. The joined path is both the task target and the path reported back.
                final String fullPath = path + File.separator + fileName;
                DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(url, fullPath);
                DownloadTaskWrapper task = new DownloadTaskWrapper(ImeSearchActivity.this, param,
                        (byte) 0, new AbsReqTask.TaskListener() {
                    @Override
                    public void onTaskStateChanged(AbsReqTask task, int state) {
                        // Maps task states onto the engine listener. State 3 reports success with
                        // the size of the written file, 4 reports a cancel, 2 reports progress,
                        // and any other state reports a failure. Progress is always given against
                        // a total of 100.
                        if (state == 3) {
                            long size = new File(fullPath).length();
                            listener.onDownloadSuccess(url, fullPath, size);
                        } else if (state == 4) {
                            listener.onDownloadCancel(url, task.getProgress() * 100 / 100,
                                    100, fullPath);
                        } else if (state == 2) {
                            listener.onDownloading(url, task.getProgress() * 100 / 100, 100);
                        } else {
                            listener.onDownloadFail(url, task.getProgress() * 100 / 100,
                                    fullPath, null);
                        }
                    }
                });
                task.start();
                // onDownloadStart is reported after start(), and returning true tells the engine
                // the app has taken over the download.
                listener.onDownloadStart(url, 100, fullPath);
                return true;
            }
        };
        BdSailor.getInstance().setSailorClient(client);
        BdSailor.getInstance().initWebkit(getPackageName(), false);

        // requestWindowFeature has to come before setContentView. setContentView runs later,
        // inside initPresenters via setupLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preference = PreferenceManager.defaultPreference;
        AbsLinkHandler.setContext(this);
        StrGroup.loadResources(this, true);
        SysInfo.initDeviceInfo(this);
        SysInfo.updateMetrics(getResources());
        SysInfo.init(this);
        SysInfo.init(this);
        browseShareUtils = new BrowseShareUtils();

        // optionProcess is null on first creation, so the shared instance is fetched and the
        // version saved. Every later use is guarded by hasOptionProcess.
        if (optionProcess == null) {
            optionProcess = Option4Process.getInstance();
            optionProcess.saveVersion(Global.versionName);
        }

        initListener();
        initPresenters();

        // category has already been set from the intent by initPresenters at this point.
        if (category == 0) {
            ActionLogger.getInstance().logEvent(494);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras. initPresenters then rebuilds every
        // presenter from them and destroys the old page and title presenters.
        setIntent(intent);
        initPresenters();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BdSailor.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The engine is resumed before the page presenter, and the same order is used when
        // pausing.
        BdSailor.getInstance().resume();
        pagePresenter.onResume();
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A load deferred by startBrowse runs once the window has focus
        if (hasFocus && pendingLoader != null) {
            loadSearch(
                    SearchUtils.formatSearchUrl(pendingLoader.url, pendingLoader.source),
                    pendingLoader.keyword);
            pendingLoader = null;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        BdSailor.getInstance().pause();
        pagePresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        BdSailor.getInstance().pause();
        // Persists the page state if shouldSaveState is set, then applies pending option changes
        // and flushes file caches before the activity stops.
        saveState();
        optionProcess.apply();
        FileCache.flushAll(true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine and the presenters, saves options and flushes the action log, then
        // kills the whole process. Anything that has to outlive the screen must be written before
        // the last line.
        BdSailor.getInstance().destroy();
        super.onDestroy();
        pagePresenter.destroy();
        titlePresenter.destroy();
        Global.option.save(true);
        ActionLogger.getInstance().flush(true, false);
        exited = false;
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onHomePressed() {
        // Leaving via home keeps the current page for the next start, unless exit has already
        // finished the activity.
        if (!exited) {
            shouldSaveState = true;
        }
        saveState();
        super.onHomePressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The engine sees every key first. The page presenter can then consume it (for example, to
        // navigate back), and only after that does the default handling run.
        BdSailor.getInstance().onKeyDown(keyCode, event);
        return pagePresenter.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BdSailor.getInstance().onLowMemory();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always goes through exit, so the confirm prompt applies here too when
        // exitWithPrompt is set.
        exit(false);
    }

    private void initListener() {
        // Listener for the short-URL task started in requestShortUrl. On state 3 it broadcasts
        // mUrl and the current pageTitle, then finishes the screen on the UI thread because the
        // callback may arrive on another thread.
        taskListener = new AbsReqTask.TaskListener() {
            @Override
            public void onTaskStateChanged(AbsReqTask task, int state) {
                if (state == 3) {
                    sendResultBroadcast((byte) 1, mUrl, pageTitle, null);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            exit(false);
                        }
                    });
                }
            }
        };

        // Share callbacks from BrowseShareUtils. Both methods switch to the UI thread before
        // touching the dialog or showing toasts.
        shareListener = new AbsStoreShareUtils.OnShareListener() {
            @Override
            public void onShareStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog must not be shown on a finishing activity. A new one is only
                        // created when none is showing, so repeated starts do not stack dialogs.
                        if (isFinishing()) {
                            return;
                        }
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            progressDialog = new ProgressDialog(ImeSearchActivity.this);
                            progressDialog.setTitle(StrGroup.infoNames[42]);
                            progressDialog.setMessage(StrGroup.getInfoWithWaiting((byte) 72));
                            progressDialog.setCancelable(true);
                            // Cancelling the dialog with back also cancels the running share.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    if(browseShareUtils != null){
                                        browseShareUtils.cancel();
                                    }
                                }
                            });
                            AcgfontUtils.showDialog(progressDialog);
                        }
                    }
                });
            }

            @Override
            public void onShareComplete(final String[] results) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null or empty result shows the infoNames[40] toast, and a first entry
                        // other than "success" shows infoNames[73]. A successful share shows no
                        // toast.
                        if (results == null || results.length == 0) {
                            ToastUtil.showText(ImeSearchActivity.this, StrGroup.infoNames[40], Toast.LENGTH_SHORT);
                        } else {
                            if (!results[0].equals("success")) {
                                ToastUtil.showText(ImeSearchActivity.this, StrGroup.infoNames[73], Toast.LENGTH_SHORT);
                            }
                        }

                    }
                });
            }
        };

        titleListener = new SearchTitlePresenter.ITitleListener() {
            @Override
            public void onBack() {
                // In category 1 the screen closes only once the page has no more history to go
                // back to.
                if (category == 1 && !pagePresenter.canGoBack()) {
                    exit(false);
                }
            }

            @Override
            public void onShare() {
                if (category == 1) {
                    pagePresenter.hideSoft();
                    pagePresenter.goBack();
                }
            }

            @Override
            public void onClose() {
                // In category 0, which counter is added depends on whether the keyword box is
                // empty. Option key 84 and counter 14 are used when it is empty, and 86 and 16
                // when it is not.
                if (category == 0) {
                    if (TextUtils.isEmpty(getKeyword())) {
                        if (hasOptionProcess()) {
                            optionProcess.removeKey(84);
                        }
                        EventLogWriter.getInstance().addCount(14);
                    } else {
                        if (hasOptionProcess()) {
                            optionProcess.removeKey(86);
                        }
                        EventLogWriter.getInstance().addCount(16);
                    }
                }
                exit(false);
            }

            @Override
            public void onCancel() {
                // Cancelling before any page loaded leaves the screen. Otherwise the suggestion UI
                // is hidden and the page shown again.
                if (!webLoaded) {
                    exit(false);
                } else {
                    hideSearchInput();
                    titlePresenter.showCloseBtn();
                }
            }

            @Override
            public void onSearch(String keyword, CSrc src) {
                // The search reads getKeyword() from the title presenter rather than the keyword
                // argument. With an empty box, it redisplays an already loaded page through
                // loadSearch(null, null), and exits if nothing was ever loaded.
                if (TextUtils.isEmpty(getKeyword())) {
                    if (webLoaded) {
                        loadSearch(null, null);
                    } else {
                        exit(false);
                    }
                } else {
                    search(getKeyword(), src);
                    if (category == 0) {
                        ActionLogger.getInstance().logEvent(496);
                    }
                    if (hasOptionProcess()) {
                        optionProcess.removeKey(90);
                    }
                    EventLogWriter.getInstance().addCount(2);
                    if (reportExtraEvent) {
                        EventLogWriter.getInstance().addCount(22);
                    }
                    titlePresenter.showCloseBtn();
                }
            }

            @Override
            public void onKeywordChanged() {
                updateKeywordDisplay(getKeyword());
                updateTitleState();
                // An empty keyword re-arms the one-time typing event, so clearing the box and
                // typing again counts again.
                if (TextUtils.isEmpty(getKeyword())) {
                    searchEventSent = false;
                } else {
                    if (hasOptionProcess()) {
                        if (!searchEventSent) {
                            searchEventSent = true;
                            optionProcess.removeKey(78);
                            EventLogWriter.getInstance().addCount(12);
                        }
                    }
                }
            }

            @Override
            public void onFocusGained() {
                // Focusing the search box swaps the page for suggestions and refreshes them for
                // the current keyword.
                showSearchInput();
                updateKeywordDisplay(getKeyword());
                titlePresenter.hideSearchBtn();
                titlePresenter.hideCloseBtn();
            }

            @Override
            public void onResultsUpdated() {
                suggestPresenter.refreshSuggestions();
            }
        };
        pageListener = new WebBrowseView.IPageListener() {
            @Override
            public void onSendPage(String url, String title) {
                // Sharing a page first needs a short URL. Any pending request with the same task
                // id 242 is cancelled, so only the latest page completes, and completion is
                // handled by taskListener.
                pageTitle = title;
                cancelShortUrlRequest();
                requestShortUrl("https://dwz.cn/admin/v2/create", url, title);
                if (hasOptionProcess()) {
                    optionProcess.removeKey(70);
                }
            }

            @Override
            public void onCopyUrl(String url) {
                if (!TextUtils.isEmpty(url)) {
                    ClipUtils.copyText(ImeSearchActivity.this, url);

                    ToastUtil.showTextRes(getApplicationContext(), R.string.explorer_copy_url_suceesd, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showTextRes(getApplicationContext(), R.string.explorer_copy_url_failed, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onOpenInBrowser(String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(Intent.createChooser(intent, getString(R.string.browse_choose_browser)));
                if (category == 0) {
                    ActionLogger.getInstance().logEvent(506);
                }
            }

            @Override
            public void onOpenUrl(String url) {
                // URLs that checkWebViewFlaw flags are simply ignored here, whereas loadUrl
                // replaces them with about:blank.
                if (!BaseWebView.checkWebViewFlaw(url)) {
                    pagePresenter.loadUrl(url);
                }
            }

            @Override
            public void onOpenImage(String url) {

            }

            @Override
            public void onSavePicture(String url) {
                // Starts a picture download for the pressed image URL, with task id 243.
                DownloadPic task = new DownloadPic(ImeSearchActivity.this, url, 243, true);
                task.start();
            }

            @Override
            public void onCopyImage(String url) {

            }

            @Override
            public void onCopyLink(String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Only tel: links are handled, and they open the dialer. Any other URL does
                    // nothing.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onSaveLink(String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Only mailto: links are handled. The parsed recipient, subject, CC and body
                    // are copied into a plain-text send intent.
                    if (url.startsWith("mailto:")) {
                        MailTo mailTo = MailTo.parse(url);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                        intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
                        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onShareStart() {
                // Same dialog logic as shareListener.onShareStart, but it runs directly on the
                // calling thread with no runOnUiThread hop.
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(ImeSearchActivity.this);
                    progressDialog.setTitle(StrGroup.infoNames[42]);
                    progressDialog.setMessage(StrGroup.getInfoWithWaiting((byte) 72));
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if(browseShareUtils != null){
                                browseShareUtils.cancel();
                            }
                        }
                    });
                    AcgfontUtils.showDialog(progressDialog);
                }
            }

            @Override
            public void onSharePage(byte platform, String url, String title,
                                    List<BaseBrowseShareHandler.BrowseShareContent> contents, String localPath) {
                // Category 0 can always share. Category 1 can share unless shareModule is -1.
                if (!canShare()) {
                    return;
                }
                BrowseShareUtils.BrowseShareParam param = new BrowseShareUtils.BrowseShareParam();
                param.mUrl = url;
                param.platform = platform;
                param.mId = shareItemId;
                param.mTitle = title;
                param.localImagePath = localPath;
                int moduleFlag = getShareModuleFlag();
                // flags combine the module flag with a type flag: 0 or 16 by category when there
                // is no content list, and 32 when there is one. Example: category 1, shareModule 1
                // and no contents give 1 | 16 = 17; with contents they give 1 | 32 = 33.
                int typeFlag = 0;
                if (contents == null) {
                    if (category == 0) {
                        typeFlag = 0;
                    } else if (category == 1) {
                        typeFlag = 16;
                    }
                } else {
                    typeFlag = 32;
                    param.contents = contents;
                }
                param.flags = moduleFlag | typeFlag;
                param.extra = getKeyword();
                browseShareUtils.share(ImeSearchActivity.this, shareListener, param);
            }
        };

        suggestListener = new SearchSuggestPresenter.ISuggestListener() {
            @Override
            public void onHotWordClick(String hotWord) {
                // A hot word is written into the box, counted, then searched with the hot-word
                // source. updateTitleState then shows the search button, since the keyword is now
                // non-empty.
                if (hotWord != null) {
                    if (category == 0) {
                        ActionLogger.getInstance().logEvent(496);
                    }
                    titlePresenter.applyKeyword(hotWord);
                    if (hasOptionProcess()) {
                        optionProcess.removeKey(76);
                    }
                    EventLogWriter.getInstance().addCount(4);
                    if (reportExtraEvent) {
                        EventLogWriter.getInstance().addCount(22);
                    }

                    CSrc src = new CSrc(
                            CSrc.SubdivisionSource.SEARCH_SDK_HOT,
                            CSrc.InputType.AUTO);
                    search(hotWord, src);
                    updateTitleState();
                }
            }

            @Override
            public void onFooterClick() {
                // Asks for confirmation before deleting history tab 1, which is the same tab that
                // search records keywords into. Cancelling only dismisses the dialog.
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        HistoryManager.getInstance(ImeSearchActivity.this)
                                .deleteByTab(1);
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                };

                ForceUpdateManager.showSimpleDialog(
                        ImeSearchActivity.this,
                        R.drawable.noti,
                        getString(R.string.delete_history),
                        getString(R.string.clean_history),
                        R.string.delete,
                        clickListener,
                        R.string.bt_cancel,
                        cancelListener);
            }

            @Override
            public void onHistoryClick(String hisItem) {
                // A history tap does the same as a hot-word tap, but with history counters and
                // source. In category 0 it logs events 496 and 498 in that order.
                if (hasOptionProcess()) {
                    optionProcess.removeKey(82);
                }
                EventLogWriter.getInstance().addCount(8);
                if (reportExtraEvent) {
                    EventLogWriter.getInstance().addCount(22);
                }
                if (category == 0) {
                    ActionLogger.getInstance().logEvent(496);

                }
                if (category == 0) {
                    ActionLogger.getInstance().logEvent(498);
                }
                titlePresenter.applyKeyword(hisItem);
                CSrc src = new CSrc(
                        CSrc.SubdivisionSource.SEARCH_SDK_HISTORY,
                        CSrc.InputType.AUTO);
                search(hisItem, src);
                updateTitleState();
            }

            @Override
            public void onSuggestClick(String sugItem) {
                // A suggestion tap mirrors a history tap, using the suggestion counters and
                // source.
                if (hasOptionProcess()) {
                    optionProcess.removeKey(80);
                }
                EventLogWriter.getInstance().addCount(6);
                if (reportExtraEvent) {
                    EventLogWriter.getInstance().addCount(22);
                }
                if (category == 0) {
                    ActionLogger.getInstance().logEvent(496);
                }
                if (category == 0) {
                    ActionLogger.getInstance().logEvent(498);
                }
                titlePresenter.applyKeyword(sugItem);
                CSrc src = new CSrc(
                        CSrc.SubdivisionSource.SEARCH_SDK_SUG,
                        CSrc.InputType.AUTO);
                search(sugItem, src);
                updateTitleState();
            }

            @Override
            public void onHistoryUp(String hisItem) {
                // Arrowing up a history item only fills the box and refreshes matching history and
                // suggestions. No search is run.
                titlePresenter.applyKeyword(hisItem);
                updateKeywordDisplay(getKeyword());
                updateTitleState();
            }

            @Override
            public void onSuggestUp(String sugItem) {
                // Arrowing up a suggestion fills the box and sets the suggestion list to just that
                // keyword, without scheduling a new suggestion request.
                titlePresenter.applyKeyword(sugItem);
                setInputText(getKeyword());
                setHistoryItems(new String[]{getKeyword()});
                updateTitleState();
            }
        };
    }

    private void initPresenters() {
        // The steps must run in this order. resetDefaults clears per-launch flags, readIntent
        // overwrites them from extras, the presenters are built, and only then is the layout set,
        // because setupLayout calls titlePresenter.setupViews.
        resetDefaults();
        readIntent(getIntent());
        if (!TextUtils.isEmpty(mUrl)) {
            // The page URL itself can force portrait orientation by containing
            // "screenmode=portrait".
            if (mUrl.contains("screenmode=portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // On a new intent the old page and title presenters are destroyed before replacements are
        // built. The suggestion presenter has no destroy call here.
        if (pagePresenter != null) {
            pagePresenter.destroy();
        }
        if (titlePresenter != null) {
            titlePresenter.destroy();
        }
        titlePresenter = new SearchTitlePresenter(this, this, titleListener, category, mName);
        suggestPresenter = new SearchSuggestPresenter(this, this, suggestListener);
        pagePresenter = new SearchPagePresenter(this, this, pageListener, category);

        setupLayout();

        // Category 0 picks one entry path. browseAndInput opens mUrl, and noSearch only shows
        // suggestions for the keyword. Otherwise the keyword is browsed if it is a web URL or
        // searched if not, then mUrl is opened, and as a last resort the page saved in preferences
        // is restored.
        if (category == 0) {
            setKeyword(initialKeyword);
            CSrc src = new CSrc(subdivisionSource, inputType);
            if (browseAndInput) {
                if (!TextUtils.isEmpty(mUrl)) {
                    setInputMode(true);
                    startBrowse(mUrl, null, src);
                }
            } else if (noSearch) {
                setInputMode(false);
                titlePresenter.scheduleSuggest(encodeKeyword(getKeyword()));
            } else {
                String initialUrl = mUrl;
                if (!TextUtils.isEmpty(getKeyword())) {
                    setInputMode(true);
                    if (SearchUtils.isWebUrl(getKeyword())) {
                        // A keyword that is itself a web address is opened directly, and the box
                        // is then emptied so it is not searched again.
                        startBrowse(getKeyword(), null, src);
                        setKeyword("");
                    } else {
                        search(getKeyword(), src);
                    }
                } else if (!TextUtils.isEmpty(initialUrl)) {
                    setInputMode(true);
                    startBrowse(initialUrl, null, src);
                } else {
                    // Restore the page saved when the user left via home
                    if (preference != null) {
                        setKeyword(preference.getString(keywordPrefKey, ""));
                        initialUrl = preference.getString(urlPrefKey, "");
                    }
                    if (!TextUtils.isEmpty(initialUrl)) {
                        setInputMode(true);
                        loadSearch(initialUrl, null);
                    } else {
                        setInputMode(false);
                        showSearchInput();
                        updateKeywordDisplay(getKeyword());
                    }

                    // Only this restore-or-empty path sets reportExtraEvent. That flag makes the
                    // later search, hot-word, history and suggestion actions add counter 22 as
                    // well.
                    if (hasOptionProcess()) {
                        optionProcess.removeKey(88);
                    }
                    reportExtraEvent = true;
                    reportSearchStart();
                }
            }
            titlePresenter.applyKeyword(getKeyword());
            updateTitleState();
        } else if (category == 1) {
            if (!TextUtils.isEmpty(mUrl)) {
                setAdjustPan();

                CSrc src = new CSrc(subdivisionSource, inputType);
                startBrowse(mUrl, null, src);
            }
        }

        // Saved state is cleared on every start, so a saved page is restored at most once.
        clearPrefs();
    }

    /**
     * Resets only the per-launch flags. category, mName, browseAndInput, exitWithPrompt,
     * shareItemId and shareModule are left alone, so a new intent without extras keeps their old
     * values.
     */
    private void resetDefaults() {
        mUrl = "";
        initialKeyword = "";
        fromUc = false;
        noSearch = false;
        subdivisionSource = CSrc.SubdivisionSource.SEARCH_SDK;
        inputType = CSrc.InputType.AUTO;
        reportExtraEvent = false;
        searchEventSent = false;
        webLoaded = false;
        shouldSaveState = false;
        hiddenShareEntry = false;
    }

    private void readIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            mUrl = intent.getExtras().getString("browse_url");
            initialKeyword = intent.getExtras().getString("browse_keyword");
            mName = intent.getExtras().getString("browse_name");
            fromUc = intent.getExtras().getBoolean("browse_from_uc", false);
            noSearch = intent.getExtras().getBoolean("browse_no_search", false);
            browseAndInput = intent.getExtras().getBoolean("browse_and_input", false);
            category = intent.getExtras().getInt("browse_category", 0);
            exitWithPrompt = intent.getExtras().getBoolean("browse_exit_with_promt", false);
            shareItemId = intent.getExtras().getInt("browse_share_module_item_id");
            shareModule = intent.getExtras().getInt("browse_share_module");
            String subdivisionSourceStr = intent.getStringExtra("browse_subdivision_source");
            if (!TextUtils.isEmpty(subdivisionSourceStr)) {
                // Enum valueOf throws IllegalArgumentException for a name that matches no
                // constant. The extra must therefore hold an exact constant name.
                subdivisionSource = CSrc.SubdivisionSource.valueOf(subdivisionSourceStr);
            }
            String inputTypeStr = intent.getStringExtra("browse_input_type");
            if (!TextUtils.isEmpty(inputTypeStr)) {
                inputType = CSrc.InputType.valueOf(inputTypeStr);
            }
            hiddenShareEntry = intent.getExtras().getBoolean("browse_hidden_share_entry", false);
        }
    }

    private void startBrowse(String url, String keyword, CSrc src) {
        // The load is always recorded first. It runs now if the window has focus, and otherwise
        // stays parked for onWindowFocusChanged while the suggestions are hidden and the close
        // button is shown.
        pendingLoader = new InitLoader();
        pendingLoader.url = url;
        pendingLoader.keyword = keyword;
        pendingLoader.source = src;

        if (hasWindowFocus()) {
            loadSearch(
                    SearchUtils.formatSearchUrl(pendingLoader.url, pendingLoader.source),
                    pendingLoader.keyword);
            pendingLoader = null;
        } else {
            suggestPresenter.hideSuggestView();
            titlePresenter.showCloseBtn();
        }
    }

    private void setupLayout() {
        // Each category gets its own layout, and the title area is inflated from a ViewStub. Any
        // other category sets no content view, yet setupViews is still called.
        if (category == 1) {
            setContentView(R.layout.search_full_screen);
            inflateBrowseTitle();
        } else if (category == 0) {
            setContentView(R.layout.search_not_full_screen);
            inflateSearchTitle();
        }
        titlePresenter.setupViews();
        if (hiddenShareEntry) {
            titlePresenter.hideShareFlyt();
        }

    }

    private void inflateSearchTitle() {
        ViewStub stub = (ViewStub) this.findViewById(R.id.vs_title_viewstub);
        stub.setLayoutResource(R.layout.browse_title_stub_search);
        stub.inflate();
    }

    private void inflateBrowseTitle() {
        // getIdentifier returns 0 when the named theme resource is absent on the device. The theme
        // is only applied when it is found.
        int emuiStyle =
                getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        if (emuiStyle != 0) {
            setTheme(emuiStyle);
        }
        ViewStub stub = (ViewStub) this.findViewById(R.id.vs_title_viewstub);
        stub.setLayoutResource(R.layout.browse_title_stub_browse);
        stub.inflate();
    }

    public void exit(boolean saveState) {
        // In prompt mode the dialog is kept in Global.activeDialog so both buttons can dismiss it.
        // Only the confirm button finishes, and the saveState argument is not applied in this
        // path.
        if (exitWithPrompt) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage(R.string.ask_quit);
            dlg.setNegativeButton(R.string.bt_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Global.activeDialog != null) {
                                Global.activeDialog.dismiss();
                                Global.activeDialog = null;
                            }
                        }
                    }
            );
            dlg.setPositiveButton(R.string.bt_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Global.activeDialog.dismiss();
                            Global.activeDialog = null;
                            // Calls the superclass finish so the activity finishes directly.
                            ImeSearchActivity.super.finish();
                            exited = true;
                        }
                    }
            );
            Global.activeDialog = dlg.create();
            AcgfontUtils.showDialog(Global.activeDialog);
            return;
        }

        if (saveState) {
            shouldSaveState = true;
        }
        super.finish();
        exited = true;
    }

    private boolean canShare() {
        // && binds tighter than ||, so this reads (shareModule != -1 && category == 1) || category
        // == 0. Category 0 always passes, and category 1 passes unless shareModule is -1.
        return shareModule != -1 && category == 1 || category == 0;
    }

    private int getShareModuleFlag() {
        // Module 1 gives flag 1, and every other value, including 0 and -1, gives 0.
        return (shareModule == 0 ? 0 : (shareModule == 1 ? 1 : 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        int menuId = item.getItemId();
        // The action-bar home item finishes the screen directly, without the exit prompt.
        if (menuId == android.R.id.home) {
            finish();
            exited = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Keyword state lives in the title presenter. These accessors must not be called before
     * initPresenters has built it.
     */
    public String getKeyword() {
        return titlePresenter.getKeyword();
    }


    public void setKeyword(String key) {
        titlePresenter.setKeyword(key);
    }

    @Override
    public List<String> getMatchedHistories() {
        return titlePresenter.getMatchedHistories();
    }

    @Override
    public List<String> getSuggestions() {
        return titlePresenter.getSuggestions();
    }

    /**
     * These view lookups serve the presenters. findViewById returns null when the inflated layout
     * or title stub has no view with that id.
     */
    @Override
    public View getHotWordsView() {
        return findViewById(R.id.hotwords_container);
    }

    @Override
    public View getSuggestView() {
        return findViewById(R.id.scrollView);
    }


    @Override
    public View getSuggestListView() {
        return findViewById(R.id.listview);
    }

    @Override
    public void hideSoftKeyboard() {
        titlePresenter.hideSoftKeyboard();
    }

    @Override
    public View getWebViewContainer() {
        return findViewById(R.id.content_container);
    }

    @Override
    public View getSearchBtn() {
        return findViewById(R.id.btn_search);
    }

    @Override
    public View getSearchEdt() {
        return findViewById(R.id.search_edittext);
    }

    @Override
    public View getCancelBtn() {
        return findViewById(R.id.btn_cancel);
    }

    @Override
    public View getCloseBtn() {
        return findViewById(R.id.btn_close);
    }

    @Override
    public View getClearIv() {
        return findViewById(R.id.iv_clear);
    }

    @Override
    public View getCancelSearchBtn() {
        return findViewById(R.id.flyt_cancel_search);
    }

    @Override
    public View getBackFlyt() {
        return findViewById(R.id.flyt_back);
    }

    @Override
    public View getCloseFlyt() {
        return findViewById(R.id.flyt_close);
    }

    @Override
    public View getShareFlyt() {
        return findViewById(R.id.flyt_share);
    }

    @Override
    public View getTitleTv() {
        return findViewById(R.id.tv_title);
    }

    private boolean hasOptionProcess() {
        return optionProcess != null;
    }

    private void reportSearchStart() {
        EventLogWriter.getInstance().addCount(10);
    }

    /**
     * Both modes pan the window instead of resizing it. true keeps the soft keyboard hidden for
     * page viewing, and false keeps it visible for typing.
     */
    private void setInputMode(boolean inputVisible) {
        if (inputVisible) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            titlePresenter.hideSoftKeyboard();
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void setAdjustPan() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Every result carries its type and a fromSearch flag. Only type 1 adds the URL, the title and
     * the insert-title flag.
     */
    private void sendResultBroadcast(byte type, String url, String title, String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.baidu.input.mm");
        broadcastIntent.putExtra("result", type);
        broadcastIntent.putExtra("fromSearch", true);
        switch (type) {
            case 1:
                broadcastIntent.putExtra("url", url);
                broadcastIntent.putExtra("ttl_notie", title);
                broadcastIntent.putExtra("insert_title", true);
                break;
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * The page is always shown and the suggestion UI hidden. Only a non-empty URL marks the page
     * as loaded and triggers an actual load, so loadSearch(null, null) just returns to the current
     * page.
     */
    private void loadSearch(String url, String keyword) {
        if (hasOptionProcess()) {
            optionProcess.removeKey(68);
        }
        pagePresenter.show();
        pagePresenter.search(url);
        suggestPresenter.hideSuggestView();
        titlePresenter.hideSoftKeyboard();
        titlePresenter.showCloseBtn();
        if (!TextUtils.isEmpty(url)) {
            webLoaded = true;
            loadUrl(url);
        }
    }

    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A URL that checkWebViewFlaw flags is replaced by about:blank instead of being
            // loaded.
            if (BaseWebView.checkWebViewFlaw(url)) {
                pagePresenter.loadUrl("about:blank");
            } else {
                pagePresenter.loadUrl(url);
            }
        }
    }

    /**
     * showSearchInput and hideSearchInput are opposites. One shows suggestions and the keyboard
     * over a hidden page, and the other shows the page and hides both.
     */
    private void showSearchInput() {
        pagePresenter.hide();
        suggestPresenter.showSuggestView();
        titlePresenter.showSoftKeyboard();
    }

    private void hideSearchInput() {
        pagePresenter.show();
        suggestPresenter.hideSuggestView();
        titlePresenter.hideSoftKeyboard();
    }

    private void cancelShortUrlRequest() {
        // 242 is the id given to GetShortUrlTask in requestShortUrl, so this cancels a pending
        // short-URL request.
        if (ReqManager.getTask(242) != null) {
            ReqManager.getTask(242).cancel();
        }
    }

    private void requestShortUrl(String API, String url, String title) {

        // The page URL is unescaped and URL-encoded by encodeKeyword before being sent to the
        // short-URL API.
        String encodeUrl = encodeKeyword(url);

        GetShortUrlTask shortUrlTask = new GetShortUrlTask(API, encodeUrl, title,
                242, taskListener);
        shortUrlTask.start();
    }

    private void updateKeywordDisplay(String keyword) {
        setInputText(keyword);
        // An empty keyword clears the suggestions and cancels any scheduled request. Any other
        // keyword schedules suggestions for its encoded form.
        if (TextUtils.isEmpty(keyword)) {
            setHistoryItems(null);
            titlePresenter.cancelSuggest();
        } else {
            titlePresenter.scheduleSuggest(encodeKeyword(keyword));
        }
    }


    private void setInputText(String inputText) {
        titlePresenter.filterHistory(inputText);
    }

    private void setHistoryItems(String[] history) {
        titlePresenter.updateSuggestions(history);
    }

    // Undoes backslash and quote escaping before encoding the text
    private String encodeKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            // The text is trimmed, then each escape is collapsed: two backslashes become one,
            // backslash-percent and backslash-underscore lose the backslash, and doubled quotes
            // become one. Example: " 50\% " becomes "50%" before Global.urlEncode. Null or empty
            // input is returned unchanged.
            keyword = keyword.trim().replace("\\\\", "\\")
                    .replace("\\%", "%").replace("\\_", "_")
                    .replace("''", "'");
            keyword = Global.urlEncode(keyword);
        }
        return keyword;
    }

    private void saveState() {
        // Only the page URL and keyword are saved, and only while the page is visible. When the
        // suggestion UI is showing, nothing is written.
        if (shouldSaveState) {
            if (pagePresenter.isShowing()) {
                String initialUrl = pagePresenter.getCurrentUrl();
                if (preference != null) {
                    preference.putString(urlPrefKey, initialUrl).putString(keywordPrefKey, getKeyword()).apply();
                }
            }
        }
    }

    private void clearPrefs() {
        if (preference != null) {
            preference.remove(keywordPrefKey).remove(urlPrefKey).apply();
        }
    }


    private void search(String keyword, CSrc src) {
        // Null, empty or whitespace-only keywords are ignored, so no counter, history entry or
        // load happens.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        if (hasOptionProcess()) {
            optionProcess.removeKey(66);
        }
        EventLogWriter.getInstance().addCount(0);
        titlePresenter.cancelSuggest();
        // The keyword is recorded in history tab 1, the tab that the footer's clear-history dialog
        // deletes.
        HistoryManager.getInstance(ImeSearchActivity.this).recordUpload(keyword, 1);
        // The fixed search URL is first formatted with the source, and then the encoded keyword is
        // appended. The keyword must therefore be the last parameter.
        String initialUrl = SearchUtils.formatSearchUrl("https://m.baidu.com/s?tn=bmbadr&pu=%2Csz%401320_480%2Cosname%40baidubrowser%2Ccua%40768_1184_android_4.5.0.0_320%2Ccut%40Nexus-4_4.2.2_17_LGE%2Cctv%402%2Ccfrom%401002264t%2Ccen%40cuid_cua_cut%2Ccsrc%40app_box_txt&from=1002264t&word=",
                src) + encodeKeyword(keyword);
        loadSearch(initialUrl, keyword);
    }

    private void updateTitleState() {
        // The search button is shown only while the box holds a keyword.
        if (TextUtils.isEmpty(getKeyword())) {
            titlePresenter.hideSearchBtn();
        } else {
            titlePresenter.showSearchBtn();
        }
    }

    /**
     * Holds the deferred load: its URL, the source later given to formatSearchUrl, and an optional
     * keyword for loadSearch.
     */
    static class InitLoader {
        private String url;
        private CSrc source;
        private String keyword;
    }
}
