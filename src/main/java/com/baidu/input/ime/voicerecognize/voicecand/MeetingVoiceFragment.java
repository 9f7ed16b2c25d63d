/*
 * Builds and runs the voice entrance bar that sits above a candidate view. attach inflates the bar
 * into a vertical container only once. On every call it moves the given candidate view under the
 * bar and registers for panel, recognition-state and language events. A scene flag from
 * VoiceEntryWLManager decides whether the bar takes plain clicks or forwards raw touches to a
 * SceneVoiceAreaHandler, whose area rect is set on the first global layout. Event callbacks
 * enable, disable or hide the bar. removeContainer undoes the registrations, and release drops the
 * views so the next attach inflates them again.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.accessibility.delegate.VoiceBarAcsDelegate;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.SearchSceneVoiceAreaDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.pubevent.VoiceRecognizeStateEvent;
import com.baidu.input.ime.searchservice.frame.AbsCandState;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.SceneVoiceAreaHandler;
import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.util.List;

/**
 * 语音面板
 */
public class MeetingVoiceFragment extends AbsVoiceBar implements View.OnClickListener, View.OnHoverListener,
		View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, IPostEvent {

	private View nightShadow;
	private TextView entryText;
	private View meetingItem;
	private ImeTextView meetingTitle;
	private RippleView rippleView;
	private View configButton;
	private Space spaceView;
	/**
	 * Created on first use and then reused, so removeCallbacks can cancel a start that is still
	 * pending.
	 */
	private Runnable mRunnable;
	private SceneVoiceAreaHandler voiceAreaHandler;
	/**
	 * Decided on ACTION_DOWN: true when the area handler is already cancelled, and while true the
	 * rest of that gesture is not forwarded to the handler.
	 */
	private boolean touchConsumed = false;
	/**
	 * Set by attach and cleared by the next global layout, so the container's size goes to the
	 * area handler only once per attach.
	 */
	private boolean mFirstLayout = false;

	private VoiceBarAcsDelegate accessDelegate;

	/**
	 * Inflation and listener wiring run only while container is null, that is on the first call or
	 * after release. Later calls reuse the same views and only re-parent the candidate view and
	 * re-read the scene mode.
	 */
	@Override
	public void attach(Context context, View voiceCand) {
		// create container
		if (container == null) {
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			// inflate view
			barView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.meeting_voice_entrance_bar, null);
			entryText = (TextView) barView.findViewById(R.id.voice_entry_text);
			rippleView = (RippleView) barView.findViewById(R.id.ripple_view);
			configButton = barView.findViewById(R.id.voice_entrance_config);
			meetingItem = barView.findViewById(R.id.voice_meeting_item);
			meetingTitle = (ImeTextView) barView.findViewById(R.id.voice_meeting_title);
			spaceView = (Space) barView.findViewById(R.id.meeting_voice_space);
			meetingItem.setOnClickListener(this);
			entryText.setOnHoverListener(this);
			rippleView.setOnClickListener(this);
			barView.setOnHoverListener(this);
			// Mirrors the bar's touch state onto the config button. It returns false, so the touch
			// is not consumed and the bar's click handling still sees it.
			barView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							configButton.setPressed(true);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							configButton.setPressed(false);
							break;
					}
					return false;
				}
			});
			configButton.setOnClickListener(this);
			nightShadow = barView.findViewById(R.id.night_shadow);
			// add view to container
			container.addView(barView, ViewGroup.LayoutParams.MATCH_PARENT,
					AbsCandState.getVoiceEntranceCandHeight(context));
		}

		// Runs on every attach, outside the one-time setup, so a style change made since the last
		// attach is picked up.
		meetingTitle.refreshStyle();

		// detach container from its current parent
		removeViewFromParent(container);

		// Night shadow and enabled state are reset on each attach, so a bar that was disabled
		// during an earlier recognition comes back enabled.
		setNightShadowVisible(ImePref.nightMode);
		setBarEnabled(true);

		// attach voice cand view
		removeViewFromParent(voiceCand);
		// The candidate view was detached from its old parent just above, because Android throws
		// when a view that still has a parent is added again.
		container.addView(voiceCand, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A failing registration is swallowed, so attach still goes on to set up the touch mode
		// below.
		try {
			InnerEventBus.getInstance().register(this, PanelChangeEvent.class,
					false, 0, ThreadMode.PostThread);
			InnerEventBus.getInstance().register(this, VoiceRecognizeStateEvent.class,
					false, 0, ThreadMode.PostThread);
			InnerEventBus.getInstance().register(this, LangChangeEvent.class,
					false, 0, ThreadMode.PostThread);
		} catch (Exception e) {
		}
		// Flag value 2 clears the click listener and sends raw touches to onTouch, which feeds the
		// scene area handler. Any other value keeps plain click handling through onClick.
		if (VoiceEntryWLManager.getInstance().getFirstSceneFlag() == 2) {
			barView.setOnClickListener(null);
			barView.setOnTouchListener(this);
			touchConsumed = false;
			int sceneType = VoiceEntryWLManager.getInstance().getSceneType(1);
			String textHint = VoiceEntryWLManager.getInstance().getThirdSceneText(1);
			voiceAreaHandler = new SceneVoiceAreaHandler(entryText, sceneType, textHint);
			// The handler's area rect needs the container's laid-out size, which only exists after
			// layout, so it is set from onGlobalLayout.
			container.getViewTreeObserver().addOnGlobalLayoutListener(this);
			mFirstLayout = true;

			boolean sglFlag = Global.imeService.inputStat.inputType == 40
					|| Global.imeService.inputStat.inputType == 53;
			// onDestroyVoice is called on the new handler only when the input type is neither 40
			// nor 53 and record-audio permission is granted.
			if (!sglFlag && PermissionUtils.hasRecordAudioPermission())
				voiceAreaHandler.onDestroyVoice();

		} else {
			barView.setOnTouchListener(null);
			barView.setOnClickListener(this);
		}
	}

	@Override
	public void removeContainer() {
		// The layout listener is removed while the container is still attached, so it leaves the
		// window's observer that attach added it to.
		if (container != null) {
			container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		super.removeContainer();
		// Drops the three event types registered in attach, so a detached bar stops reacting to
		// panel, recognition and language events.
		InnerEventBus.getInstance().unregister(this, PanelChangeEvent.class);
		InnerEventBus.getInstance().unregister(this, VoiceRecognizeStateEvent.class);
		InnerEventBus.getInstance().unregister(this, LangChangeEvent.class);
	}

	/**
	 * 设置夜间模式
	 */
	public void setNightShadowVisible(boolean visible) {
		if (nightShadow != null) {
			if (visible) {
				nightShadow.setVisibility(View.VISIBLE);
			} else {
				nightShadow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set bar enabled
	 *
	 * @param enabled Enabled or not
	 */
	public void setBarEnabled(boolean enabled) {
		// Only the root's flag is compared. If the root already matches, the walk is skipped even
		// when some child holds a different state.
		if (barView != null && barView.isEnabled() != enabled) {
			setViewEnabledRecursive(barView, enabled);
		}
	}

	/**
	 * Depth first: sets the flag on the view, then on each descendant in child order.
	 */
	private void setViewEnabledRecursive(View view, boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					setViewEnabledRecursive(vg.getChildAt(i), enabled);
				}
			}
		}
	}

	/**
	 * Used by onTouch so that the whole container, not just the touched child, shows as pressed
	 * for the length of a gesture.
	 */
	private void setViewPressedRecursive(View view, boolean pressed) {
		if (view != null) {
			view.setPressed(pressed);
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					setViewPressedRecursive(vg.getChildAt(i), pressed);
				}
			}
		}
	}

	/**
	 * Does nothing when there is no IME service or accessibility is on. Otherwise it acts on the
	 * id of the clicked view.
	 */
	@Override
	public void onClick(View v) {

		if (null == Global.imeService) {
			return;
		}
		if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()){ //开启无障碍模式 语音面板不响应点击
			return;
		}
		switch (v.getId()) {
			case R.id.ripple_view:
				StatisticsManager2.getInstance().record(50124, Global.getEditorPackageName());
				// With a panel open, keymap 40 is applied and drawn first, before the final switch
				// to keymap 72 below.
				if(Global.imeService.inputStat.isPanelOpen()){
					(Global.imeService.softKeyboardView).switchToKeymap(40);
					(Global.imeService.softKeyboardView).update();
				}
				if ( VoiceUtils.isVoiceWhitelistMode()) {
					VoiceUtils.voiceEnabled = true;

				}
				// The entrance is recorded before the keymap switch; onRecognizeStateChanged later
				// reads it and stops toggling the bar when it equals 8.
				VoicePanelEntranceManager.setEntrance(2);
				Global.imeService.softKeyboardView.switchToKeymap(72);
				break;
			case R.id.voice_meeting_item:
				ActionLogger.getInstance().logAction(748);
				if (Global.imeService != null) {
					Global.imeService.hideSoft(true);
				}
				Intent intent = new Intent(Global.getAppContext(), NoteListActivity.class);
				// The activity is started from the application context rather than an activity,
				// and Android requires the new-task flag for that.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Global.getAppContext().startActivity(intent);
				break;
			case R.id.voice_entrance_config:
				Global.imeService.hideSoft(true);
				Intent schemeINt = new Intent();
				Context ctx = Global.getAppContext();
				schemeINt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				schemeINt.setClass(ctx, ImeSubConfigActivity.class);
				// settype is put as a byte, so the receiver has to read a byte extra. self_key is
				// added only when the preference value is non-empty.
				schemeINt.putExtra("settype", (byte) 1);
				String selfKey = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VOICE_SCENE_BAR_SWITCH);
				if (!TextUtils.isEmpty(selfKey)) {
					schemeINt.putExtra("self_key", selfKey);
				}
				ctx.startActivity(schemeINt);
				break;
		}
	}

	/**
	 * Removes any pending post before posting again, so repeated calls leave at most one ripple
	 * start queued, 500 ms after the latest call. Before attach creates the container it posts
	 * nothing.
	 */
	protected void scheduleRippleAnimation() {
		if (mRunnable == null) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					rippleView.startAnimation();
				}
			};
		}
		if (container != null) {
			container.removeCallbacks(mRunnable);
			container.postDelayed(mRunnable, 500);
		}
	}

	/**
	 * Non-empty text shows the label and stops the ripple along with any pending start. Empty or
	 * null text hides the label and restarts the ripple after 500 ms.
	 */
	public void setEntryText(String text) {
		entryText.setText(text);
		if (!TextUtils.isEmpty(text)) {
			entryText.setVisibility(View.VISIBLE);
			rippleView.stopAnimation();
			container.removeCallbacks(mRunnable);
		} else {
			entryText.setVisibility(View.GONE);
			scheduleRippleAnimation();
		}
	}

	/**
	 * Only beans with style 2 are applied. The one-or-many choice counts every entry, including
	 * null or skipped ones.
	 */
	public void applySceneList(List<VoiceSceneWhiteListBean> sceneList) {
		if (sceneList == null)
			return;
		// 遍历场景化白名单
		for (int i = 0; i < sceneList.size(); i++) {
			VoiceSceneWhiteListBean bean = sceneList.get(i);
			if (bean == null || bean.getStyle().intValue() != 2)
				continue;
			// 文案
			String text = bean.getSText();
			// For example, a list holding one style-2 bean with interaction 3 and text "x" hides
			// the spacer and the meeting item, shows the ripple and sets the entry text to "x"
			// without changing its visibility. With interaction 4 the ripple is hidden and the
			// title shows the text, or the title is hidden if the text is empty.
			if (sceneList.size() == 1) {
				spaceView.setVisibility(View.GONE);
				if (bean.getInteraction().intValue() == 4) {
					rippleView.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(text)) {
						meetingTitle.setVisibility(View.VISIBLE);
						meetingTitle.setText(text);
					} else {
						meetingTitle.setVisibility(View.GONE);
					}
				} else if (bean.getInteraction().intValue() == 3) {
					meetingItem.setVisibility(View.GONE);
					rippleView.setVisibility(View.VISIBLE);
					entryText.setText(text);
				}
			} else {
				// With several entries the spacer is shown. Each bean updates either the meeting
				// title (interaction 4) or the entry text through setEntryText, so a later bean
				// overwrites what an earlier one set.
				spaceView.setVisibility(View.VISIBLE);
				if (bean.getInteraction().intValue() == 4) {
					if (!TextUtils.isEmpty(text)) {
						meetingTitle.setVisibility(View.VISIBLE);
						meetingTitle.setText(text);
					} else {
						meetingTitle.setVisibility(View.GONE);
					}
				} else {
					rippleView.setVisibility(View.VISIBLE);
					setEntryText(text);
				}
			}
		}
	}

	/**
	 * Cancels the pending ripple start and the layout listener before detaching, then nulls the
	 * views so the next attach inflates a new bar. The area handler gets onPresenterDetach here,
	 * whereas releaseHandler calls onRelease.
	 */
	@Override
	public void release() {
		if (container != null) {
			container.removeCallbacks(mRunnable);
			container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			removeViewFromParent(container);
			container = null;
		}
		nightShadow = null;
		entryText = null;
		rippleView = null;
		mRunnable = null;
		barView = null;
		if (voiceAreaHandler != null) {
			voiceAreaHandler.onPresenterDetach();
			voiceAreaHandler = null;
		}
		if(accessDelegate != null){
			accessDelegate = null;
		}
	}

	/**
	 * Touches are ignored while the suggestion bar's more-view is showing. Otherwise an open panel
	 * is switched to keymap 40, the event goes to the area handler, and the container's pressed
	 * state follows down and up. It returns true in both cases, so the bar consumes every touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (Global.imeService.inputEventHandler.sugBarView == null
				|| Global.imeService.inputEventHandler.sugBarView.getSugMoreView() == null
				|| !Global.imeService.inputEventHandler.sugBarView.getSugMoreView().isShowing()){
			if (Global.imeService.inputStat.isPanelOpen()){
				(Global.imeService.softKeyboardView).switchToKeymap(40);
				(Global.imeService.softKeyboardView).update();
			}
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			if (voiceAreaHandler != null) {
				if (action == MotionEvent.ACTION_DOWN) {
					// Checked once per gesture: a handler that is already cancelled at ACTION_DOWN
					// receives none of the following moves or the up.
					if (voiceAreaHandler.isCancelled())
						touchConsumed = true;
					else
						touchConsumed = false;
				}
				if (!touchConsumed) {
					voiceAreaHandler.onTouch(action, x, y);
				}
			}
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					setViewPressedRecursive(container, true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					setViewPressedRecursive(container, false);
					break;
			}
		}
		return true;
	}

	/**
	 * Runs on every layout pass. The container-local rect starting at 0,0 is applied only on the
	 * first pass after attach, but the handler's enabled state is re-checked on each pass against
	 * hasEnoughHeight.
	 */
	@Override
	public void onGlobalLayout() {
		if (voiceAreaHandler != null) {
			if (mFirstLayout) {
				mFirstLayout = false;
				AbsVoiceHandler.Configuration conf = new AbsVoiceHandler.Configuration();
				conf.areaRect = new Rect(0, 0, container.getWidth(), container.getHeight());
				voiceAreaHandler.applyConfiguration(conf);
			}
			boolean enable = SearchSceneVoiceAreaDelegate.hasEnoughHeight();
			if (enable) {
				voiceAreaHandler.setEnabled(true);
			} else {
				voiceAreaHandler.setEnabled(false);
			}
		}
	}

	@Override
	public void releaseHandler() {
		if (voiceAreaHandler != null) {
			voiceAreaHandler.onRelease();
			voiceAreaHandler = null;
		}
	}

	/**
	 * Routes each registered event type to its handler. Null or other event types are ignored.
	 */
	@Override
	public void onEvent(IEvent e) {
		if (e != null) {
			if (e instanceof PanelChangeEvent) {
				onPanelChange((PanelChangeEvent) e);
			} else if (e instanceof VoiceRecognizeStateEvent) {
				onRecognizeStateChanged((VoiceRecognizeStateEvent) e);
			} else if (e instanceof LangChangeEvent) {
				onLangChanged((LangChangeEvent) e);
			}
		}
	}

	/**
	 * 控制入口点击状态
	 */
	private void onPanelChange(PanelChangeEvent e) {
		if (e.getLastType() == 19) {
			setBarEnabled(true);
		} else if (e.getCurrentType() == 19) {
			setBarEnabled(false);
		}
	}

	/**
	 * States 0, 5 and 6 enable the bar and states 1 to 4 disable it. Other states change nothing,
	 * and no state changes the bar while the entrance is 8.
	 */
	private void onRecognizeStateChanged(VoiceRecognizeStateEvent e) {
		if (barView != null) {
			boolean voiceFullScreen = VoicePanelEntranceManager.getEntrance() == 8;
			switch (e.getState()) {
				case 0:
				case 5:
				case 6:
					if (!voiceFullScreen) {
						setBarEnabled(true);
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					if (!voiceFullScreen) {
						setBarEnabled(false);
					}
					break;
			}
		}
	}

	/**
	 * 语言切换
	 */
	private void onLangChanged(LangChangeEvent e) {
		TranslateManager tm = TranslateManager.getInstance();
		if (VoiceUtils.isVoiceWhitelistMode() && !tm.isAvailable()) {
			setBarVisibility(View.GONE);
		}
	}

	/**
	 * Acts only in accessibility mode, where it consumes hover and sends the disabled-scene string
	 * on enter and exit through a delegate created on first use. Otherwise it returns false so
	 * hover is handled normally.
	 */
	@Override
	public boolean onHover(View view, MotionEvent motionEvent) {
		boolean hovered = false;
		// 无障碍模式
		if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
			hovered = true;
			if (accessDelegate == null)
				accessDelegate =  new VoiceBarAcsDelegate();
			final int action = motionEvent.getAction();
			String sceneDisable = Global.imeService.getString(R.string.voice_bar_accessibility_disable);
			switch (action){
				case MotionEvent.ACTION_HOVER_ENTER:
					accessDelegate.sendVoiceBarEvent(barView, sceneDisable, action);
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					accessDelegate.sendVoiceBarEvent(barView, sceneDisable, action);
					break;
				default:
					break;
			}
		}
		return hovered;
	}
}
