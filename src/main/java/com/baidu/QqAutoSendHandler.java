package com.baidu;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.baidu.acs.service.AcsService;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ转发的处理类
 */
public class QqAutoSendHandler {

	/**
	 * This must be the AcsService instance, because every root lookup and listener call casts it.
	 */
	private Context mContext;
	private AcsEmojiListener config;

	/**
	 * This is static and shared with the controller. When it is null or empty, both window
	 * handlers return at once.
	 */
	public static String username;
	/**
	 * This is set to the target name when the search box is clicked. The paste and result steps do
	 * nothing while it is null.
	 */
	private String pasteValue;
	/**
	 * This is true once the search box has been clicked for the target. It is cleared when a new
	 * name is read, after a single result is handled, and by start and stop.
	 */
	public static boolean foundFriend = false;
	private boolean DEBUG = false;

	public QqAutoSendHandler(Context context) {
		mContext = context;
	}

	/**
	 * 为自定义表情包去配置相应的参数。
	 */
	public void setAutoSendEmojiConfig(AcsEmojiListener config) {
		this.config = config;
		// A null config always turns debug off.
		DEBUG = ((config == null) ? false : this.config.isDebugEnabled());
	}

	private void logDebug(AccessibilityEvent event,
			AccessibilityNodeInfo rootNode, String msg) {
		StringBuilder builder = new StringBuilder();
		builder.append("qq: " + msg + "-------------------------------->" + "\n");
		if (event != null) {
			builder.append(" eventTime: " + event.getEventTime() + " eventType: "
					+ event.getEventType() + " source-text: "
					+ ((event.getSource() == null) ? "null" : event.getSource().getText())
					+ " source-desc: "
					+ ((event.getSource() == null) ? "null" : event.getSource().getContentDescription())
					+ " className: " + event.getClassName());
		}

		builder.append(" username: " + username + " pasteValue: " + pasteValue
				+ " isProcessingAutoSendEmoji: " + AutoSendController.isProcessingAutoSend() + " sAutoFoundFriend: "
				+ foundFriend + "\n");

		if (rootNode != null) {
			AccessibilityNodeUtils.appendTree(rootNode, builder, 0);
		}
        android.util.Log.i("dym", builder.toString());
	}

	/**
	 * QQ的入口
	 *
	 * @param event
	 */
	public void handleViewFocusEvent(AccessibilityEvent event) {
		if (event != null) {
			// The root node is recycled on every path once it has been fetched.
			AccessibilityNodeInfo nodeInfo = ((AcsService)mContext).getRootInActiveWindow();
			if (nodeInfo != null) {
				if (DEBUG) {
					logDebug(event, nodeInfo, "onViewFocusEvent");
				}

				handleViewFocusForQq(nodeInfo);
				nodeInfo.recycle();
			}
		}
	}

