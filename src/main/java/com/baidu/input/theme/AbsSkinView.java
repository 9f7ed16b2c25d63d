/*
 * A RelativeLayout base for theme lists that shows a theme's detail dialog, downloads the theme,
 * installs it and then opens a try-out activity. showDetail puts a SkinDetailPopupView inside a
 * SkinDetailDialog, and that view calls back through the controller methods (startDownload,
 * applyTheme, customizeTheme, onAction). startDownload leads to applySkin; a finished new download
 * is imported and passed to applyTheme, which calls installLocal. Network and share results reach
 * the UI through handler messages: what 6 carries a parsed ThemeInfo and what 3 carries a share
 * result. The static skinInstalling flag is shared by every instance and blocks new detail dialogs
 * while an install runs, and the resumed flag gates activity launches.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.ResponseBody;
import com.baidu.input.ImeAbsActivity;
import com.baidu.input.ImeCustomSkinActivity;
import com.baidu.input.ImeSkinTryActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.theme.diy.DiyUtils;
import com.baidu.ThemeStatLogger;
import com.baidu.StatsReporter;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the adapter T; its enabled flag decides whether list items animate, and this
 * class turns it on and off around dialogs, lifecycle events and scrolling.
 */
public abstract class AbsSkinView<T extends AbsSkinAdapter> extends RelativeLayout
		implements DialogInterface.OnDismissListener, AbsStoreShareUtils.OnShareListener,
		INetListener, SkinDetailPopupView.ISkinDetailController {

	public int skinType;
	public boolean preventFinishOnHome = false;
	public Context mContext;
	public String contentUrl;
	public LoadingView netErrorView;
	public SkinDetailPopupView skinDetailView;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view, so toUI and
	 * onShareComplete can post here and have the work run on that thread.
	 */
	public Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			// what 6 comes from parseSkinResponse; a null ThemeInfo is ignored.
			if (6 == msg.what) {
				if (msg.obj != null) {
					showDetail((ThemeInfo) msg.obj);
				}
			} else if (3 == msg.what) {
				// what 3 carries the share states from onShareComplete. The progress dialog is
				// closed first on every path. A null or empty array shows infoNames[40], a first
				// element other than "success" shows infoNames[73], and a success adds to a
				// counter only when Global.option exists.
				String[] obj = (String[]) msg.obj;
				dismissProgress();
				if (obj == null || obj.length == 0) {
					ToastUtil.showText(getContext(), StrGroup.infoNames[40], Toast.LENGTH_SHORT);
					return;
				} else if (!obj[0].equals("success")) {
					ToastUtil.showText(getContext(), StrGroup.infoNames[73], Toast.LENGTH_SHORT);
					return;
				} else if (Global.option != null) {
					Global.option.addCount((short) 672);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Set to null in clean(), so onAction and onDismiss check for null before use.
	 */
	private SkinShareUtils shareUtils;
	protected T skinAdapter;
	/**
	 * True between onResume/onShown and onPause/onHidden; isActivityShowing requires it before the
	 * try-out activity is launched.
	 */
	protected boolean resumed = false;
	protected ThemeArranger themeArranger;
	/**
	 * Set after a download starts, passed to the try-out activity, and cleared after a successful
	 * install.
	 */
	protected boolean fromNet = false;
	/**
	 * canShowDetail returns false unless this view is attached to a window.
	 */
	protected boolean attachedToWindow;

	private SkinInfoParser skinInfoParser = null;

	private ProgressDialog progressDialog;
	/**
	 * Handle for the running download; onPause and clean cancel it through cancelDownload.
	 */
	private SkinDownloadWrapper skinDownloader = null;

	/**
	 * Static, so it is shared by all instances. installLocal sets it before installing and clears
	 * it on every finish path; clean() also resets it.
	 */
	public static boolean skinInstalling = false;
	/**
	 * Filled from preferences, with R.string.label_def as the default, after a theme of type 3 or
	 * 4 is installed.
	 */
	public String skinLabel;
	public String skinAuthor;

	/**
	 * mContext must be an Activity; the cast below throws otherwise. init() runs last, so the
	 * fields above are ready. Subclass field initializers have not run yet at that point.
	 */
	public AbsSkinView(Context context, int skinType, String contentUrl) {
		super(context);
		this.mContext = context;
		this.skinType = skinType;
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) this.mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		this.contentUrl = contentUrl;
		shareUtils = new SkinShareUtils();
		themeArranger = ThemeArranger.getInstance();
		skinInfoParser = new SkinInfoParser();
		init();
	}

	/**
	 * Called once from the constructor.
	 */
	protected abstract void init();

	/**
	 * Checked after an update download to decide whether the updated theme is applied again.
	 */
	protected abstract boolean isSkinActive();

	/**
	 * Called after a successful install and after a failed install deletes its theme.
	 */
	public abstract void refreshAdapter();

	public String getLabel() {
		return null;
	}

	public void setContentUrl(String url) {
		this.contentUrl = url;
	}

	public LoadingView getNetErrorView() {
		return netErrorView;
	}

	/**
	 * Restores an open detail by fetching it again. Missing ints read as 0 and a missing token
	 * reads as null, so in that case the id is used as the key.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int skinId = savedInstanceState.getInt("skin_id");
			int skinType = savedInstanceState.getInt("skin_type");
			String token = savedInstanceState.getString("skin_token");
			fetchSkinDetail(skinType, skinId, token);
		}
	}

	/**
	 * Resets a showing detail view and turns on item animations again after 200 ms.
	 */
	public void onResume() {
		resumed = true;
		if (skinDetailView != null && skinDetailView.isShowing()) {
			skinDetailView.reset();
		}
		startAnimation();
	}

	/**
	 * Leaving the screen cancels any running download and pauses the detail view.
	 */
	public void onPause() {
		resumed = false;
		cancelDownload(false);
		if (skinDetailView != null && skinDetailView.isShowing()) {
			skinDetailView.pause();
		}
		stopAnimation();
	}

	/**
	 * Unlike onResume, this does not touch the detail view.
	 */
	public void onShown() {
		resumed = true;
		startAnimation();
	}

	public void onHidden() {
		resumed = false;
		stopAnimation();
	}

	public void release() {
		dismissDetail();
		dismissProgress();
	}

	/**
	 * A PopupWindow container that shows the detail centered over this view.
	 */
	class SkinDetailContainer extends PopupWindow implements
			SkinDetailPopupView.ISkinDetailContainer {
		@Override
		public void onDetailShow() {
			showAtLocation(AbsSkinView.this, Gravity.CENTER, 0, 0);
		}

		@Override
		public boolean isDetailShowing() {
			return super.isShowing();
		}

		@Override
		public void onDetailDismiss() {
			dismiss();
		}
	}

	/**
	 * The container that showDetail uses. List animations stop while it is shown and start again
	 * when it is dismissed.
	 */
	class SkinDetailDialog extends Dialog implements SkinDetailPopupView.ISkinDetailContainer {
		public SkinDetailDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A full-size window lets the transparent-styled detail view cover the screen.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		@Override
		public void onDetailShow() {
			show();
			stopAnimation();
		}

		@Override
		public boolean isDetailShowing() {
			return super.isShowing();
		}

		@Override
		public void onDetailDismiss() {
			dismiss();
			startAnimation();
		}
	}

	/**
	 * The adapter is notified only when the state changes, which avoids rebinding rows that are
	 * already disabled.
	 */
	protected void stopAnimation() {
		if (skinAdapter != null && skinAdapter.isEnabled()) {
			skinAdapter.setEnabled(false);
			skinAdapter.notifyDataSetChanged();
		}
	}

	protected void startAnimation() {
		// The state is checked again when the delayed run fires, so the adapter is notified only
		// if it is still disabled at that moment.
		new Handler()
				.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								if (skinAdapter != null
										&& !skinAdapter.isEnabled()) {
									skinAdapter.setEnabled(true);
									skinAdapter.notifyDataSetChanged();
								}
							}
						}, 200L);
	}

	/**
	 * Returns false when canShowDetail refuses or item is null. Any previous detail is closed
	 * first, so only one can be open at a time.
	 */
	public boolean showDetail(ThemeInfo item) {
		if (!canShowDetail() || item == null) {
			return false;
		}
		dismissDetail();
		skinDetailView = new SkinDetailPopupView(mContext);
		SkinDetailDialog detailContainer = new SkinDetailDialog(mContext,
				R.style.Transparent);
		detailContainer.setContentView(skinDetailView);
		skinDetailView.show(item, this, detailContainer, skinType);
		if (item != null && item.token != null) {
			StatisticsManager2.getInstance().recordEvent(50012, item.token);
		}
		return true;
	}

	/**
	 * The reference is always cleared. Returns true only when a showing detail was closed, which
	 * lets onKeyDown consume the back key.
	 */
	public boolean dismissDetail() {
		boolean dismissed = false;
		if (skinDetailView != null && skinDetailView.isShowing()) {
			skinDetailView.dismiss();
			skinDetailView = null;
			dismissed = true;
		} else {
			skinDetailView = null;
		}
		return dismissed;
	}

	public AbsSkinView(Context context, int skinType) {
		this(context, skinType, null);
	}

	/**
	 * Created once, centered, and added as a child; later calls do nothing.
	 */
	public void initNetErrorView() {
		if (netErrorView == null) {
			netErrorView = new LoadingView(mContext, (byte) 0);
			LayoutParams rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			netErrorView.setLayoutParams(rl);
			addView(netErrorView, rl);
		}
	}

	/**
	 * Runs only while this view is resumed and its activity is showing, so an install that
	 * finishes in the background opens nothing.
	 */
	private void launchSkinTry() {
		if (isActivityShowing(mContext)) {
			Intent intent = new Intent();
			intent.putExtra("fromNet", fromNet);
			intent.setClass(mContext, ImeSkinTryActivity.class);
			intent.putExtra("key_uid", 48424);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Needs resumed, a context that is an ImeAbsActivity, and that activity reporting isShowing.
	 */
	protected final boolean isActivityShowing(Context context) {
		if (!resumed || context == null
				|| !(context instanceof ImeAbsActivity)) {
			return false;
		}
		ImeAbsActivity activity = (ImeAbsActivity) context;
		if (activity == null || !activity.isShowing()) {
			return false;
		}
		return true;
	}

	/**
	 * Gives 2 columns in portrait and 3 in landscape.
	 */
	protected int getColumnNum() {
		return (Global.isPortrait ? 0 : 1) + 2;
	}

	/**
	 * Refuses while any instance is installing, while a detail is showing, while a try-out
	 * activity instance exists, or while the activity is finishing. Otherwise the result depends
	 * on attachment.
	 */
	protected boolean canShowDetail() {
		if (skinInstalling) {
			return false;
		}
		if (skinDetailView != null && skinDetailView.isShowing()) {
			return false;
		}
		if (ImeSkinTryActivity.getInstance() != null) {
			return false;
		}
		if (mContext instanceof Activity
				&& ((Activity) mContext).isFinishing()) {
			return false;
		}
		return attachedToWindow;
	}

	/**
	 * The dialog can be cancelled and uses this as its dismiss listener, so cancelling it calls
	 * onDismiss and cancels the share.
	 */
	@Override
	public void onShareStart() {
		if (!((Activity) mContext).isFinishing()) {
			showProgress((byte) 72, true, this);
		}
	}

	@Override
	public void onShareComplete(String[] states) {
		handler.obtainMessage(3, 0, 0, states).sendToTarget();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (shareUtils != null) {
			shareUtils.cancel();
		}
	}

	/**
	 * Only command 93 is handled, which fetchSkinDetail sends; any other id or empty params is
	 * ignored.
	 */
	@Override
	public void toUI(int commandId, String[] params) {
		if (93 == commandId) {
			if (params == null || params.length == 0)
				return;
			String json = params[0];
			parseSkinResponse(json);
		}
	}

	/**
	 * optString returns an empty string rather than null for a missing key, so in practice only
	 * the "data" object is required. Malformed JSON is swallowed and returns false.
	 */
	private boolean parseSkinResponse(String response) {
		boolean success = false;
		try {
			JSONObject resObj = new JSONObject(response);
			String domain = resObj.optString("domain");
			String imgpre = resObj.optString("imgpre");
			JSONObject dataObj = resObj.optJSONObject("data");
			if (dataObj != null && domain != null && imgpre != null) {
				ThemeInfo item = parseTheme(dataObj, domain, imgpre,
						0);
				handler.obtainMessage(6, item).sendToTarget();
				success = true;
			}
		} catch (JSONException e) {
		}
		return success;
	}

	private ThemeInfo parseTheme(JSONObject json, String domain,
								 String imgpre, int state) {
		return skinInfoParser.parseThemeInfo(json, domain, imgpre, state);
	}

	/**
	 * The lookup key is a prefix plus the token, or the id when the token is empty. For example,
	 * type 1 with id 12 and no token gives "t12", and type 2 with token "ab" gives "sab".
	 */
	private void fetchSkinDetail(int themeType, int id, String token) {
		StringBuilder builder = new StringBuilder();
		switch (themeType) {
			case 1:
				builder.append("t");
				break;
			default:
				builder.append("s");
				break;
		}
		builder.append(TextUtils.isEmpty(token) ? String.valueOf(id) : token);

		APIWrapper.fetchByNo(builder.toString())
				.subscribeOn(RxUtils.getExecutor())
				.subscribe(new Callback<ResponseBody>() {
					@Override
					public void onFail(int error, String msg) {
						// "false" is not a JSON object, so parseSkinResponse fails and no detail
						// is shown.
						toUI(93, new String[] { "false", String.valueOf(error) });
					}

					@Override
					public void onSuc(ResponseBody response) {
						try {
							toUI(93,
									new String[] { response.string() });
						} catch (IOException e) {
						}
					}
				});
	}

	/**
	 * A null theme only closes the detail. fromNet is set after the download has been started.
	 */
	@Override
	public void startDownload(ThemeInfo theme) {
		ThemeInstallRunner.setEnabled(true);
		if (theme == null) {
			dismissDetail();
		} else {
			applySkin(theme);
			fromNet = true;
		}
	}

	/**
	 * onProgress updates the detail only while it is showing, and casts the response to
	 * DownloadResponse.
	 */
	private void applySkin(ThemeInfo theme) {
		SkinThemeApplyHelper.DownloadRequest request = new SkinThemeApplyHelper.DownloadRequest(theme, true, false);
		skinDownloader = SkinThemeApplyHelper.startDownload(request,
				new SkinThemeApplyHelper.ApplyListener() {
					@Override
					public void onProgress(SkinThemeApplyHelper.Response response) {
						if (skinDetailView != null
								&& skinDetailView.isShowing()) {
                            skinDetailView.update(((SkinThemeApplyHelper.DownloadResponse) response).mProgress);
						}
					}

					@Override
					public void onStart(SkinThemeApplyHelper.Response response) {
					}

					@Override
					public void onFinish(SkinThemeApplyHelper.Response response) {
						ThemeStatLogger
								.logDownloadResult((SkinThemeApplyHelper.DownloadResponse) response);
						// Code 0 succeeded. Code 1 reports a removed SD card, 2 and 7 show
						// infoNames[40], 3 and 4 report a network error, and 5 deletes the theme
						// before the toast. Other codes do nothing.
						switch (response.mErrorCode) {
						case 0:
							ThemeInfo theme = response.themeInfo;
							if (theme == null) {
								dismissDetail();
								break;
							}
							// State 4 marks an update. An update is applied again only when it is
							// the current theme or isSkinActive says so. It is then marked state 3
							// both here and on the local copy, found by token plus an extension:
							// exts[1] for themeType 4, exts[11] for any other type.
							boolean isUpdate = (theme.state == 4);
							ThemeInfo cur = ThemeArranger.getInstance()
									.getCurrentTheme();
							boolean isCurrent = (theme.token != null && cur != null) ? theme.token
									.equals(cur.token) : false;
							if (isUpdate) {
								ToastUtil.showTextRes(mContext,
										R.string.skin_update_finish,
										Toast.LENGTH_SHORT);
								if (isCurrent || isSkinActive()) {
									applyTheme(theme);
								}
								theme.state = 3;
								ThemeInfo localTheme = themeArranger
										.getThemeByName(theme.token
												+ (theme.themeType == 4 ? SkinPathUtil.exts[1]
														: SkinPathUtil.exts[11]));
								if (localTheme != null) {
									localTheme.state = 3;
								}
								skinAdapter.notifyDataSetChanged();
								if (!isCurrent && !isSkinActive())
									;
							} else {
								// A new theme is imported before it is installed. Notifications
								// are then reloaded and those for this token are removed: types 18
								// and 52 for themeType 4, types 19 and 52 for themeType 2, and
								// none for any other type.
								themeArranger.importTheme(theme);
								applyTheme(theme);
								NotificationArranger.getInstance().load();
								if (theme.themeType == 4) {
									NotificationArranger.getInstance()
											.removeByType(
													18,
													0, theme.token);
									NotificationArranger
											.getInstance()
											.removeByType(
													52,
													0, theme.token);
								} else if (theme.themeType == 2) {
									NotificationArranger.getInstance()
											.removeByType(
													19,
													0, theme.token);
									NotificationArranger
											.getInstance()
											.removeByType(
													52,
													0, theme.token);
								}
							}
							break;
						case 1:
							ToastUtil.showTextRes(getContext(),
									R.string.sdcard_removed, Toast.LENGTH_SHORT);
							break;
						case 2: {
							ToastUtil.showText(getContext(),
									StrGroup.infoNames[40], Toast.LENGTH_SHORT);
							break;
						}
						case 3:
							ToastUtil.showText(mContext,
									mContext.getString(R.string.net_error),
									Toast.LENGTH_SHORT);
							break;
						case 4:
							ToastUtil.showText(mContext,
									mContext.getString(R.string.net_error),
									Toast.LENGTH_SHORT);
							break;
						case 5:
							themeArranger.deleteTheme(response.themeInfo, true);
							ToastUtil.showText(getContext(),
									StrGroup.infoNames[40], Toast.LENGTH_SHORT);
							break;
						case 7: {
							ToastUtil.showText(getContext(),
									StrGroup.infoNames[40], Toast.LENGTH_SHORT);
							break;
						}
						default:
							break;
						}
					}
				});
	}

	/**
	 * The tip argument is not read; the handle is cleared either way.
	 */
	@Override
	public void cancelDownload(boolean tip) {
		if (skinDownloader != null)
			skinDownloader.cancel(true);
		skinDownloader = null;
	}

	/**
	 * Null themes are ignored; otherwise the install goes through installLocal.
	 */
	@Override
	public final void applyTheme(ThemeInfo theme) {
		if (theme != null) {
			installLocal(theme);
		}
	}

	/**
	 * This view is passed as the listener, so the share reports back through onShareStart and
	 * onShareComplete.
	 */
	@Override
	public void onAction(ThemeInfo item, byte operation) {
		if (shareUtils != null) {
			shareUtils.share(mContext, this, item, operation);
		}
	}

	/**
	 * When DiyUtils.isHeterTypeSkin is true, the user must confirm first. Both branches start the
	 * same activity for result with request code 15, and the theme path is added only when the
	 * theme is non-null.
	 */
	@Override
	public void customizeTheme(final ThemeInfo theme) {
		if (DiyUtils.isHeterTypeSkin()) {
			DiyUtils.showConfirmDialog(getContext(),
					new DiyUtils.IConfirmListener() {
						@Override
						public void onConfirm() {
							Intent intent = new Intent();
							intent.setClass(mContext,
									ImeCustomSkinActivity.class);
							intent.putExtra("key", 48424);
							intent.putExtra(
									"custom_skin_type",
									1);
							if (themeArranger != null && theme != null) {
								intent.putExtra(
										"custom_skin_path",
										theme.path);
							}
							((Activity) mContext).startActivityForResult(
									intent, 15);
						}

						@Override
						public void cancel() {
						}
					});
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, ImeCustomSkinActivity.class);
			intent.putExtra("key", 48424);
			intent.putExtra("custom_skin_type",
					1);
			if (themeArranger != null && theme != null) {
				intent.putExtra("custom_skin_path",
						theme.path);
			}
			((Activity) mContext).startActivityForResult(intent, 15);
		}
	}

	/**
	 * Returns false by default; subclasses may override it.
	 */
	@Override
	public boolean isInstalled(ThemeInfo theme) {
		return false;
	}

	/**
	 * Sets the shared flag and puts the detail button in state 5 before starting. On success,
	 * onFinish does its own cleanup and returns. Codes 1 and 6 and any other code fall through to
	 * the shared tail, which resets the button, closes the detail and clears the flag.
	 */
	private final void installLocal(ThemeInfo theme) {
		skinInstalling = true;
		if (skinDetailView != null) {
			skinDetailView.setButtonState(5);
		}
		SkinThemeApplyHelper.InstallRequest request = new SkinThemeApplyHelper.InstallRequest(theme);
		SkinThemeApplyHelper.applyInstall(request,
				new SkinThemeApplyHelper.ApplyListener() {
					@Override
					public void onStart(SkinThemeApplyHelper.Response response) {
					}

					@Override
					public void onProgress(SkinThemeApplyHelper.Response response) {
					}

					@Override
					public void onFinish(SkinThemeApplyHelper.Response response) {
						switch (response.mErrorCode) {
						case 0:
							ThemeInfo theme = response.themeInfo;
							if (theme == null) {
								break;
							}
							// For theme types 3 and 4, a stats string is built as token-file
							// contents, "|", the current millis, "|", clientInfo. A missing token
							// file leaves the first part empty, giving "|<millis>|<clientInfo>".
							if (theme.themeType == 4
									|| theme.themeType == 3) {
								IPreference preference = PreferenceManager.defaultPreference;
								skinLabel = preference
										.getString(
												PreferenceKeys.getInstance()
														.getValue(
																PreferenceKeys.PREF_KEY_SKT1),
												getContext()
														.getString(
																R.string.label_def));
								skinAuthor = preference
										.getString(
												PreferenceKeys.getInstance()
														.getValue(
																PreferenceKeys.PREF_KEY_SKT1_NAME),
												getContext()
														.getString(
																R.string.label_def));
								StringBuilder sb = new StringBuilder();
								byte[] buf = FileSys.readFile(
										FilesManager.getInstance().getFilePath("skin.token"),
										false);
								if (buf != null) {
									sb.append(new String(buf));
								} else {
									sb.append("");
								}
								sb.append("|").append(System.currentTimeMillis());
								sb.append("|").append(Global.clientInfo);
								Stats.get(StatsReporter.class).recordString((byte) 24, (byte) 16, sb.toString());
							}
							// Label data is recorded only for template type 1.
							if (theme.templateType == 1) {
								LabelRecorder.getInstance()
										.record(5,
												theme.labelSource,
												theme.labelName,
												theme.labelId,
												theme.token);
							}
							if (skinDetailView != null) {
								skinDetailView
										.setButtonState(0);
								skinDetailView.dismiss();
							}
							// The detail is closed before the try-out activity opens. The list is
							// then refreshed, and both flags are cleared last.
							launchSkinTry();
							refreshAdapter();
							fromNet = false;
							skinInstalling = false;
							return;
						case 1:
							ToastUtil.showTextRes(getContext(),
									R.string.sdcard_removed, Toast.LENGTH_SHORT);
							break;
						case 6:
							ToastUtil.showText(mContext, mContext
									.getString(R.string.skin_install_failed),
									Toast.LENGTH_SHORT);
							themeArranger.deleteTheme(response.themeInfo, true);
							refreshAdapter();
							break;
						}
						if (skinDetailView != null) {
							skinDetailView
									.setButtonState(0);
							skinDetailView.dismiss();
						}
						skinInstalling = false;
					}
				});
	}

	/**
	 * A dialog is created only when none is showing. The context must be a showing ImeAbsActivity
	 * with an active window; otherwise the field is cleared and nothing appears. Exceptions are
	 * swallowed.
	 */
	public final void showProgress(byte strIdx, boolean cancel,
			DialogInterface.OnDismissListener listener) {
		try {
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (mContext == null
						|| !(mContext instanceof ImeAbsActivity))
					return;
				ImeAbsActivity activity = (ImeAbsActivity) mContext;
				if (activity == null || !activity.isShowing()) {
					progressDialog = null;
					return;
				}
				Window window = activity.getWindow();
				if (window == null || !window.isActive()) {
					progressDialog = null;
					return;
				}
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setTitle(StrGroup.infoNames[42]);
				progressDialog.setMessage(StrGroup.getInfoWithWaiting(strIdx));
				progressDialog.setCancelable(cancel);
				progressDialog.setOnDismissListener(listener);
				AcgfontUtils.showDialog(progressDialog);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The field is cleared only when the dialog was showing. Exceptions are swallowed.
	 */
	public void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dismissDetail()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Also resets the static install flag, which every instance reads. shareUtils becomes null, so
	 * later share calls are skipped.
	 */
	protected void clean() {
		cancelDownload(false);
		if (shareUtils != null) {
			shareUtils.cancel();
			shareUtils = null;
		}
		dismissProgress();
		skinDownloader = null;
		skinLabel = null;
		skinAuthor = null;
		skinInstalling = false;
		preventFinishOnHome = false;
		contentUrl = null;
		netErrorView = null;
	}

	protected final ArrayList<ThemeInfo> parseThemeList(JSONArray arr,
														String domain, String imgpre, int state) {
		return skinInfoParser.parseThemeList(arr, domain, imgpre, state);
	}

	/**
	 * Ads (template type 2) are not counted, and a null list gives 0. Types 0, 2, 1 give 2.
	 */
	protected final int countVisible(ArrayList<ThemeInfo> themes) {
		int visibleNum = 0;
		if (themes != null) {
			for (ThemeInfo item : themes) {
				if (item.templateType != 2) {
					visibleNum++;
				}
			}
		}
		return visibleNum;
	}

	/**
	 * True only while the loading view exists, is visible, is in state 0 and has not failed.
	 */
	public boolean isLoadingVisible() {
		return (netErrorView != null
				&& netErrorView.getState() == 0
				&& netErrorView.getVisibility() == View.VISIBLE && !netErrorView
				.isLoadingFailed());
	}

	/**
	 * Returns null unless isLoadingVisible is true.
	 */
	public AdInfo getLoadingAdInfo() {
		return isLoadingVisible() ? netErrorView.getAdInfo() : null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
	}

	/**
	 * Idle enables the adapter and restarts row animations, and a touch scroll disables it and
	 * clears them. A fling only disables the adapter, leaving animations already running.
	 * skinAdapter must be set before any scroll event.
	 */
	protected void setScrollListener(AbsListView absListView){
		absListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(
							AbsListView view, int scrollState) {
						switch (scrollState) {
							case SCROLL_STATE_IDLE:
								skinAdapter.setEnabled(true);
								updateItemAnimations(view, true);
								break;
							case SCROLL_STATE_TOUCH_SCROLL:
								skinAdapter.setEnabled(false);
								updateItemAnimations(view, false);
								break;
							case SCROLL_STATE_FLING:
								skinAdapter.setEnabled(false);
								break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
										 int firstVisibleItem,
										 int visibleItemCount,
										 int totalItemCount) {
					}
				});

	}

	/**
	 * Only visible rows whose tag is a ViewHolder with bit 0x1 set are changed. For example,
	 * abilityFlags 3 qualifies and 2 does not. A tag of another type is skipped through the caught
	 * cast, and animations start only when checkEnabled allows it.
	 */
	private void updateItemAnimations(AbsListView view, boolean startAnimation) {
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			Object tag = view.getChildAt(i).getTag();
			AbsSkinAdapter.ViewHolder holder = null;
			try {
				holder = (AbsSkinAdapter.ViewHolder) tag;
			} catch (ClassCastException e) {
			}
			if (holder != null
					&& (holder.abilityFlags & 0x1) == 0x1) {
				if (startAnimation && skinAdapter.checkEnabled()) {
					holder.previewImage.startAnimation(holder.animationSet);
				} else {
					holder.previewImage.clearAnimation();
				}
			}
		}
	}
}
