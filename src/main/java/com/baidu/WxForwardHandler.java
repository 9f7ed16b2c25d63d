package com.baidu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.baidu.acs.service.AcsService;

import java.util.List;

/**
 * 微信转发的处理类: a click into the chat's edit box reads the chat name; while an auto send runs,
 * the forward page picks that chat, through its search box when it is not listed, and sends.
 */
public class WxForwardHandler {

    private static final String PACKAGE_NAME = "com.tencent.mm";

    /**
     * True from the click on the search box until a search result has been handled. Start and
     * stop clear it.
     */
    public static boolean friendSearching = false;

    /**
     * This must be the AcsService instance, because every root lookup casts it.
     */
    private final Context mContext;
    private String username;
    private AcsEmojiListener listener;

    public WxForwardHandler(Context context) {
        mContext = context;
    }

    /**
     * While the listener reports auto send as off, the forward page is left alone.
     */
    public void setListener(AcsEmojiListener listener) {
        this.listener = listener;
    }

    private boolean isForwarding() {
        return !TextUtils.isEmpty(username) && (listener == null || listener.isAutoSendEnabled());
    }

    public String getUsername() {
        // An empty name is reported as null.
        return TextUtils.isEmpty(username) ? null : username;
    }

    public void handleViewClicked(AccessibilityEvent event) {
        if (event == null || event.getClassName() == null
                || !"android.widget.EditText".equals(event.getClassName().toString())) {
            return;
        }
        AccessibilityNodeInfo root = ((AcsService) mContext).getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (!(friendSearching && AutoSendController.isProcessingAutoSend())) {
            readChatName(root);
        }
        root.recycle();
    }

    public void handleWindowStateChanged(AccessibilityEvent event) {
        if (!isForwarding() || event == null) {
            return;
        }
        AccessibilityNodeInfo root = ((AcsService) mContext).getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (!clickSendButton(root)) {
            chooseUser(root);
        }
        root.recycle();
    }

    public void handleWindowContentChanged(AccessibilityEvent event) {
        if (!isForwarding() || event == null || !friendSearching) {
            return;
        }
        AccessibilityNodeInfo root = ((AcsService) mContext).getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (!clickSearchResult(root)) {
            pasteIntoSearch(root);
        }
        root.recycle();
    }

    /**
     * The chat title is found under the view id delivered for the installed version. Without a
     * delivered id, or with zero or several matches, the previous name stays.
     */
    private void readChatName(AccessibilityNodeInfo root) {
        String versionName = AcsUtil.getVersionName(mContext, PACKAGE_NAME);
        List<String> ids = ((AcsService) mContext).getIdListener().getIdList(PACKAGE_NAME,
                versionName);
        if (AcsUtil.isEmpty(ids) || TextUtils.isEmpty(ids.get(0))) {
            return;
        }
        List<AccessibilityNodeInfo> titles = root.findAccessibilityNodeInfosByViewId(ids.get(0));
        if (!AcsUtil.isEmpty(titles) && titles.size() == 1 && titles.get(0).getText() != null) {
            username = titles.get(0).getText().toString();
            friendSearching = false;
        }
    }

    /**
     * The confirmation shows the chosen name and a "发送" button; one click on it ends the run.
     */
    private boolean clickSendButton(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> names = AccessibilityNodeUtils.findByTextAndClass(root,
                username, "android.widget.TextView");
        List<AccessibilityNodeInfo> buttons = AccessibilityNodeUtils.findByTextAndClass(root,
                "发送", "android.widget.Button");
        if (AcsUtil.isEmpty(names) || names.size() != 1 || AcsUtil.isEmpty(buttons)) {
            return false;
        }
        buttons.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
        AutoSendController.stopAutoSend();
        return true;
    }

    /**
     * A chat listed once is clicked through its row; one not listed is looked up through the
     * search box. Several rows with the name stop the run.
     */
    private void chooseUser(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> names = AccessibilityNodeUtils.findByText(root, username);
        if (AcsUtil.isEmpty(names)) {
            List<AccessibilityNodeInfo> search = AccessibilityNodeUtils.findByText(root, "搜索");
            if (!AcsUtil.isEmpty(search)) {
                clickSelfOrParent(search.get(0));
                friendSearching = true;
            }
        } else if (names.size() == 1) {
            clickSelfOrParent(names.get(0));
        } else {
            AutoSendController.stopAutoSend();
        }
    }

    private void pasteIntoSearch(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> edits = AccessibilityNodeUtils.findByClassName(root,
                "android.widget.EditText");
        if (AcsUtil.isEmpty(edits)) {
            return;
        }
        CharSequence text = edits.get(0).getText();
        if (text != null && text.toString().equals(username)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The name is entered by pasting, and the clipboard is left empty afterwards.
        clipboard.setPrimaryClip(ClipData.newPlainText("", username));
        edits.get(0).performAction(AccessibilityNodeInfo.ACTION_PASTE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /**
     * Only a TextView with the name, other than the search box's own text, counts as a result.
     */
    private boolean clickSearchResult(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> results = AccessibilityNodeUtils.findByTextAndClass(root,
                username, "android.widget.TextView");
        if (AcsUtil.isEmpty(results)) {
            return false;
        }
        if (results.size() == 1) {
            clickSelfOrParent(results.get(0));
        } else {
            AutoSendController.stopAutoSend();
        }
        friendSearching = false;
        return true;
    }

    private static void clickSelfOrParent(AccessibilityNodeInfo node) {
        if (node.isClickable()) {
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        } else if (node.getParent() != null) {
            node.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }
}
