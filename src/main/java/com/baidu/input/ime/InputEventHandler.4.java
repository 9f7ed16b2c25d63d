package com.baidu.input.ime;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import com.baidu.ActionLogger;
import com.baidu.StatCollector;
import com.baidu.aiboard.ImeService;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.keymap.AbsKeyMapVoice;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandStateConfiguration;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.lazy.LazyCorpusDelegate;
import com.baidu.input.network.UrlConstants;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StringUtil;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;
import com.baidu.input.search.SearchUtils;
import com.baidu.input.search.SearchboxManager;

public final class InputEventHandler implements InputConnectionServiceInterface {
    public ImeService imeService;
    private InputCodeHandler inputCodeHandler;
    public InputStatMac inputStat;
    private KeymapMac keymap;
    private ListState listState;
    public static boolean eventPending = false;

    private void setListStateForKey(int virtualKey) {
        switch (virtualKey) {
            case 48:
                // Key 48 picks the list index from the keymap's type: 31 gives 2, 30 gives 1,
                // anything else 0.
                if (imeService.softKeyboardView.currentKeymap.keymapType2 == 31)
                    listState.setSelectedIndex(2);
                else if (imeService.softKeyboardView.currentKeymap.keymapType2 == 30)
                    listState.setSelectedIndex(1);
                else {
                    listState.setSelectedIndex(0);
                }
                break;
            case 32:
                listState.setSelectedIndex(0);
                break;
            case 16:
                // Key 16 selects index 2 only when any of the low 16 bits of the default flags is
                // set.
                listState.setSelectedIndex((Global.defaultFlags & 65535) == 0 ? 0 : 2);
                break;
            default:
                listState.setSelectedIndex(0);
                break;
        }
    }

    private void resetInputState() {
        Global.flagJy = true;
        byte type = inputStat.getKeyboardMode();
        // flagJy stays on unless option flag 70 is set and the keyboard mode is 36 or 37.
        if (Global.option.getFlag(70) && (type == 36 || type == 37)) {
            Global.flagJy = false;
        }
        listState.setSelectedIndex(0);
        resetState();
        inputStat.setState((byte) 50);
        keymap.useFactory = true;
    }

