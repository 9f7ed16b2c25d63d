/*
 * Shows a fading banner for a recognized piece of text, described by a SymbolData, with a title,
 * text and icon chosen by the item's type, and turns taps on it into actions. startAnimationShow
 * stores the content, the data and, for phone numbers, whether a contact matches; the click
 * listener built in setupViews reads that shared state later. Taps on a phone number with no
 * matching contact open an option list, while other taps hide the banner and act directly. Hiding
 * always goes through the shared FloatWindowManager, either directly or once the fade-out ends.
 */
package com.baidu.input.ime.front.floatwindow;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.front.IQuickView;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;
import com.baidu.StatisticsManager2;

public class FloatBannerView extends RelativeLayout implements IQuickView {

	private Context mContext;
	private RelativeLayout rootLayout;
	private TextView contentTextView;
	private TextView titleTextView;
	private String content;
	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;
	private ImageView symbolImageView;
	private FloatWindowManager windowManager;
	private SymbolData symbolData;
	/**
	 * Set only for telephone items, from the contact lookup in startAnimationShow; the click
	 * listener reads it to choose between the option list and a direct intent.
	 */
	private boolean contactExists;
	
	public FloatBannerView(Context context) {
		this(context, null);
	}

	public FloatBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each constructor ends here: init fetches the shared manager, then setupViews inflates the
	 * layout and wires the listeners, so the views exist before startAnimationShow is called.
	 */
	public FloatBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		setupViews();
	}
	
	/**
	 * data must not be null, since it is read at once. For a phone number with a matching contact,
	 * the title becomes the send-to text and the full content string is shown; with no match, the
	 * raw number is shown under the call-or-save title.
	 */
	public final void startAnimationShow(String content, SymbolData data) {
		this.content = content;
		symbolData = data;
		String title;
		String symbolContent;
		if(SymbolData.SymbolType.TELPHONE == data.getType()) {
			String tel = data.getContent();
			String peopleName = FrontUtils.getContactName(mContext, tel);
			// Both a null name and an empty name count as no contact found.
			if(TextUtils.isEmpty(peopleName)) {
				contactExists = false;
				title = mContext.getString(R.string.front_shortcut_phone_or_save);
				symbolContent = data.getContent();
				//统计
				StatisticsManager2.getInstance().addCount(50040, 7);
			} else {
				contactExists = true;
				title = mContext.getString(R.string.front_noti_send_to);
				symbolContent = content;
				//统计
				StatisticsManager2.getInstance().addCount(50040, 8);
			}
		} else {
			title = mContext.getString(data.getTitleRes(mContext));
			symbolContent = data.getContent();
			//统计
			StatisticsManager2.getInstance().addCount(50040, data.getType().getId());
		}
		titleTextView.setText(title);
		contentTextView.setText(symbolContent);
		symbolImageView.setImageResource(data.getIconRes(mContext));

		//启动显示动画
		rootLayout.clearAnimation();
		// clearAnimation drops any running fade, so the 500 ms fade-in starts from full
		// transparency.
		rootLayout.startAnimation(showAnimation);
	}

	/**
	 * The banner is only removed when this fade ends, through the listener set in setupViews.
	 */
	public final void startAnimationHide() {
		rootLayout.clearAnimation();
		rootLayout.startAnimation(hideAnimation);
	}

	public void init() {
		windowManager = FloatWindowManager.getInstance(mContext);
	}

	/**
	 * 如果用户点击提醒的内容与剪切板的内容一致，则删除剪切板内的内容
	 * @param commitText
	 */
	private void clearClipboardIfMatches(String commitText){
		// The clip is cleared only on an exact match that is not empty; an empty clip never
		// matches.
		String stackLatestContent = ClipManager.getSmartClipContent();
		if (!TextUtils.isEmpty(stackLatestContent)
				&& TextUtils.equals(stackLatestContent, commitText)) {
			ClipManager.clearSmartClipTime();
		}
	}

	@Override
	public void onExit() {
	}

	public void onConfigureChaned(Configuration newConfig) {
	}

	public void setupViews() {
		inflate(mContext, R.layout.front_noti_banner, this);
		// view
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		contentTextView = (ImeTextView) findViewById(R.id.content);
		titleTextView = (ImeTextView) findViewById(R.id.title);
		symbolImageView = (ImageView) findViewById(R.id.btn_symbol);
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the first startAnimationShow do nothing.
				if(symbolData == null) {
					return;
				}
				if(SymbolData.SymbolType.TELPHONE == symbolData.getType()) {
					//联系人不存在时弹出操作列表
					if(!contactExists) {
						// With no shortcut options, no dialog appears and the banner stays up,
						// though the tap is still counted.
						if(symbolData.getShortcutOpts() != null && symbolData.getShortcutOpts().length != 0) {
							final int len = symbolData.getShortcutOpts().length;
							String[] items = new String[len];
							for (int i = 0; i < len; i++) {
								items[i] = mContext.getString(symbolData.getShortcutOpts()[i].getTitleRes(mContext));
							}
							DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Actions run only for an index inside the option array; the
									// dialog is dismissed either way.
									if (which < len) {
										reportClipboardBannerSource();
										symbolData.getShortcutOpts()[which].performAction(mContext, symbolData);
									}
									dialog.dismiss();
								}
							};
							showAlertDialog(mContext, items, onClickListener);
						}
						//统计数据
						StatisticsManager2.getInstance().addCount(50041, 7);
					} else {
						// The banner is hidden before the target is started with the full content
						// string, not just the number.
						windowManager.hideBanner();
						IntentManager.startTarget(mContext, (byte)57, content);
						//统计数据
						StatisticsManager2.getInstance().addCount(50041, 8);
					}
				} else {
					windowManager.hideBanner();
					reportClipboardBannerSource();
					symbolData.performAction(mContext, symbolData);
					//统计数据
					StatisticsManager2.getInstance().addCount(50041, symbolData.getType().getId());
				}
				// Every tap path that gets this far removes pending message 7 from the manager's
				// handler, then clears a matching clip.
				windowManager.getHandler().removeMessages(7);
				clearClipboardIfMatches(content);
			}
		};
		symbolImageView.setOnClickListener(onClickListener);
		rootLayout.setOnClickListener(onClickListener);
		findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				windowManager.hideBanner();
			}
		});
		// Fade-in and fade-out both take 500 ms.
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(500);

		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(500);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				windowManager.hideBanner();
			}
		});
		// Called with null while the hook's body is empty.
		onConfigureChaned(null);
	}

	//上报剪贴板横幅的CSrc来源
	private void reportClipboardBannerSource() {
		CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CLIPBOARD_BANNER, CSrc.InputType.AUTO));
	}

	@Override
	public void handleIntent(Intent intent) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected AlertDialog showAlertDialog(final Context context,
			CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
		// This builder constructor with a theme needs API 11, which is why the method carries
		// TargetApi.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setItems(items, onClickListener);
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();

		Window window = dialog.getWindow(); // 得到对话框窗口
		WindowManager.LayoutParams wl = window.getAttributes();
		// The dialog is tied to this banner's window token as an attached dialog, so it belongs to
		// the banner's window.
		wl.token = this.getWindowToken();
		wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(wl);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Show and hide are reported in pairs to the input service's alert handler.
				Global.imeService.inputEventHandler.mAlertHandler.onAlertShow();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Dismissing the list, by picking an item or cancelling, also hides the banner.
				windowManager.hideBanner();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Global.imeService.inputEventHandler.mAlertHandler.onAlertHide();
			}
		});
		dialog.setCancelable(true);
		// The dialog is shown only while the banner is visible; otherwise it is returned unshown.
		if(windowManager.isBannerShown()) {
			AcgfontUtils.showDialog(dialog);
		}
		return dialog;
	}

}
