package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * 分派无障碍事件并记录自动发送的状态
 *
 */
public class AutoSendController {



    /**
     * Only startAutoSend sets this true. The window-state and window-content handlers do nothing
     * while it is false.
     */
    private static boolean processingEmoji = false;
    /**
     * The code here only ever resets this to 0.
     */
    private static int processingState = 0;
    /**
     * This can become null, through resetForUnknownPackage or a handler's getUsername returning
     * null.
     */
    private static String currentUsername = "";
    /**
     * 1 means com.tencent.mm, 2 means com.tencent.mobileqq and 0 means anything else. Every event
     * on API 18 and above overwrites it.
     */
    private static int currentAppType = 0;
    private QqAutoSendHandler qqHandler;
    private WxForwardHandler weChatHandler;
    /**
     * QqAutoSendHandler reads this to decide whether to toast when it uses a delivered user ID.
     */
    public static boolean showUserIdToast = false;


    public AutoSendController(Context context){
        this.qqHandler = new QqAutoSendHandler(context);
        this.weChatHandler = new WxForwardHandler(context);
    }


    /**
     * 分派事件
     */
    public void onAccessibilityEvent(AccessibilityEvent event){
        // Below API 18 the event is dropped completely, and the app type is not updated either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int  eventType = event.getEventType();
            CharSequence packageName = event.getPackageName();

            /*
            *判断当前的包名类型
            * */
            if ("com.tencent.mm".equals(packageName)) {
                // The type is set before dispatch, so even event types that are not dispatched
                // update getAppType.
                currentAppType = 1;
            } else if ("com.tencent.mobileqq".equals(packageName)) {
                currentAppType = 2;
            } else {
                currentAppType = 0;
            }
            if (packageName == null) {
                return;
            }
            /*
             * 分派事件
             * */
            switch (eventType) {
                // Only these four event types reach a handler.
                case AccessibilityEvent.TYPE_VIEW_CLICKED:
                    onViewClicked(event);
                    break;
                case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                    onViewFocused(event);
                    break;
                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                    onWindowStateChanged(event);
                    break;
                case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                    onWindowContentChanged(event);
                    break;
            }
        }
    }

    /**
     * Only QQ handles focus. The controller copies the username after the handler has re-read it,
     * so it may become null.
     */
    public void onViewFocused(AccessibilityEvent event){
        String packageName = event.getPackageName().toString();

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        switch (packageName) {
            case "com.tencent.mobileqq":
                qqHandler.handleViewFocusEvent(event);
                currentUsername = qqHandler.getUsername();
                break;
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewClicked(AccessibilityEvent event){
        String packageName = event.getPackageName().toString();

        // 判断包名是否为空
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        switch (packageName) {
            case "com.tencent.mobileqq":
                qqHandler.handleViewClickEvent(event);
                currentUsername = qqHandler.getUsername();
                break;
            case "com.tencent.mm":
                weChatHandler.handleViewClicked(event);
                currentUsername = weChatHandler.getUsername();
        }
    }

    /**
     * Window changes are ignored unless an auto-send is running, so normal browsing never drives
     * the send flow.
     */
    public void onWindowStateChanged(AccessibilityEvent event){
        if (isProcessingAutoSend()) {
            String packageName = event.getPackageName().toString();

            // 判断包名是否为空
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            switch (packageName) {
                case "com.tencent.mobileqq":
                    qqHandler.handleWindowStateChanged(event);
                    break;

                case "com.tencent.mm":
                    weChatHandler.handleWindowStateChanged(event);
                    break;
            }
        }
    }

    public void onWindowContentChanged(AccessibilityEvent event){
        if (isProcessingAutoSend()) {
            String packageName = event.getPackageName().toString();

            // 判断包名是否为空
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            switch (packageName) {
                case "com.tencent.mobileqq":
                    qqHandler.handleWindowContentChanged(event);
                    break;

                case "com.tencent.mm":
                    weChatHandler.handleWindowContentChanged(event);
                    break;
            }
        }
    }

    /**
     * 是否正在发送表情
     */
    public static boolean isProcessingAutoSend(){
        return processingEmoji;
    }

    /**
     * 开始发送
     */
    public static void startAutoSend(){
        // Both search flags are cleared so that a new run starts at friend lookup instead of
        // resuming an old search.
        processingEmoji = true;
        WxForwardHandler.friendSearching = false;
        QqAutoSendHandler.foundFriend = false;
    }

    /**
     * 停止发送
     */
    public static void stopAutoSend(){
        processingEmoji = false;
        processingState = 0;
        WxForwardHandler.friendSearching = false;
        QqAutoSendHandler.foundFriend = false;
    }

    public static int getProcessingState(){
        return processingState;
    }

    public static int getAppType() {
        return currentAppType;
    }

    public static String getUsername(){
        return currentUsername;
    }

    /**
     * 当前包名不是微信、QQ或输入法时，清空当前的应用类型和发送对象。
     */
    public static void resetForUnknownPackage(String pkgName){
        // pkgName must not be null. The input method package is kept so that switching to the
        // keyboard does not drop the target taken from the chat app.
        if (pkgName.equals("com.tencent.mm") ||
                pkgName.equals("com.tencent.mobileqq") ||
                pkgName.equals("com.baidu.input")) {
            return;
        } else {
            currentAppType = 0;
            currentUsername = null;
        }
    }

    /**
     * 为自定义表情去配置相应的参数。
     */
    public void setAutoSendEmojiConfig(AcsEmojiListener config) {
        // Both handlers are assigned in the constructor. The QQ side also derives its debug flag
        // from this config.
        if (weChatHandler != null) {
            weChatHandler.setListener(config);
        }

        if (qqHandler != null) {
            qqHandler.setAutoSendEmojiConfig(config);
        }
    }

}