    private void switchLanguageKeymap() {
        int specialIconIndex = FLauncherManager.getInstance().getSpecialIconIndex();
        ILanguageSetting languageSetting = LanguageManager.getInstance().getLanguageSetting(Global.isFullScreen);
        InputType inputType = languageSetting.findInputType(LanguageManager.getInstance().getCurrentInputTypeId());
        int languageIndex = -1;
        if (inputType != null) {
            if (inputType.equals(languageSetting.getInputTypeAt(0))) {
                languageIndex = 0;
            } else if (inputType.equals(languageSetting.getInputTypeAt(1))) {
                languageIndex = 1;
            }
        }

        // The popup path is used only when the current input type is the first or second entry of
        // the language setting.
        boolean canPopup = (languageIndex >= 0);
        if (specialIconIndex < 4 && Global.topOffset != 0 && canPopup) {
            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                Global.keymapPopupView.dismiss();
            }
            Global.keymapPopupView.setPopupHandler((byte) 1);
            if (Global.imeService.candidateView.candHandler != null) {
                if (languageIndex == 0) {
                    // The first entry uses the special icon index as is and the second shifts it
                    // by one.
                    Global.imeService.candidateView.candHandler.setCandIndex(specialIconIndex);
                } else if (languageIndex == 1) {
                    Global.imeService.candidateView.candHandler.setCandIndex(specialIconIndex + 1);
                }
            }
            Global.keymapPopupView.showAtLocation(Global.imeService.getKeymapViewManager()
                    .getAnchorView());
        } else {
            Global.keymapPopupView.setPopupHandler((byte) 25);
            if (KeyMapSwitcher.canSwitchTo(1)) {
                // Keymap 1 is preferred and keymap 2 is the fallback; if neither can be switched
                // to, the keymap stays as it is.
                KeyMapSwitcher.switchTo(1);
            } else if (KeyMapSwitcher.canSwitchTo(2)) {
                KeyMapSwitcher.switchTo(2);
            }
            if (Global.imeService.candidateView.candHandler != null) {
                Global.imeService.candidateView.candHandler.clearCandidates();
            }
            Global.keymapPopupView.showAtLocation(Global.imeService.getKeymapViewManager()
                    .getAnchorView());
        }
    }

    private void clickSearchButton(final boolean isSmartReplyShown) {
        // With smart reply shown the search is clicked on the calling thread; otherwise it is
        // posted to the UI thread.
        if (isSmartReplyShown) {
            Global.imeService.clickSearch();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Global.imeService.clickSearch();
                }
            });
        }
    }

    private void openSearch() {
        if (imeService.isSearchServiceOn()) {
            // When the search type is already 5 the service is not opened again; the search button
            // is clicked instead.
            if (GlobalSetting.getSearchType() != 5) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchServiceCandStateConfiguration stateConfiguration
                                = new SearchServiceCandStateConfiguration.Builder()
                                .setType(5)
                                .build();
                        imeService.goToSearchService(stateConfiguration);
                    }
                });
            } else {
                clickSearchButton(false);
            }
        } else if (imeService.isSearchCandAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchServiceCandStateConfiguration stateConfiguration
                            = new SearchServiceCandStateConfiguration.Builder()
                            .setType(5)
                            .build();
                    imeService.goToSearchService(stateConfiguration);
                }
            });
        } else {
            // Without a search service or search candidates, the browser opens the translate page
            // with every template slot filled by an empty string.
            BrowseParam.Builder builder = new BrowseParam.Builder(0)
                    .setUrl(String.format(UrlConstants.translateUrlTemplate, "", "", ""))
                    .setName(Global.defaultSearchName);
            IntentManager.startBrowse(Global.imeService, builder.build());
        }
    }

    private void handleSmartReplyKey(int virtualKey) {
        if (SmartReplyManager.getInstance().isReplyShowing()) {
            // Keys 49 to 52 and 112 hide the smart replies, and only while they are showing.
            switch (virtualKey) {
                case 49:
                case 50:
                case 51:
                case 52:
                case 112:
                    SmartReplyManager.getInstance().hideAll();
                    break;
                default:
                    break;
            }
        }
    }

    private void dismissOcrCandidates(int virtualKey) {
        if (OcrCandView.getInstance().isOcrActive()) {
            OcrCandView.getInstance().resetOcr();
            OcrCandView.getInstance().refreshCandidates();
        }
    }

    private void logStat(boolean isFirstRound, int statId) {
        if (isFirstRound) {
            StatCollector.getInstance().logStat(50178, statId);
        } else {
            StatCollector.getInstance().logStat(50176, statId);
        }
    }

    private void switchLayoutForInputType() {
        Layout toLayout = null;
        switch (inputStat.getKeyboardMode()) {
            case 36:
                InputType inputType = LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), (byte) 2);
                toLayout = LanguageCompat.findLayoutByCode(inputType, (byte) 1);
                break;
            case 37:
                InputType pinyinType = LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), (byte) 2);
                toLayout = LanguageCompat.findLayoutByCode(pinyinType, (byte) 2);
                break;
            default:
                if (inputStat.lastType == 16) {
                    Global.featureFlags[2] = false;
                    Global.featureFlags[1] = false;
                } else if (Global.featureFlags[14]) {
                    Global.featureFlags[14] = false;
                }
                byte languageCode = -1;
                // Type 33 maps to code 0, 17 to 1 and 35 to 3; any other type looks up code -1.
                if (inputStat.currentType == 33) {
                    languageCode = 0;
                } else if (inputStat.currentType == 17) {
                    languageCode = 1;
                } else if (inputStat.currentType == 35) {
                    languageCode = 3;
                }
                InputType languageType = LanguageCompat.findInputTypeByCode(LanguageFactory
                        .getDefaultLanguage(), languageCode);
                // Shift state 1 picks layout 2 and any other shift state picks layout 1.
                if (inputStat.shiftState == 1) {
                    toLayout = LanguageCompat.findLayoutByCode(languageType, (byte) 2);
                } else {
                    toLayout = LanguageCompat.findLayoutByCode(languageType, (byte) 1);
                }
                break;
        }
        // State is reset before the new layout is applied, and even when no layout was found.
        resetState();
        ILanguageSetting settingManager = LanguageManager.getInstance().getLanguageSetting(Global.isFullScreen);
        if (toLayout != null) {
            new LayoutLeafNodeAdapter(toLayout, settingManager).apply(true);
        }
    }

    private void switchToInputType(InputType inputType) {
        if (inputStat.currentType == 40) {
            // Leaving type 40 records entrance 5 before the input type changes.
            VoicePanelEntranceManager.setEntrance(5);
        }
        ILanguageSetting settingManager = LanguageManager.getInstance().getLanguageSetting(Global.isFullScreen);
        if (inputType != null) {
            // A leaf input type is applied directly; otherwise its current layout from the setting
            // is applied, and a null layout leaves the type unchanged.
            if (inputType.isLeafNode()) {
                new InputTypeLeafNodeAdapter(inputType, settingManager).apply(true);
            } else {
                Layout layout = settingManager.getLayout(inputType);
                if (layout != null) {
                    new LayoutLeafNodeAdapter(layout, settingManager).apply(true);
                }
            }
        }
        // Runs even when the input type is null, so state is always reset.
        resetState();
    }

    public void searchSelectedText() {
        if (!handleSearchBoxOpen()) {
            String searchText = null;
            String fullText = null;
            InputConnection ic = imeService.getCurrentInputConnection();
            // With no input connection or no extracted text, both strings stay null and the search
            // still runs with nothing to look up.
            ExtractedText text = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (text != null) {
                if (text.selectionStart != text.selectionEnd) {
                    int selectionStart = text.selectionStart;
                    int selectionEnd = text.selectionEnd;
                    fullText = text.text.toString();
                    int selectionLength = Math.abs(selectionEnd - selectionStart);
                    // Selection ends may come in either order; the lower end plus the absolute
                    // length covers both. With start 7 and end 3 this takes substring(3, 7).
                    searchText = fullText.substring(Math.min(selectionStart, selectionEnd), Math
                            .min(selectionStart, selectionEnd) + selectionLength);
                } else {
                    int textLen = text.text.length();
                    // Without a selection, the whole field is offered only when it holds 1 to 39
                    // characters; longer or empty text searches with null.
                    if (textLen > 0 && textLen < 40) {
                        fullText = text.text.toString();
                    }
                }
            }
            searchText(fullText, searchText);
        }
    }

    public void searchText(String text, String selectedText) {
        if (!handleSearchBoxOpen()) {
            doSearch(text, selectedText);
        }
    }

    private void doSearch(String text, String selectedText) {
        String searchText = null;
        if (!TextUtils.isEmpty(selectedText)) {
            searchText = StringUtil.filterPrintable(selectedText);
            if (searchText != null) {
                if (Global.option != null) {
                    Global.option.recordEvent((short) 384);
                }
                // Set only when filtering leaves a result; the text is still sent to the search
                // target even if filtering returns null.
                eventPending = true;
            }
            CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CAND,
                    CSrc.InputType.AUTO));
            IntentManager.startTarget(imeService, (byte) 48, searchText);
        } else {
            if (!TextUtils.isEmpty(text)) {
                searchText = StringUtil.filterPrintable(text);
                // The 20-character cap applies only when the search float window is not open; in
                // that window the filtered text goes through at full length.
                if (!SearchboxManager.isFloatWindowOpen(imeService)) {
                    if (!TextUtils.isEmpty(searchText))
                        searchText = StringUtil.limitLength(searchText, 20);
                }
            }
            if (searchText != null && Global.option != null) {
                Global.option.recordEvent((short) 384);
            }
            CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CAND,
                    CSrc.InputType.AUTO));
            IntentManager.startTarget(imeService, (byte) 48, searchText);
        }
    }

    private boolean handleSearchBoxOpen() {
        boolean searchBoxOpened = true;
        boolean processAlive = SearchUtils.isSearchProcessRunning(imeService);
        // Opens the search target directly when no matched package is enabled and the search
        // process is not running, or when float window content is shown. Returns false only if
        // search is disabled in that case.
        if ((!SearchboxManager.isMatchedPackageEnabled() && !processAlive) || FloatWindowManager.getInstance(imeService).isContentShown()) {
            if (SearchboxManager.isSearchEnabled()) {
                CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CAND,
                        CSrc.InputType.AUTO));
                IntentManager.startTarget(imeService, (byte) 48, null);
            } else {
                searchBoxOpened = false;
            }
        } else {
            if (Global.option != null) {
                Global.option.recordEvent((short) 430);
            }
            ActionLogger.getInstance().logAction(34);
            // A running search process is given key 39 only while the current package is
            // com.baidu.aiboard; otherwise key 39 is always sent.
            if (processAlive) {
                if ("com.baidu.aiboard".equals(Global.getCurrentPackage())) {
                    handleKey(39);
                }
            } else {
                handleKey(39);
            }
        }
        return searchBoxOpened;
    }

    private final void showPopup(final byte sig) {
        if (Global.imeService == null || Global.imeService.softKeyboardView == null) return;
        // The shown popup is dismissed before its handler changes, so the new handler is used when
        // it is shown again.
        if (Global.keymapPopupView.isShowing()) Global.keymapPopupView.dismiss();
        Global.keymapPopupView.setPopupHandler(sig);
        // Keyboard type 2 anchors the popup on the alternate anchor view.
        if (Global.keyboardType == 2) {
            Global.keymapPopupView.showAtLocation(imeService.getKeymapViewManager().getAltAnchorView());
        } else {
            Global.keymapPopupView.showAtLocation(imeService.getKeymapViewManager().getAnchorView());
        }
    }

    private final void refreshPopupWindow() {
        if (Global.imeService == null || Global.imeService.softKeyboardView == null) return;
        if (Global.keymapPopupView.isShowing()) Global.keymapPopupView.dismiss();
        if (Global.imeService.inputStat.currentType == 36 && !Global.isFullScreen) {
            // -256 marks that no keyboard height has been saved yet
            if (LazyCorpusDelegate.savedKeyboardHeight == -256) {
                float yRate = Global.keyboardHeightActual / (float) Global.keyboardWidthDefault;
                byte heightLevel = Global.option.toHeightLevel(yRate);
                LazyCorpusDelegate.savedKeyboardHeight = ImePref.keyboardHeightSetting + 3;
                // The level is scaled by ten and offset by three, so level 2 becomes 23.
                Global.imeService.onKeyboardHeightChanged((heightLevel * 10) + 3);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPopupView();
                    }
                });
            }
        } else {
            // Clearing the mark here makes the next entry into type 36 recompute and apply the
            // keyboard height.
            LazyCorpusDelegate.savedKeyboardHeight = -256;
            showPopupView();
        }
    }

    private void showPopupView() {
        Global.keymapPopupView.setPopupHandler((byte) 23);
        if (Global.keyboardType == 2) {
            Global.keymapPopupView.showAtLocation(Global.imeService.getKeymapViewManager()
                    .getAltAnchorView());
        } else {
            Global.keymapPopupView.showAtLocation(Global.imeService.getKeymapViewManager()
                    .getAnchorView());
        }
    }

    private final void toggleVoiceKeymap() {
        KeyMap keyMap = Global.imeService.softKeyboardView.currentKeymap;
        // A voice keymap that is not a KeymapVoice does nothing here.
        if (keyMap instanceof AbsKeyMapVoice) {
            if (keyMap instanceof KeymapVoice)
                ((KeymapVoice) keyMap).startVoiceInput();
        } else {
            Global.imeService.inputEventHandler.handleKey(40);
            imeService.candidateView.invalidate();
            // The input entrance only changes the state and refreshes; otherwise the type is set
            // to 40 and applied.
            if (VoicePanelEntranceManager.isInputEntrance()) {
                keymap.useFactory = true;
                inputStat.setState((byte) 53);
                refreshViews();
            } else {
                keymap.useFactory = true;
                inputStat.setType((byte) 40);
                inputStat.applyChanges();
            }
            Global.option.recordEvent((short) 100);
            Global.option.recordValue(2458);
            ActionLogger.getInstance().logAction(116);
            // Pending input is committed and reset after switching to voice.
            inputCodeHandler.commitAndReset();
        }
    }
}
