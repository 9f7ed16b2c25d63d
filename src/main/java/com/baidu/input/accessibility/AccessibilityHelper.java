/*
 * Supplies accessibility text and events for input-method views. The text getters pass through to
 * AccessibilityHelperManager only while it exists and is enabled, and return null otherwise. A
 * view is attached through a weak reference together with a hover listener. sendHoverEvent turns
 * hover enter and exit into spoken accessibility events. It sends them through the given source's
 * parent or, when there is no source, through sendAccessibilityEvent and the attached view's
 * parent. The nested interfaces declare callbacks for events about candidate icons, words, keys
 * and sublist cells, plus a speaker for candidate words.
 */
package com.baidu.input.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.input.ime.SubList;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.CoreString;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AccessibilityHelper {

	/**
	 * Wraps a boolean that a called dispatcher can set, such as the isEventSent flag passed to
	 * IIconEventDispatcher.
	 */
	public static class MutableBoolean {

		private boolean value;

		public MutableBoolean(boolean value) {
			this.value = value;
        }
		public void setValue(boolean value) {
			this.value = value;
        }
	}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public interface IIconEventDispatcher {
        void dispatchIconEvent(CandHandler candHandler, CandHandler.VirtualIcon icon, int eventType, MutableBoolean isEventSent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public interface IWordEventDispatcher {
        void dispatchWordEvent(int pos, CoreString coreString, int eventType);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public interface IKeyEventDispatcher {
        void dispatchKeyEvent(KeyMap keyMap, KeyParam keyParam, int eventType);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public interface ISubListEventDispatcher {
        void dispatchSubListEvent(SubList subList, SubList.Cell cell, int eventType);
    }

    public interface ICandWordSpeaker {
        void speak(int count, CoreString coreString);
    }

    /**
     * Weak, so the helper does not keep the view alive; it is null when nothing is attached.
     */
    protected WeakReference<IAccessibilityView> accessibilityView;
	protected Context context;
	protected AccessibilityHelperManager helperManager;

	public AccessibilityHelper(Context context,
			AccessibilityHelperManager helperManager) {
		this.context = context;
		this.helperManager = helperManager;
	}

	/**
	 * Every getter here follows the same rule: it returns null when the manager is missing or
	 * disabled, so callers must handle null.
	 */
	public String getLabelText(int labelTemplateId) {
		String text = null;

		if ((helperManager != null) && helperManager.isEnabled()) {
			text = helperManager.getLabelText(labelTemplateId);
		}
		return text;
	}

    public String getDescriptionText(int descriptionTemplateId) {
        String text = null;

        if ((helperManager != null) && helperManager.isEnabled()) {
            text = helperManager.getDescriptionText(descriptionTemplateId);
        }
        return text;
    }

    public String getHintText(int hintTemplateId) {
        String text = null;

        if ((helperManager != null) && helperManager.isEnabled()) {
            text = helperManager.getHintText(hintTemplateId);
        }
        return text;
    }

    public String getStateText(int stateTemplateId) {
        String text = null;

        if ((helperManager != null) && helperManager.isEnabled()) {
            text = helperManager.getStateText(stateTemplateId);
        }
        return text;
    }

    public String getSpeechText(String speechTemplate) {
        String text = null;

        if ((helperManager != null) && helperManager.isEnabled()) {
            text = helperManager.getSpeechText(speechTemplate);
        }
        return text;
    }
    
    /**
     * Combines a template with the given text through the manager; it is null under the same
     * conditions as the other getters.
     */
    public String getFormattedText(int templateId, String text) {
        String formattedText = null;
        
        if ((helperManager != null) && helperManager.isEnabled()) {
        	formattedText = helperManager.getFormattedText(templateId, text);
        }
        return formattedText;
    }

    public final void attachView(IAccessibilityView view,
            View.OnHoverListener onHoverListener) {
        // A null view is ignored and leaves the current attachment in place; otherwise the old
        // view is detached first, so its onDetached runs before it is replaced.
        if (view != null) {
            detachView();
            accessibilityView = new WeakReference<IAccessibilityView>(view);
            view.setHoverListener(onHoverListener);
        }
    }

    public final void detachView() {
        if (accessibilityView != null) {
            IAccessibilityView view = accessibilityView.get();
            // When the weak referent has already been collected, onDetached is skipped and the
            // field keeps the cleared reference.
            if (view != null) {
                view.onDetached();
                accessibilityView = null;
            }
        }
    }

    /**
     * Speaks the text when the finger enters or leaves an element; other hover actions send
     * nothing. The event comes from the given view, or from the attached view when it is null.
     * Returns whether an event was sent.
     */
    protected final boolean sendHoverEvent(View source, CharSequence text, int action) {
        int type;
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            type = AccessibilityEvent.TYPE_VIEW_HOVER_ENTER;
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            type = AccessibilityEvent.TYPE_VIEW_HOVER_EXIT;
        } else {
            // The action is checked first, so any other hover action returns false whether or not
            // accessibility is enabled.
            return false;
        }
        if (helperManager == null || !helperManager.isEnabled() || TextUtils.isEmpty(text)) {
            return false;
        }
        // Example: ACTION_HOVER_ENTER becomes TYPE_VIEW_HOVER_ENTER, which carries the text that
        // is spoken.
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.getText().add(text);
        // A source counts only once it has a parent, because the parent is what sends the event.
        if (source != null && source.getParent() != null) {
            event.setEnabled(true);
            // The class name is that of the runtime helper subclass, not of the source view.
            event.setClassName(getClass().getName());
            event.setPackageName(context.getPackageName());
            source.getParent().requestSendAccessibilityEvent(source, event);
        } else {
            IAccessibilityView view = (accessibilityView != null) ? accessibilityView.get() : null;
            // The fallback path returns false when nothing is attached or the attached view has no
            // main view.
            if (view == null || view.getView() == null) {
                return false;
            }
            sendAccessibilityEvent(this, event);
        }
        return true;
    }

    /**
     * The caller picks the class name reported in the event through thisObject; an event is
     * dropped when the manager is disabled or no view is attached.
     */
    final void sendAccessibilityEvent(Object thisObject, AccessibilityEvent event) {
        if ((helperManager != null) && helperManager.isEnabled()
                && (event != null) && (accessibilityView != null)) {
            IAccessibilityView view = accessibilityView.get();
            if (view != null) {
                View mainView = view.getView();
                if (mainView != null) {
                    event.setEnabled(true);
                    event.setClassName(thisObject.getClass().getName());
                    event.setPackageName(context.getPackageName());

                    ViewParent viewParent = mainView.getParent();
                    // The parent sends the event for the main view, which is the usual route for a
                    // view to report an accessibility event.
                    viewParent.requestSendAccessibilityEvent(mainView, event);
                }
            }
        }
    }

}
