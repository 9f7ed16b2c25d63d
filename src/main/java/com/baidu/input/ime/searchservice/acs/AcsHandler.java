/*
 * Wraps a single AcsServiceClient for the input method. It answers text queries and screen-point
 * recognition queries as parsed AcsResult objects. It also scrolls the foreground app by acting on
 * accessibility nodes. getInstance builds the client once and wires in error logging, the
 * AcsErrorAnalyzer result listener, the AcsIDUpdater id provider and an emoji hook. Every query
 * and scroll first checks isAcsAvailable and returns null or false when the client is unavailable.
 * Each query calls client.init before querying, and scrolling walks the root node tree to pick a
 * target before calling performAction on it.
 */
package com.baidu.input.ime.searchservice.acs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import com.baidu.AcsEmojiListener;
import com.baidu.AcsErrorListener;
import com.baidu.AcsResultListener;
import com.baidu.AcsServiceClient;
import com.baidu.ThemeStatLogger;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcsHandler {
    /**
     * Set once by getInstance under the class lock; volatile so that other threads see the fully
     * built handler after the unlocked null check.
     */
    private static volatile AcsHandler instance;

    private Context mContext;

    private AcsServiceClient client;

    /**
     * Only getInstance calls this, so the context of the first caller is kept for the life of the
     * singleton.
     */
    private AcsHandler(final Context context) {
        this.mContext = context;
        // Client errors are not rethrown; only the exception message is logged.
        client = new AcsServiceClient(mContext, new AcsErrorListener() {
            @Override
            public void onError(Exception e, String s) {
                ThemeStatLogger.e(518, e.getMessage());
            }
        });
        client.addListener(new AcsErrorAnalyzer());
        client.setIdProvider(new AcsIDUpdater());
        // Auto-send is reported as disabled. sendEmoji still forwards an emoji to the keyboard's
        // input event handler when the IME service and that handler exist, and drops it otherwise.
        client.setAutoSendEmojiConfig(new AcsEmojiListener() {
            @Override
            public boolean isAutoSendEnabled() {
                return false;
            }

            @Override
            public void sendEmoji(String s) {
                if (Global.imeService != null && Global.imeService.inputEventHandler != null) {
                    Global.imeService.inputEventHandler.handleEmojiInput(s);
                }
            }
        });
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the handler is built, and the
     * second check inside the lock stops two threads from both constructing it. A context passed
     * after the first call is ignored.
     */
    public static AcsHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (AcsHandler.class) {
                if (instance == null) {
                    instance = new AcsHandler(context);
                }
            }
        }
        return instance;
    }

    public boolean isAcsAvailable() {
        return client.isAvailable();
    }

    /**
     * True only when the client reports itself usable and the accessibility service component is
     * enabled; AcsTouchWordsSearch compares the two parts separately to detect a mismatch.
     */
    public boolean isEnabled() {
        return isAcsAvailable() && isAcsServiceEnabled();
    }

    /**
     * The component string is built from this app's package name: package a.b gives
     * a.b/com.baidu.acs.service.AcsService.
     */
    public boolean isAcsServiceEnabled() {
        final String service = mContext.getPackageName() + "/" + "com.baidu.acs.service.AcsService";
        return client.isServiceEnabled(service);
    }

    /**
     * The raw JSON reply is handed to AcsDataCollector and then parsed into an AcsResult. Any
     * failure, including a reply that is not a JSON object, is logged and yields null, as does an
     * unavailable client.
     */
    public AcsResult search(String input) {
        if (!isAcsAvailable()) {
            return null;
        }
        try {
            client.init();
            final String result = client.query(input);
            AcsDataCollector.collect(new JSONObject(result));
            return new AcsResult(result);
        } catch (Exception e) {
            ThemeStatLogger.e(518, e.getMessage());
        }
        return null;
    }

    /**
     * Recognizes content at screen point (x, y). extras and the fixed 10 are passed to queryAt
     * unchanged, and unlike search nothing is handed to the collector. Returns null on an
     * unavailable client or any exception.
     */
    public AcsResult searchAt(int x, int y, String extras) {
        if (!isAcsAvailable()) {
            return null;
        }
        try {
            client.init();
            final String result = client.queryAt(x, y, extras, 10);
            return new AcsResult(result);
        } catch (Exception e) {
            ThemeStatLogger.e(518, e.getMessage());
        }
        return null;
    }

    /**
     * Picks one scrollable node on screen, performs the given accessibility action on it and
     * returns whether the action reported success. With exactly one scrollable visible node, that
     * node is used directly. With several, a node is chosen only when hasWeChatMarker accepts the
     * current package and screen, and it is the first node in tree order that isListContainer
     * accepts. In every other case, including no scrollable node at all, the result is false.
     */
    private boolean performNodeAction(int action) {
        if (!isAcsAvailable()) {
            return false;
        }
        boolean result = false;
        try {
            final AccessibilityNodeInfo nodeInfo = client.getRootNode();
            if (nodeInfo != null) {
                List<AccessibilityNodeInfo> nodes = findScrollableNodes(nodeInfo);
                if (nodes != null) {
                    if (nodes.size() == 1) {
                        // 仅发现一个可滚动的区域，可直接对其进行滚动操作
                        result = nodes.get(0).performAction(action);
                        nodeInfo.recycle();
                        return result;
                    }

                    // 当前有多个可滚动区域，判断当前app是否为微信，并且判定其界面类型
                    if (hasWeChatMarker(nodeInfo, Global.getCurrentPackageName())) {
                        for (AccessibilityNodeInfo node : nodes) {
                            if (isListContainer(node)) {
                                // 该区域的子元素具备列表特征，可对其进行滚动操作
                                result = node.performAction(action);
                                break;
                            }
                        }
                    }
                }

                nodeInfo.recycle();
                return result;
            }
        } catch (Exception e) {
            // Exceptions are logged, and the method returns whatever result was set so far,
            // normally false.
            ThemeStatLogger.e(518, e.getMessage());
        }
        return result;
    }

    /**
     * 执行向上滚动操作
     */
    public boolean scrollBackward() {
        return performNodeAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
    }

    /**
     * 执行向下滚动操作
     */
    public boolean scrollForward() {
        return performNodeAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
    }

    /**
     * Iterative depth-first walk from the root that collects visible nodes accepted by
     * isScrollableNode. Children are pushed last-to-first, so child 0 is popped first, giving
     * pre-order, left-to-right order. A null or invisible node is skipped along with its whole
     * subtree, because its children are never pushed. Returns null, not an empty list, when
     * nothing matches.
     */
    private List<AccessibilityNodeInfo> findScrollableNodes(
            final AccessibilityNodeInfo nodeInfo) {
        List<AccessibilityNodeInfo> nodes = null;
        Stack<AccessibilityNodeInfo> stack = new Stack<>();
        stack.add(nodeInfo);
        while (!stack.empty()) {
            AccessibilityNodeInfo node = stack.pop();
            if (node == null || !node.isVisibleToUser()) {
                continue;
            }

            if (isScrollableNode(node)) {
                if (nodes == null) {
                    nodes = new ArrayList<>();
                }
                nodes.add(node);
            }

            for (int i = node.getChildCount() - 1; i >= 0; --i) {
                stack.push(node.getChild(i));
            }
        }
        return nodes;
    }

    /**
     * Accepts a node whose class name is exactly ListView or AbsListView, or any node flagged
     * scrollable, so those list views count even when they do not report isScrollable.
     */
    private boolean isScrollableNode(final AccessibilityNodeInfo nodeInfo) {
        final CharSequence className = nodeInfo.getClassName();
        if ("android.widget.ListView".equals(className)
                || "android.widget.AbsListView".equals(className)
                || nodeInfo.isScrollable()) {
            return true;
        }
        return false;
    }

    /**
     * 判定当前app是否为微信
     */
    private boolean hasWeChatMarker(AccessibilityNodeInfo nodeInfo, final String appName) {
        boolean result = false;
        if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("com.tencent.mm")) {
            // 根据特征元素判定当前app是否为微信
            final String lookAtAbove = "切换到";
            List<AccessibilityNodeInfo> lookAtAboveNodes =
                    nodeInfo.findAccessibilityNodeInfosByText(lookAtAbove);
            if (lookAtAboveNodes != null && lookAtAboveNodes.size() > 0) {
                result = true;
            } else {
                final String moreFunction = "更多功能按钮，已折叠";
                List<AccessibilityNodeInfo> moreFuncNodes =
                        nodeInfo.findAccessibilityNodeInfosByText(moreFunction);
                if (moreFuncNodes != null && moreFuncNodes.size() > 0) {
                    result = true;
                } else {
                    final String pressTalk = "按住说话";
                    List<AccessibilityNodeInfo> pressTalkNodes =
                            nodeInfo.findAccessibilityNodeInfosByText(pressTalk);
                    if (pressTalkNodes != null && pressTalkNodes.size() > 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判定当前节点是否是列表形式
     */
    private boolean isListContainer(final AccessibilityNodeInfo nodeInfo) {
        boolean result = false;
        int visibleChildCount = 0;
        if (nodeInfo.getChildCount() > 0) {
            for (int i = 0; i < nodeInfo.getChildCount(); i++) {
                final AccessibilityNodeInfo childInfo = nodeInfo.getChild(i);
                final String childName =
                        childInfo.getClassName() != null ? childInfo.getClassName().toString() : "";
                if (!TextUtils.isEmpty(childName)
                        && childName.equalsIgnoreCase("android.widget.RelativeLayout")) {
                    visibleChildCount++;
                }
            }
            // 若超过40%的子元素为RelativeLayout，则认为符合列表特征
            if (visibleChildCount > nodeInfo.getChildCount() * 0.4) {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    public String getVersion() {
        return client.getVersion();
    }

    public void addListener(AcsResultListener acsListener) {
        client.addListener(acsListener);
    }

    public void removeListener(AcsResultListener acsListener) {
        client.removeListener(acsListener);
    }

    /**
     * Parsed reply of a recognition query. The String constructor parses JSON and lets parse
     * errors propagate to the caller.
     */
    public static final class AcsResult {
        private String status;
        private String mTitle;
        /**
         * Holds only the object entries of the message array; stays null when the reply has none.
         */
        private List<FullScreenMessage> mMessages;
        private String words;
        /**
         * -1 means the reply carried no "target" key.
         */
        private int cursor;

        /**
         * words and cursor start as null and -1. A null message is ignored by parse, so it leaves
         * those values with status, title and messages null.
         */
        public AcsResult(String message) throws Exception {
            words = null;
            cursor = -1;
            parse(message);
        }

        /**
         * Each pair is (type, content) and is swapped into FullScreenMessage's (content, type)
         * order. Here cursor keeps the int default 0 and words stays null.
         */
        public AcsResult(String title, List<Pair<Integer, String>> message) {
            this.mTitle = title;
            mMessages = new ArrayList<>();
            for (Pair<Integer, String> item : message) {
                mMessages.add(new FullScreenMessage(item.second, item.first));
            }

        }

        public String getWords() {
            return words;
        }

        public int getCursor() {
            return cursor;
        }

        /**
         * For status "ok", words is the concatenation of message entries in array order. String
         * entries are included only when the reply has a "target" key, while object entries with a
         * "content" key are always appended and also stored as FullScreenMessage. Example:
         * {"status":"ok","target":2,"message":["ab",{"content":"cd","type":1}]} gives words
         * "abcd", cursor 2 and one message ("cd", 1). Without "target", the same array gives words
         * "cd" and cursor -1. Any other status, including a missing one read as the empty string,
         * clears title, words, messages and cursor.
         */
        private void parse(String message) throws Exception {

            if (message != null) {

                JSONObject resultObj = new JSONObject(message);

                status = resultObj.optString("status");

                if (status.equals("ok")) {

                    mTitle = resultObj.optString("title", null);

                    JSONArray messageArr = resultObj.optJSONArray("message");

                    if (resultObj.has("target")) {
                        cursor = resultObj.optInt("target");
                    }
                    if (messageArr != null) {
                        StringBuilder strBuilder = new StringBuilder();
                        for (int i = 0; i < messageArr.length(); i++) {
                            if (messageArr.get(i) instanceof String) {
                                if (resultObj.has("target")) {
                                    strBuilder.append(messageArr.getString(i));
                                }
                            } else if (messageArr.get(i) instanceof JSONObject) {
                                JSONObject childObj = messageArr.getJSONObject(i);
                                if (childObj != null && childObj.has("content")) {
                                    String content = childObj.optString("content");
                                    int type = childObj.optInt("type");
                                    strBuilder.append(content);
                                    if (mMessages == null) {
                                        mMessages = new ArrayList<>();
                                    }
                                    mMessages.add(new FullScreenMessage(content, type));

                                }
                            }
                        }
                        // If every entry is skipped, words becomes the empty string rather than
                        // null, so callers test it with TextUtils.isEmpty.
                        words = strBuilder.toString();
                    }

                } else {
                    mTitle = null;
                    words = null;
                    mMessages = null;
                    cursor = -1;
                }
            }
        }

        public List<FullScreenMessage> getMessages() {
            return mMessages;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Immutable pair of a content string and its integer type, as read from message objects; the
     * type defaults to 0 when absent.
     */
    public static class FullScreenMessage {
        private final String content;
        private final int mType;

        public FullScreenMessage(String content, int type) {
            this.content = content;
            this.mType = type;
        }

        public int getType() {
            return mType;
        }

        public String getContent() {
            return content;
        }
    }
}