	/**
	 * QQ的入口
	 * 
	 * @param event
	 */
	public void handleViewClickEvent(AccessibilityEvent event) {
		if (event != null) {
			AccessibilityNodeInfo nodeInfo = null;
			// Below API 16 nodeInfo stays null, so the event is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				nodeInfo = ((AcsService)mContext).getRootInActiveWindow();
			}
			// 如果nodeInfo不为空
			if (nodeInfo != null) {
				if (DEBUG) {
					logDebug(event, nodeInfo, "onViewClickedEvent");
				}

				String className = event.getClassName().toString();
				// 如果className为空
				if (TextUtils.isEmpty(className)) {
					nodeInfo.recycle();
					return;
				}

				// Only EditText clicks matter. A click on the search box during a run picks the
				// result; any other edit box re-reads the chat name.
				if (className.equals("android.widget.EditText")) {
					if (isSearchEditText(event)) {
						if (foundFriend && AutoSendController.isProcessingAutoSend()) {
							clickSearchResult(nodeInfo);
							finishSearchProcess(event, nodeInfo);
						}
					} else {
						handleEditClassForEmoji(nodeInfo);
					}
				}

				nodeInfo.recycle();
			}
		}
	}

	private boolean isSearchEditText(AccessibilityEvent event) {
		return event.getSource() != null && event.getSource().getContentDescription() != null &&
				event.getSource().getContentDescription().toString().equals("搜索");
	}

	/**
	 * 窗口状态改变事件的入口
	 * 
	 * @param event
	 */
	public void handleWindowStateChanged(AccessibilityEvent event) {
		// Without a target name there is nothing to forward to.
		if (TextUtils.isEmpty(username) || event == null) {
			return;
		}
        AccessibilityNodeInfo nodeInfo = ((AcsService)mContext).getRootInActiveWindow();
		if (nodeInfo != null) {
			if (DEBUG) {
				logDebug(event, nodeInfo, "onWindowStateChangedEvent");
			}

			String className = event.getClassName().toString();
			// 如果className为空
			if (TextUtils.isEmpty(className)) {
				nodeInfo.recycle();
				return;
			}

			switch (className) {
			case "com.tencent.mobileqq.activity.ForwardRecentActivity": // 选择用户
				List<AccessibilityNodeInfo> usernameNodes = AccessibilityNodeUtils
						.findByTextAndClass(nodeInfo, "发送给 " + username, "android.widget.TextView");
				// Exactly one "发送给 <name>" label means the confirmation for the right user is
				// showing, so send. Otherwise look for the user in the recent list.
				boolean foundDestinationUser = usernameNodes != null && usernameNodes.size() == 1;
				if (foundDestinationUser) {
					handleDialogClass(nodeInfo);
				} else {
					handleChooseUserClass(nodeInfo);
				}
				break;

			case "android.app.Dialog": // QQ的弹窗
			case "android.widget.TextView":
				handleDialogClass(nodeInfo);
				break;

			case "com.tencent.mobileqq.search.activity.ContactSearchComponentActivity":
				if (foundFriend) {
					handleSearchClass(nodeInfo);
				}
				break;
			}

			nodeInfo.recycle();
		}
	}

	/**
	 * 窗口内容改变事件的入口
	 * 
	 * @param event
	 */
	public void handleWindowContentChanged(AccessibilityEvent event) {
		if (TextUtils.isEmpty(username) || event == null) {
			return;
		}

		AccessibilityNodeInfo nodeInfo = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nodeInfo = ((AcsService)mContext).getRootInActiveWindow();
		}

		if (nodeInfo != null) {
			if (DEBUG) {
				logDebug(event, nodeInfo, "onWindowContentChangedEvent");
			}

			String className = event.getClassName().toString();
			// 如果className为空
			if (TextUtils.isEmpty(className)) {
				nodeInfo.recycle();
				return;
			}

			// The confirmation is checked on every content change as well, since it may appear
			// without a window state change.
			List<AccessibilityNodeInfo> usernameNodes = AccessibilityNodeUtils
					.findByTextAndClass(nodeInfo, "发送给 " + username, "android.widget.TextView");
			boolean foundDestinationUser = usernameNodes != null && usernameNodes.size() == 1;
			if (foundDestinationUser) {
				handleDialogClass(nodeInfo);
			}

			switch (className) {
			case "android.widget.FrameLayout":
			case "android.widget.EditText":
			case "android.widget.TextView": // 搜索
				if (foundFriend) {
					handleSearchClass(nodeInfo);
				}
				break;
			}

			// TextView appears in both switches, so one TextView change can paste into the search
			// box and also click the result.
			switch (className) {
			case "android.widget.RelativeLayout":
			case "android.widget.ProgressBar":
			case "android.widget.TextView":
				if (foundFriend) {
					clickSearchResult(nodeInfo);
					finishSearchProcess(event, nodeInfo);
				}
				break;
			}

			nodeInfo.recycle();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void handleViewFocusForQq(AccessibilityNodeInfo rootNode) {
    if (DEBUG) {
		  android.util.Log.i("dym", "qq:handleViewFocusForQQ");
    }

		handleUserNameForQq(rootNode);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void handleEditClassForEmoji(AccessibilityNodeInfo rootNode) {
    if (DEBUG) {
	  	android.util.Log.i("dym", "qq:handleEditClassForEmoji");
    }
		handleUserNameForQq(rootNode);
	}

	private void handleUserNameForQq(AccessibilityNodeInfo rootNode) {
    if (DEBUG) {
		  android.util.Log.i("dym", "qq:getUserName");
    }
		List<String> idList = getUserIdCandidates();
		String resId;
		if (AcsUtil.isEmpty(idList)) {
			// When no IDs are delivered, index 0 falls back to the title view, which is checked
			// for "我的电脑", and index 1 falls back to the contact name view.
			resId = "com.tencent.mobileqq:id/ivTitleName";
		} else {
			resId = idList.get(0);
		}
		List<AccessibilityNodeInfo> backNodes = findNodesByViewId(rootNode, resId);
		if (!AcsUtil.isEmpty(backNodes)) {
			CharSequence backText = backNodes.get(0).getText();
			// Chatting with "我的电脑" clears the target and the pending paste, so nothing is sent.
			if (backText != null && backText.equals("我的电脑")) {
				clearUsername();
				clearPasteValue();
				return;
			}
		}
		if (!AcsUtil.isEmpty(idList) && idList.size() >= 2) {
			resId = idList.get(1);
			if (AutoSendController.showUserIdToast) {
				Toast.makeText(mContext, "使用了下发的用户ID：" + resId, Toast.LENGTH_SHORT).show();
			}
		} else {
			resId = "com.tencent.mobileqq:id/title";
		}
		List<AccessibilityNodeInfo> contactNameNodes = filterTextViewsInLayout(
				findNodesByViewId(rootNode, resId));
		// Zero or several matching names leave the previous username in place.
		boolean foundContactName = !AcsUtil.isEmpty(contactNameNodes) && contactNameNodes.size() == 1;
		if (foundContactName) {
			clearUsername();
			CharSequence newName = contactNameNodes.get(0).getText();
			username = newName == null ? null : newName.toString();
			// A new name resets foundFriend, so a search half done for the old name does not
			// continue.
			foundFriend = false;
			if (DEBUG) {
				android.util.Log.i("dym", "new sUsername:" + username);
			}
		}
	}

	private void handleChooseUserClass(AccessibilityNodeInfo rootNode) {
    if (DEBUG) {
		  logDebug(null, rootNode, "handleChooseUserClassForQQ");
    }

		if (username == null) {
			return;
		}

		List<AccessibilityNodeInfo> usernameNodes = AccessibilityNodeUtils
				.findByText(rootNode, username);
		if (AcsUtil.isEmpty(usernameNodes)) {
			forwardFriendList(rootNode);
		} else if (usernameNodes.size() == 1) {
			// The row that holds the name text is clicked, not the text itself.
			AccessibilityNodeInfo destination = usernameNodes.get(0).getParent();
			destination.performAction(AccessibilityNodeInfo.ACTION_CLICK);
		} else { // 太异常了，将整个流程停下
			AutoSendController.stopAutoSend();
		}
	}

	private void forwardFriendList(AccessibilityNodeInfo rootNode) {
    if (DEBUG) {
	  	logDebug(null, rootNode, "forwardFriendListForQQ");
    }

		List<AccessibilityNodeInfo> nodes = findNodesByText(rootNode, "搜索");
		if (AcsUtil.isEmpty(nodes)) {
      if (DEBUG) {
		  	android.util.Log.i("dym", "search not found");
      }
			return;
		} else {
			AccessibilityNodeInfo editText = findNodeByClassName(
					"android.widget.EditText", nodes);
			if (editText != null) {
				// The name is captured at the click, so the later paste uses it even if username
				// changes in between.
				pasteValue = username;
				editText.performAction(AccessibilityNodeInfo.ACTION_CLICK);
				foundFriend = true;
        if (DEBUG) {
				  android.util.Log.i("dym", "perform click edit text");
        }
			}
		}
	}

	private void handleDialogClass(AccessibilityNodeInfo rootNode) {
		if (DEBUG) {
	  logDebug(null, rootNode, "handleDialogClassForQQ");
		}

		// Text search also returns "发送给 ..." labels; the filter keeps only nodes whose whole text
		// is "发送".
		List<AccessibilityNodeInfo> sendBtns = filterNodesByText("发送",
				findNodesByText(rootNode, "发送"));
		if (AcsUtil.isEmpty(sendBtns)) {
			if (DEBUG) {
		  	android.util.Log.i("dym", "send button not found");
			}
			return;
		} else {
			sendBtns.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
			if (DEBUG) {
				android.util.Log.i("dym", "perform click send button");
			}
			// A click on send ends the run and always reports code 2 to the error listener.
			AutoSendController.stopAutoSend();
			reportSendError();
		}
	}

	private void handleSearchClass(AccessibilityNodeInfo rootNode) {
		if (DEBUG) {
			logDebug(null, rootNode, "handleSearchClassForQQ");
		}
		if (pasteValue == null) {
			return;
		}
		List<AccessibilityNodeInfo> nodes = AccessibilityNodeUtils
				.findByClassName(rootNode, "android.widget.EditText");
		if (AcsUtil.isEmpty(nodes)) {
			if (DEBUG) {
				android.util.Log.i("dym", "edit text not found");
			}
			return;
		} else {
			AccessibilityNodeInfo editText = null;
			AccessibilityNodeInfo node = nodes.get(0);
			// Only the first EditText is checked. Its text or description must be "搜索".
			if (node.getText() != null && node.getText().toString().equals("搜索")) {
				editText = node;
			} else if (node.getContentDescription() != null
					&& node.getContentDescription().toString().equals("搜索")) {
				editText = node;
			}
			if (editText == null) {
				if (DEBUG) {
					android.util.Log.i("dym", " search edit not found");
				}
				return;
			} else {
				ClipboardManager clipboard = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The name is entered by pasting. The clipboard is left empty afterwards, so its
				// earlier content is gone.
				ClipData clip = ClipData.newPlainText("", pasteValue);
				clipboard.setPrimaryClip(clip);
				editText.performAction(AccessibilityNodeInfo.ACTION_PASTE);
				if (DEBUG) {
					android.util.Log.i("dym", "perform paste edit text");
				}
				clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void clickSearchResult(AccessibilityNodeInfo rootNode) {
		if (DEBUG) {
			logDebug(null, rootNode, "clickSearchResultForQQ");
		}

		// Results are only clicked while the search page, marked by this hint text, is present.
		List<AccessibilityNodeInfo> searchView = findNodesByText(rootNode,
				"搜索聊天或者联系人");
		if (AcsUtil.isEmpty(searchView)) {
			if (DEBUG) {
				android.util.Log.i("dym", "search view not found");
			}
			return;
		}

		if (pasteValue == null) {
			return;
		}

		List<AccessibilityNodeInfo> usernameNodes = findNodesByText(rootNode, pasteValue);
		if (AcsUtil.isEmpty(usernameNodes)) {
      if (DEBUG) {
		 	  android.util.Log.i("dym", "username not found");
      }
			return;
		}
		List<AccessibilityNodeInfo> usernameTextViews = AccessibilityNodeUtils.findByTextAndClass(
				rootNode, pasteValue, "android.widget.TextView");
		// A single match is clicked directly or through a clickable parent, and two or more abort
		// the run. Either way foundFriend is cleared, even when nothing was clickable.
		if (!AcsUtil.isEmpty(usernameTextViews)) {
			if (usernameTextViews.size() == 1) {
				AccessibilityNodeInfo usernameTextView = usernameTextViews.get(0);
				if (usernameTextView.isClickable()) {
					usernameTextView.performAction(AccessibilityNodeInfo.ACTION_CLICK);
          if (DEBUG) {
					  android.util.Log.i("dym", "click node:" + usernameTextView.toString());
          }
				} else if (usernameTextView.getParent() != null && usernameTextView.getParent().isClickable()) {
					usernameTextView.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
          if (DEBUG) {
					  android.util.Log.i("dym", "click parent node:" + usernameTextView.getParent().toString());
          }
				}
			} else if (usernameTextViews.size() >= 2) {
				AutoSendController.stopAutoSend();
        if (DEBUG) {
			 	  android.util.Log.i("dym", "more than two usernames found");
        }
			}
			foundFriend = false;
		}
	}

	private void finishSearchProcess(AccessibilityEvent event,
			AccessibilityNodeInfo rootNode) {
		if (DEBUG) {
			logDebug(event, rootNode, "terminateSearchProcess");
		}

		List<AccessibilityNodeInfo> searchView = findNodesByText(rootNode,
				"搜索聊天或者联系人");
		if (AcsUtil.isEmpty(searchView)) {
			return;
		}

		AccessibilityNodeInfo source = event.getSource();
		if (source != null && source.getText() != null) {
			String sourceText = source.getText().toString();
			// A source text containing "相关的结果" ends the run.
			if (sourceText != null && sourceText.contains("相关的结果")) {
				AutoSendController.stopAutoSend();
        if (DEBUG) {
			    android.util.Log.i("dym", "clear finishProcessingAutoSendEmoji");
        }
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private List<AccessibilityNodeInfo> findNodesByText(AccessibilityNodeInfo rootNode,
			String text) {
		// Empty text returns null instead of searching.
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		return rootNode.findAccessibilityNodeInfosByText(text);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private List<AccessibilityNodeInfo> findNodesByViewId(AccessibilityNodeInfo rootNode,
			String viewId) {
		if (TextUtils.isEmpty(viewId)) {
			return null;
		}
		return rootNode.findAccessibilityNodeInfosByViewId(viewId);
	}

	private List<AccessibilityNodeInfo> filterNodesByText(String text,
			List<AccessibilityNodeInfo> nodes) {
		if (TextUtils.isEmpty(text) || AcsUtil.isEmpty(nodes)) {
			return null;
		}
		List<AccessibilityNodeInfo> filterNodes = new ArrayList<>();
		for (AccessibilityNodeInfo node : nodes) {
			CharSequence nodeText = node.getText();
			if (nodeText == null) {
				continue;
			}
			String nodeTextStr = nodeText.toString();
			if (!TextUtils.isEmpty(nodeTextStr) && nodeTextStr.equals(text)) {
				filterNodes.add(node);
			}
		}
		return filterNodes;
	}

	private AccessibilityNodeInfo findNodeByClassName(String className,
			List<AccessibilityNodeInfo> nodes) {
		// nodes must not be null. The first node whose class matches is returned.
		for (AccessibilityNodeInfo n : nodes){
			if (n.getClassName().equals(className)) {
				return n;
			}
		}
		return null;
	}

	private List<AccessibilityNodeInfo> filterTextViewsInLayout(
			List<AccessibilityNodeInfo> contactNames) {
		if (AcsUtil.isEmpty(contactNames)) {
			return null;
		}
		List<AccessibilityNodeInfo> results = new ArrayList<>();
		for (AccessibilityNodeInfo info : contactNames) {
			// A TextView is kept only if its parent is a LinearLayout or its grandparent is a
			// FrameLayout. This drops views elsewhere that share the same ID.
			if (info.getClassName().equals("android.widget.TextView")) {
				AccessibilityNodeInfo parent = info.getParent();
				if (parent != null) {
					AccessibilityNodeInfo parentParent = parent.getParent();
					if (parent.getClassName().equals("android.widget.LinearLayout") ||
							(parentParent != null && parentParent.getClassName().equals("android.widget.FrameLayout"))) {
						results.add(info);
					}
				}
			}
		}
		return results;
	}

	private void clearUsername() {
		username = null;
	}

	private void clearPasteValue() {
		pasteValue = null;
	}

	public String getUsername() {
		// An empty name is reported as null.
		if (!TextUtils.isEmpty(username)) {
			return username;
		}
		return null;
	}

	/**
	 * 获得QQ用户ID的组合列表
	 * 列表的第一个值为固有值，根据版本而定
	 * 列表的第二个值为下发值，根据下发而定
	 *
	 * @return idList 列表的第一个值为固有值.列表的第二个值为下发值
	 */
	private List<String> getUserIdCandidates() {
		String packageName = "com.tencent.mobileqq";
		// The candidate IDs depend on the installed QQ version; the list may be empty or hold
		// fewer than two entries.
		String versionName = AcsUtil.getVersionName(mContext, packageName);
    	return ((AcsService)mContext).getIdListener().getIdList(packageName, versionName);
	}

	private void reportSendError() {
    	((AcsService)mContext).getAcsErrListener().onError(2, null);
	}

}
