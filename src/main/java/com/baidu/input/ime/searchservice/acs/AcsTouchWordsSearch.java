/*
 * Drives touch-to-search from the keyboard. onAcsClicked checks the client and accessibility
 * service state and shows a setup dialog, a guide popup or the word-picking popup; while that
 * popup is open, this object is its status listener. Touches go to an AcsEngine that recognizes
 * words at the touched point on one background thread, skipping stale points, then posts
 * AcsStateEvent updates and fetches data for the recognized word over the network. The volatile
 * idle flag, shared with the engine, decides whether new touches are accepted. Scroll callbacks go
 * to AcsHandler, and a dismissal that is not a cancel triggers the search click.
 */
package com.baidu.input.ime.searchservice.acs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.editor.popupdelegate.AcsPickWordsDelegate;
import com.baidu.input.ime.searchservice.event.AcsStateEvent;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.beans.DataBean;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.whitelist.WLManager;
import com.baidu.util.Base64Encoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AcsTouchWordsSearch implements AcsPickWordsDelegate.StatusListener {
    private final Context mContext;
    private final String searchKey;
    private final AcsHandler acsHandler;
    /**
     * The engine clears this once a word is recognized. It is set again when the network step
     * succeeds, fails or finds no network, or when recognition yields nothing.
     */
    private volatile boolean idle;
    /**
     * Created lazily on the first accepted touch and then reused, so all touches share one
     * single-thread executor.
     */
    private AcsEngine engine;

    public AcsTouchWordsSearch(Context context, String searchKey) {
        this.mContext = context;
        this.searchKey = searchKey;
        this.acsHandler = AcsHandler.getInstance(context);
        idle = true; // 是否允许提交新的识别请求的标记
    }

    /**
     * If the client's availability and the service's enabled state disagree, a reset dialog is
     * shown and option flag 2812 is set. If they agree and the flag is set, both true opens the
     * picker, while both false shows a dialog posted to the current thread's looper, so it runs
     * after this call returns. If they agree and the flag is unset, the guide popup is shown.
     * Nothing happens when the states agree and Global.option is null.
     */
    public void onAcsClicked() {
        boolean isAcsAvailable = acsHandler.isAcsAvailable();
        boolean isAcsServiceEnabled = acsHandler.isAcsServiceEnabled();
        if (isAcsAvailable != isAcsServiceEnabled) {
            showDialog(R.string.search_service_acs_reset_toggle);

            if (Global.option != null
                    && !Global.option.getFlag(2812)) {
                Global.option.setFlag(2812, true);
            }
        } else if (Global.option != null) {
            if (Global.option.getFlag(2812)) {
                if (isAcsAvailable && isAcsServiceEnabled) {
                    enableAcs();
                } else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(R.string.search_service_acs_toast_content);
                        }
                    });
                }
            } else {
                showGuide();
            }
        }
    }

    /**
     * clickMock runs before the picker is scheduled; the picker itself waits for the next layout
     * pass of the keyboard view.
     */
    private void enableAcs() {
        clickMock();
        showPickerAfterLayout();
    }

    private void showGuide() {
        Global.keymapPopupView.setPopupHandler((byte) 34);
        Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
    }

    /**
     * The listener removes itself on its first call, so the popup is shown once per call. It uses
     * removeOnGlobalLayoutListener on API 16 and later and the older removeGlobalOnLayoutListener
     * before that. After popup handler 33 is selected, the handler is cast to AcsPickWordsDelegate
     * and given this object as status listener before the popup shows. That way the popup's touch,
     * scroll and dismiss callbacks reach this class.
     */
    private void showPickerAfterLayout() {
        Global.imeService.softKeyboardView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (RomUtil.isSdkAtLeast16()) {
                            Global.imeService.softKeyboardView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            Global.imeService.softKeyboardView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        Global.keymapPopupView.setPopupHandler((byte) 33);
                        ((AcsPickWordsDelegate) Global.keymapPopupView.getPopupHandler())
                                .setStatusListener(AcsTouchWordsSearch.this);
                        Global.keymapPopupView.showPopup(Global.imeService.softKeyboardView.getContainer(), true);
                    }
                });
    }

    /**
     * The dialog's window gets the keyboard view's window token and the attached-dialog type, and
     * the dialog is stored in Global.confirmDialog. Confirming shows AcsGuideToast, hides the
     * keyboard and starts intent target 89. Cancelling opens showGotDialog.
     */
    private void showDialog(int msgId) {
        InputAlertDialog dialog = new InputAlertDialog(mContext);
        dialog.setTitle(R.string.bt_hint);
        dialog.setCancelable(true);

        dialog.setMessage(msgId);
        dialog.setPositiveButton(R.string.search_service_acs_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AcsGuideToast guideToast = new AcsGuideToast(mContext);
                        guideToast.show();
                        Global.imeService.hideSoft(true);
                        IntentManager.startTarget(mContext, (byte) 89, null);
                    }
                });
        dialog.setNegativeButton(R.string.search_service_acs_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showGotDialog();
                    }
                });
        Global.confirmDialog = dialog;
        Window dialogWindow = Global.confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.token = Global.imeService.softKeyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialogWindow.setAttributes(lp);
        AcgfontUtils.showDialog(Global.confirmDialog);
    }

    /**
     * Same window setup as showDialog, with a single button that only closes the dialog.
     */
    private void showGotDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setNegativeButton(R.string.search_service_acs_got, null);
        builder.setMessage(R.string.search_service_acs_dialog_got_message);
        builder.setTitle(R.string.search_service_acs_dialog_got_title);
        builder.setCancelable(true);
        Global.confirmDialog = builder.create();
        Window dialogWindow = Global.confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.token = Global.imeService.softKeyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialogWindow.setAttributes(lp);
        AcgfontUtils.showDialog(Global.confirmDialog);
    }

    private void clickMock() {
        if (Global.imeService != null) {
            Global.imeService.clickMock();
        }
    }

    private void clickSearch() {
        if (Global.imeService != null) {
            Global.imeService.clickSearch();
        }
    }

    /**
     * Touches that arrive while idle is false are dropped, so no new point is accepted until the
     * current recognition and its network step finish. Each accepted touch is counted under
     * ActionLogger key 432.
     */
    @Override
    public void onFeedbackTouch(int x, int y) {
        if (idle) {
            if (engine == null) {
                engine = new AcsEngine();
            }
            engine.submit(x, y);
            ActionLogger.getInstance().addCount(432);
        }
    }

    /**
     * Only a dismissal that is not a cancel performs the search click.
     */
    @Override
    public void onDismissed(boolean cancel) {
        if (!cancel) {
            clickSearch();
        }
    }

    /**
     * Both scroll directions are counted under the same key 436, and the boolean from AcsHandler
     * is ignored.
     */
    @Override
    public void onScrollUp() {
        ActionLogger.getInstance().addCount(436);
        acsHandler.scrollBackward();
    }

    @Override
    public void onScrollDown() {
        ActionLogger.getInstance().addCount(436);
        acsHandler.scrollForward();
    }

    /**
     * Coalesces touch points so that at most one recognition runs at a time, and only the newest
     * point's result is used. latest holds the last submitted point and target the point being
     * recognized. pending records a submit since the last pickup, and running marks a scheduled or
     * active run loop.
     */
    final class AcsEngine implements Runnable {
        private volatile int targetX;
        private volatile int targetY;
        private volatile int latestX;
        private volatile int latestY;
        private ExecutorService mThreadPool;
        private AtomicBoolean running;
        private volatile boolean pending;

        public AcsEngine() {
            mThreadPool = Executors.newSingleThreadExecutor();
            running = new AtomicBoolean(false);
        }

        /**
         * Every call records the point and sets pending. Only the caller that flips running from
         * false to true copies the point into target and schedules run, so a touch during a run
         * just updates latest for the loop to pick up. Example: if touch B arrives while A is
         * being recognized, only one run is scheduled, and B replaces A as the target once A's
         * result comes back.
         */
        public void submit(int x, int y) {
            latestX = x;
            latestY = y;
            pending = true;
            if (running.compareAndSet(false, true)) {
                // 初始化本轮的处理目标取值
                targetX = latestX;
                targetY = latestY;
                mThreadPool.execute(this);
            }
        }

        /**
         * Repeats pollResult while it asks for another round, then clears running. If pending was
         * set meanwhile and this thread wins running back, it takes the latest point and loops;
         * otherwise it exits. Clearing running before reading pending means a submit either sees
         * running false and schedules a run itself, or is seen here.
         */
        @Override
        public void run() {
            running.set(true);
            while (true) {
                while (pollResult()) {
                }
                running.set(false);
                if (!pending || !running.compareAndSet(false, true)) {
                    break;
                }
                pending = false;
                targetX = latestX;
                targetY = latestY;
            }
        }

        /**
         * Returns true only when the point just recognized was already stale, asking run for
         * another round with the newest point. A non-positive coordinate means there is no target;
         * it only sets idle.
         */
        private boolean pollResult() {
            if (targetX <= 0 || targetY <= 0) {
                idle = true;
                return false;
            }

            // 分析当前处理目标点的识别结果
            final AcsHandler.AcsResult result = acsHandler.searchAt(targetX, targetY, searchKey);
            pending = false;
            // Coordinates are compared directly, so a new touch at exactly the current target's
            // point counts as up to date and is not recognized again.
            if (targetX == latestX && targetY == latestY) { // 当前处理目标已是最新提交的处理目标
                targetX = -1;
                targetY = -1; // 本轮循环结束的话，就不再需要保留当前处理目标点的取值了
                // For non-empty words, state 0 is posted with the word, idle stays false and the
                // network step starts. Empty or missing words set idle and post state 1 instead.
                if (result != null && !TextUtils.isEmpty(result.getWords())) {
                    final String word = result.getWords();
                    idle = false; // 在调用方被通知本轮识别结果之前，不允许被提交新的查询请求
                    InnerEventBus.getInstance().post(
                            new AcsStateEvent((byte) 0, word));
                    // These callbacks run after pollResult has returned false, so idle stays false
                    // until one of them sets it.
                    NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
                        @Override
                        public void onNetworkConnected() {
                            InnerEventBus.getInstance().post(
                                    new AcsStateEvent((byte) 2));
                            // The cursor is clamped into the word: for "abc", a cursor of 7
                            // becomes 2, and -1, also the value when the reply had no target,
                            // becomes 0. The word is non-empty here, so the upper bound is at
                            // least 0.
                            int cursor = result.getCursor();
                            if (cursor < 0) {
                                cursor = 0;
                            } else if (cursor >= word.length()) {
                                cursor = word.length() - 1;
                            }
                            String encodeContent = null;
                            try {
                                // The request key is the UTF-8 Base64 form of a JSON object
                                // holding cuid from SysInfo.deviceInfo[4], the word and the
                                // cursor.
                                String cuid = SysInfo.deviceInfo[4];
                                JSONObject postData = new JSONObject();
                                postData.put("cuid", cuid);
                                postData.put("word", word);
                                postData.put("cursor", cursor);
                                encodeContent = postData.toString();
                            } catch (JSONException e) {
                            }
                            String key = Base64Encoder.B64Encode(encodeContent, "UTF-8");
                            APIWrapper.fetchDataByKey(key).subscribe(
                                    new Callback<DataBean>() {
                                        @Override
                                        public void onSuc(DataBean bean) {
                                            // Only the first entry of the returned data is used; a
                                            // null bean, an empty list or an empty first entry all
                                            // post state 4.
                                            idle = true;
                                            if (bean == null || CollectionUtil.isEmpty(bean.data)) {
                                                InnerEventBus.getInstance().post(
                                                        new AcsStateEvent((byte) 4));
                                                return;
                                            }
                                            List<String> content = bean.data;
                                            if (!TextUtils.isEmpty(content.get(0))) {
                                                InnerEventBus.getInstance().post(
                                                        new AcsStateEvent(
                                                                (byte) 5,
                                                                content.get(0)));
                                            } else {
                                                InnerEventBus.getInstance().post(
                                                        new AcsStateEvent((byte) 4));
                                            }
                                        }

                                        @Override
                                        public void onFail(int error, String msg) {
                                            // A failed fetch and a disconnected network both post
                                            // state 3 and re-enable touches.
                                            idle = true;
                                            InnerEventBus.getInstance().post(
                                                    new AcsStateEvent((byte) 3));
                                        }
                                    });
                        }

                        @Override
                        public void onNetworkDisconnected() {
                            idle = true;
                            InnerEventBus.getInstance().post(
                                    new AcsStateEvent((byte) 3));
                        }
                    });
                    return false;
                } else {
                    idle = true; // 没有识别结果，重新允许提交新的识别请求
                    InnerEventBus.getInstance().post(
                            new AcsStateEvent((byte) 1));
                }
            } else {
                // 原本的处理目标已经过时，当前的分析结果不再有参考价值
                targetX = latestX;
                targetY = latestY;
                idle = true;

                // 只要还有待处理目标，就继续下一轮的处理请求
                return true;
            }

            return false;
        }
    }

    public static int getUsageCount() {
        // Reads preference key 247, giving 0 when unset.
        return PreferenceManager.defaultPreference.getInt(247, 0);
    }

    public static String getVersion() {
        return AcsHandler.getInstance(Global.getContext()).getVersion();
    }

    public static void enableWhitelist() {
        WLManager.update("wl_acs_touch", true, null);
    }

    public static boolean isWhitelisted(String info) {
        return false;
    }

    /**
     * Sends the SDK and parameter versions as one map under the same "wl_acs_touch" key that
     * enableWhitelist updates.
     */
    public static void reportWhitelistVersion(String sdkVersion, int paramVersion) {
        final Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("wl_sdk_version", sdkVersion);
        dataMap.put("wl_param_version", paramVersion);
        WLManager.updateMap("wl_acs_touch", dataMap);
    }
}
