/*
 * Asks the cloud search service for a suggestion based on the text before the cursor and shows it
 * as a tappable bubble above the keyboard. fetchSuggest runs a chain of checks (mode, input
 * target, the setting, the app whitelist, non-empty text, module availability) before requesting.
 * The result is posted 100 ms later to the main looper, turned into a SmartSearchBean and passed
 * through showSuggest. Two pieces of state limit repeats: shownKeywords blocks a keyword for the
 * rest of the input session until onStartInput clears it, and beanMap keeps each keyword's bean so
 * its daily count lasts across sessions. onHide drops posted results and closes the bubble.
 */
package com.baidu.input.ime.searchservice.intellisearch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.baidu.StatisticsManager2;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.ime.cloudinput.CloudOutputSearch;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.GeneralStrategy;
import com.baidu.input.ime.cloudinput.manage.ICloudCallback;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.SearchSuggestBubbleDelegate;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandStateConfiguration;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.modular.Initializer;
import com.baidu.input.pub.Global;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SmartSearchSuggestHelper {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads.
     */
    private static volatile SmartSearchSuggestHelper instance = null;

    /**
     * Bound to the main looper, so cloud results run on the main thread, and onHide can cancel all
     * of them with one call.
     */
    private Handler handler;
    /**
     * Keywords shown in the current input session; canShow refuses any keyword in it until
     * clearShownKeywords empties it.
     */
    private Set<String> shownKeywords;
    /**
     * Keyword to bean, filled by markShown and resetIfNewDay; it keeps shownToday and lastDate for
     * later results with the same keyword.
     */
    private Map<String, SmartSearchBean> beanMap;

    private SmartSearchSuggestHelper() {
        handler = new Handler(Looper.getMainLooper());

        init();
    }

    public static SmartSearchSuggestHelper getInstance() {
        if (instance == null) {
            synchronized (SmartSearchSuggestHelper.class) {
                if (instance == null) {
                    instance = new SmartSearchSuggestHelper();
                }
            }
        }

        return instance;
    }

    private void init() {
        shownKeywords = new HashSet<>();
        beanMap = new HashMap<>();
    }


    /**
     * 获取搜索提示
     */
    public void fetchSuggest() {
        // Any failed check ends the call before a cloud request is made.
        if (Global.isRestrictedMode() || Global.miniMapMode >0 || !Global.isInputActive) {
            return;
        }

        if (Global.imeService.isSearchInputConnection()) {
            return;
        }

        // Key 258 defaults to true, so the feature is on until that setting is stored as false.
        boolean isEnable = PreferenceManager.defaultPreference.getBoolean(258, true);
        if (!isEnable) {
            return;
        }

        // Only apps whose package name matches SmartWhiteListHelper's list get suggestions.
        boolean isInWhiteList = SmartWhiteListHelper.getInstance().isInWhiteList();
        if (!isInWhiteList) {
            return;
        }

        // Null or empty text leaves nothing to send, so no request is made.
        String contextText = getTextBeforeCursor();
        if (TextUtils.isEmpty(contextText)) {
            return;
        }

        //是否集成input_core模块
        if (!Initializer.isModuleAvailable(IInputCore.class)) {
            return;
        }

        requestCloud(contextText, new ICloudCallback() {
            @Override
            public void onResult(int type, Object message) {
                handleResult(type, (CloudOutputSearch) message);
            }


            public void handleResult(int type, final CloudOutputSearch result) {
                // The 100 ms delay runs on the main looper; onHide removes it if the keyboard
                // hides first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A result lacking hint or keyword is dropped.
                        if (result == null || result.hint == null || result.keyword == null) {
                            return;
                        }
                        String hint = result.hint;
                        String keyword = result.keyword;
                        int type = result.jump_tab;
                        // A non-positive show_count falls back to 3 displays a day; for example 0
                        // becomes 3, while 5 stays 5.
                        int showCount = result.show_count <= 0 ? 3 : result.show_count;

                        // A known keyword reuses its stored bean and counts; the new result's
                        // hint, type and show_count are then not used for it.
                        SmartSearchBean bean = beanMap.get(keyword);
                        if (bean == null) {
                            bean = new SmartSearchBean(hint, keyword, type, showCount);
                        }
                        showSuggest(bean);
                    }
                }, 100);
            }
        });

    }

    /**
     * Reads up to 20 characters before the cursor through the system connection; returns null when
     * the helper gives null.
     */
    private String getTextBeforeCursor() {
        String text = null;
        InputConnection inputConnection = Global.imeService.getSysConnection();
        CharSequence textCS = ImeInputConnHelper.getInstance().getTextBeforeCursor(
                inputConnection, 20, 0);
        if (textCS != null) {
            text = textCS.toString();
        }

        return text;
    }

    /**
     * A new input session may show every keyword again.
     */
    public void onStartInput() {
        clearShownKeywords();
    }

    /**
     * Drops the results still waiting to show and the bubble that shows.
     */
    public void onHide() {
        // Passing null removes every pending callback and message on this handler, including
        // delayed results not yet shown.
        handler.removeCallbacksAndMessages(null);
        KeymapPopupView popupView = Global.keymapPopupView;
        // Only a bubble owned by SearchSuggestBubbleDelegate is closed; other popups stay open.
        if (popupView != null && popupView.isShowing()
                && popupView.getPopupHandler() instanceof SearchSuggestBubbleDelegate) {
            popupView.dismiss();
        }
    }

    /**
     * 清除已展示过的关键词
     */
    public void clearShownKeywords() {
        if (shownKeywords != null) {
            shownKeywords.clear();
        }
    }

    /**
     * 显示某个搜索
     */
    private void showSuggest(final SmartSearchBean bean) {
        // The reset must run before canShow, or a bean shown to its limit yesterday would stay
        // blocked today.
        resetIfNewDay(bean);

        if (!canShow(bean)) {
            return;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = bean.getKeyword();
                int type = bean.getType();
                Global.imeService.goToSearchService(
                        new SearchServiceCandStateConfiguration.Builder()
                                .setContent(keyword)
                                .setType(type)
                                .setAutoFocus(false)
                                .build());
                StatisticsManager2.getInstance().logEvent(50108, keyword);
            }
        };

        // Counts are only updated when the bubble really appears, so a busy popup does not use up
        // the daily allowance.
        boolean show = showBubble(bean.getHint(), listener);
        if (show) {
            markShown(bean);
        }
    }

    private boolean showBubble(String text, View.OnClickListener listener) {
        // Without the keyboard view or the popup there is nowhere to show the bubble, so nothing
        // is counted.
        if (Global.imeService == null || Global.imeService.softKeyboardView == null || Global.keymapPopupView == null) {
            return false;
        }

        KeymapPopupView popupView = Global.keymapPopupView;
        // An older suggestion bubble is replaced, but a popup owned by another handler is left
        // showing and this call returns false.
        if (popupView.isShowing() && (popupView.getPopupHandler() instanceof SearchSuggestBubbleDelegate)) {
            popupView.dismiss();
        }

        if (!popupView.isShowing()) {
            popupView.setPopupHandler(new SearchSuggestBubbleDelegate(Global.keymapPopupView, text, listener));
            // The bubble is anchored to the view given by the keymap view manager, and each
            // display is logged as event 50107 with the hint text.
            popupView.show(Global.imeService.getKeymapViewManager().getAnchorView());
            StatisticsManager2.getInstance().logEvent(50107, text);
            return true;
        }

        return false;
    }

    private void requestCloud(String contextText, ICloudCallback<CloudOutputSearch> callback) {
        // A new requester per call; the callback receives the CloudOutputSearch for contextText.
        CloudRequester requester = new CloudRequester();
        requester.request(new GeneralStrategy(callback,
                CloudSetting.NET_TYPE_SEARCH, 0, contextText));
    }

    /**
     * 今日是否符合展示该搜索
     *
     * @return 是否可以展示
     */
    private boolean canShow(SmartSearchBean bean) {
        // Both limits must pass: not shown yet this session, and fewer than showCount displays
        // today; with showCount 3 and shownToday 3 the bean is refused until the next day.
        return !shownKeywords.contains(bean.getKeyword())
                && bean.getShownToday() < bean.getShowCount();
    }

    /**
     * 标记某关键词已经展示过
     */
    private void markShown(SmartSearchBean bean) {
        shownKeywords.add(bean.getKeyword());
        bean.incrementShownToday();
        // Stores the day as whole days since the epoch in UTC; for example 172,800,000 ms divided
        // by 86,400,000 gives day 2.
        bean.setLastDate(System.currentTimeMillis() / (24 * 60 * 60 * 1000));

        // Storing the bean lets later results with the same keyword keep its counts.
        beanMap.put(bean.getKeyword(), bean);
    }

    /**
     * 若当前日期在bean所保存的日期之后则重置当日已展示计数
     */
    private void resetIfNewDay(SmartSearchBean bean) {
        long date = bean.getLastDate();
        long currentDay = System.currentTimeMillis() / (24 * 60 * 60 * 1000);
        // Any later day resets the count, even after a gap of several days; a new bean with
        // lastDate -1 is always reset and stored here.
        if (currentDay > date) {
            bean.resetShownToday();

            beanMap.put(bean.getKeyword(), bean);
        }
    }
}
