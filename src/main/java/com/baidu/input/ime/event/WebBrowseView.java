/*
 * Embeds a JavaScript-bridge web view in a LinearLayout. In app mode it adds a bottom navigation
 * bar, and it inflates a share bar, a tool bar and a long-press context menu only when first
 * needed. Web-view client callbacks post messages to a Handler that uses this view as its
 * callback; those messages drive the progress bar and the deferred URL load. JavaScript handlers
 * registered on the bridge call anonymous callbacks built in initListeners, and most of those
 * forward to a plugin service that the constructor binds and onDestroy releases. The host forwards
 * onResume, onPause and onDestroy, and routes the back key through handleBackPress.
 */
package com.baidu.input.ime.event;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.IPluginInterface;
import com.baidu.browser.sailor.BdSailorWebChromeClient;
import com.baidu.browser.sailor.BdSailorWebChromeClientExt;
import com.baidu.browser.sailor.BdSailorWebSettings;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.BdSailorWebViewClient;
import com.baidu.browser.sailor.ISailorDownloadListener;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ad.AdDownloadHandler;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.Scheme;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.DefaultHandler;
import com.baidu.input.jsbridge.JSBridgeWebView;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.layout.widget.BaseWebView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.search.BaseBrowseShareHandler.BrowseShareContent;
import com.baidu.plugin.PluginInterfaceService;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.SslErrorHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowseView extends LinearLayout implements Handler.Callback {
    /**
     * Message codes handled in handleMessage: MSG_LOAD_URL carries the URL in obj, and
     * MSG_SET_PROGRESS carries the percentage in arg1.
     */
    private static final int MSG_LOAD_URL = 0;
    private static final int MSG_START_LOADING = 1;
    private static final int MSG_SET_PROGRESS = 2;
    private static final int MSG_STOP_LOADING = 3;

    /**
     * Only VIEW_MODE_APP inflates the bottom navigation stub; any other value, including the -1
     * passed by the one-argument constructor, hides it.
     */
    private static final int VIEW_MODE_APP = 0;
    private static final int VIEW_MODE_WEB = 1;

    /**
     * Serves both as the local broadcast action and as the key of the int extra read by the
     * receiver.
     */
    private static final String VOICE_STATUS = "voice_status";

	// 分享平台ID
	private static final int PLATFORM_WECHAT_SESSION = 1;
	/**
	 * Platform ids sent to onSharePage and to the page's share callback; shareClickListener maps
	 * view ids 0 to 4 onto these and every other id, including -1, onto PLATFORM_COPY.
	 */
	private static final int PLATFORM_WECHAT_MOMENT = 2;
	private static final int PLATFORM_QQ = 3;
	private static final int PLATFORM_WEIBO = 4;
	private static final int PLATFORM_DOUBANZONG = 5;
	private static final int PLATFORM_COPY = 6;

	/**
	 * Menu ids stored in ContextMenuObject.mId and dispatched by contextMenuClickListener.
	 */
	private static final int CONTEXT_MENU_OPEN = 1;
	private static final int CONTEXT_MENU_COPY = 2;
	private static final int CONTEXT_MENU_SAVE = 4;
	private static final int CONTEXT_MENU_OPEN_PICTURE = 5;

	private Context context;
	private View rootView;

	/**
	 * WebView相关
	 */
	private JSBridgeWebView webView;

	private RelativeLayout contentLayout;
	private TextView noNetView;

	/**
	 * WebView下方工具栏
	 */
	private int viewMode;
	/**
	 * The icons stay null unless app mode inflated the bottom bar, which is why the page-state
	 * runnables null-check them.
	 */
	private ProgressBar progressBar;
	private ImageView backIcon;
	private ImageView forwardIcon;
	private ImageView refreshIcon;
	/**
	 * Both stay null until showContextMenu inflates their stub for the first time.
	 */
	private RelativeLayout contextMenu;
	private LinearLayout contextMenuContainer;
	/**
	 * Stays null until ensureShareBar inflates its stub.
	 */
	private RelativeLayout shareBar;

	/**
	 * Stays null until ensureToolBar inflates its stub.
	 */
	private RelativeLayout toolBar;

	/**
	 * 状态保存
	 */
	private boolean pageLoading;
	/**
	 * onReceivedError sets this and onPageStarted clears it, so onPageFinished leaves the error
	 * text visible after a failed load.
	 */
	private boolean loadError;
	/**
	 * The Shown flags mirror visibility so the hide methods can report whether they closed
	 * anything. The Inflated flags guard the one-time ViewStub inflation, because a stub cannot be
	 * inflated twice.
	 */
	private boolean toolBarShown;
	private boolean shareBarShown;
	private boolean contextMenuShown;
	private boolean shareBarInflated;
	private boolean toolBarInflated;
	private boolean contextMenuInflated;

	/**
	 * Created last in initWebView and set to null in onDestroy; every sender checks for null, so
	 * web callbacks that arrive after destruction send nothing.
	 */
	private Handler mHandler;

	/**
	 * RegisterNotificationHandler fills these when the page asks for lifecycle notifications;
	 * onResume and onPause call them.
	 */
	private List<CallBackFunction> resumeCallbacks;
	private List<CallBackFunction> pauseCallbacks;

	/**
	 * These lists are shared with SharePreHandler, which stores the page's share callback and its
	 * result strings. shareClickListener answers the page only when there are exactly two results
	 * and one callback.
	 */
	private List<CallBackFunction> shareCallbacks;
	private List<String> shareResults;
	private SharePreHandler.IShareCallback shareCallback;
	/**
	 * Per-platform share content. shareCallback or parseShareContents sets it, and hideShareBar
	 * clears it; when it is null, a share click asks the page for data through getShareData.
	 */
	private List<BrowseShareContent> shareContents;

	/**
	 * True when createShareViews produced no target views; share clicks then skip the bar and
	 * share at once with the default platform.
	 */
	private boolean noShareTargets;

	/**
	 * Parses the strings the page passes to prompt(); initWebView builds a default OperatingParser
	 * when none is supplied.
	 */
	private IOperatingParser operatingParser;

	/**
	 * Never null after construction, because the constructor substitutes EmptyPageListener.
	 */
	private IPageListener pageListener;
	/**
	 * Each share click sets this to false, and it becomes true just before onSharePage fires. A
	 * getShareData answer that arrives after delivery is therefore ignored.
	 */
	private boolean shareDone;

	/**
	 * Callbacks to the host for tool-bar buttons, context-menu actions and share progress;
	 * onSharePage is posted through mHandler about one second after the snapshot is written.
	 */
	public interface IPageListener {
		/**
		 * 点击按钮回调
		 * 
		 * @param url
		 * @param title
		 */
		void onSendPage(String url, String title);

		void onCopyUrl(String url);

		void onOpenInBrowser(String url);

		/**
		 * 弹出菜单响应
		 * 
		 * @param url
		 */
		void onOpenUrl(String url);

		void onSavePicture(String url);

		void onOpenImage(String url);

		void onCopyLink(String url);

		void onSaveLink(String url);

		void onCopyImage(String url);

		void onShareStart();

		/**
		 * 分享完成回调
		 * 
		 * @param platformId
		 *            平台
		 * @param url
		 *            分享的页面url
		 * @param title
		 *            分享的标题
		 * @param shareContents
		 *            Json拼接的分享内容，用于Jsbridge
		 * @param imagePath
		 *            截图路径
		 */
		void onSharePage(byte platformId, String url, String title, List<BrowseShareContent> shareContents, String imagePath);
	}

	/**
	 * Passes viewMode -1, which matches neither mode, so no bottom bar is inflated.
	 */
	public WebBrowseView(Context context) {
		this(context, -1);
	}

	public WebBrowseView(Context context, int viewMode) {
		this(context, viewMode, null);
	}

	public WebBrowseView(Context context, int viewMode,
			IPageListener pageListener) {
		this(context, viewMode, null, pageListener);
	}

	/**
	 * The order is required: initListeners must build the click listeners and callbacks before
	 * initView attaches them to views and initWebView registers them as bridge handlers.
	 */
	public WebBrowseView(Context context, int viewMode,
			IOperatingParser parser, IPageListener pageListener) {
		super(context, null);
		this.context = context;
		this.operatingParser = parser;
		this.viewMode = viewMode;
		this.pageListener = pageListener;
		// A null listener is replaced so click handlers can call it without checks.
		if (this.pageListener == null) {
			this.pageListener = new EmptyPageListener();
		}
		initListeners();
		bindOperatingService();
		initView();
	}

	/**
	 * Creates the callback lists and every anonymous listener and callback. registerHandlers later
	 * passes the lists by reference to bridge handlers, so they must exist first and must not be
	 * reassigned.
	 */
	private void initListeners() {
		resumeCallbacks = new ArrayList<CallBackFunction>();
		pauseCallbacks = new ArrayList<CallBackFunction>();
		shareCallbacks = new ArrayList<CallBackFunction>();
		shareResults = new ArrayList<String>();

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra yields 0. The status goes to the page handler getCurVoiceStatus
				// as string data, and nothing is sent once onDestroy has nulled webView.
				int statusValue = intent.getIntExtra(VOICE_STATUS, 0);
				if (webView != null) {
					webView.callHandler(String.valueOf(statusValue), null, "getCurVoiceStatus");
				}
			}
		};
		IntentFilter mFilter = new IntentFilter(VOICE_STATUS);
		// Registered here and unregistered in the finally block of onDestroy.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mReceiver, mFilter);

		shareCallback = new SharePreHandler.IShareCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onShareResult(byte type,
					List<BrowseShareContent> browseShareContents) {
				// Types 1 and 2 return without showing anything. Any other type stores the
				// contents and opens the share bar, or shares directly when there are no targets.
				if (type == 2 || type == 1) {
					return;
				}
				shareContents = browseShareContents;
				showShareBar();
			}
		};

		toolbarClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every click here first closes an open context menu, so the rlyt_context_menu
				// case below, the menu's own background, acts only as a dismiss.
				if (contextMenuShown) {
					contextMenu.setVisibility(GONE);
					contextMenuShown = false;
				}
				switch (v.getId()) {
				case R.id.rlyt_context_menu:
					if (contextMenuShown) {
						contextMenu.setVisibility(GONE);
						contextMenuShown = false;
					}
					break;
				case R.id.flyt_back:
					hideToolBar();
					hideShareBar();
					// The bars are closed first. The history step happens only when possible, and
					// the action is logged only in app mode.
					if (webView.canGoBack()) {
						webView.goBack();
						if (viewMode == VIEW_MODE_APP) {
							ActionLogger.getInstance().record(500);
						}
					}
					break;
				case R.id.flyt_forward:
					hideToolBar();
					hideShareBar();
					if (webView.canGoForward()) {
						webView.goForward();
						if (viewMode == VIEW_MODE_APP) {
							ActionLogger.getInstance().record(502);
						}
					}
					break;
				case R.id.flyt_refresh:
					hideToolBar();
					hideShareBar();
					// The same button stops a loading page or reloads a finished one.
					// onPageStarted and onPageFinished swap its icon to match.
					if (pageLoading) {
						webView.stopLoading();
					} else {
						webView.reload();
					}
					if (viewMode == VIEW_MODE_APP) {
						ActionLogger.getInstance().record(504);
					}
					break;
				case R.id.flyt_share:
					ensureShareBar();
					// The fake view's id of -1 falls to the default branch of shareClickListener,
					// which selects PLATFORM_COPY.
					if (noShareTargets) {
						View fakeView = new View(WebBrowseView.this.context);
						fakeView.setId(-1);	// id为-1时按默认平台分享
						shareClickListener.onClick(fakeView);
					} else {
						hideToolBar();
						// Acts as a toggle: if the bar was open, hideShareBar closes it and
						// returns true; otherwise the bar is shown.
						if (!hideShareBar()) {
							shareBar.setVisibility(VISIBLE);
							shareBarShown = true;
						}
					}
					break;
				case R.id.flyt_tool:
					ensureToolBar();
					hideShareBar();
					// Toggles the tool bar in the same way, after closing the share bar.
					if (!hideToolBar()) {
						toolBar.setVisibility(VISIBLE);
						toolBarShown = true;
					}
					break;
				case R.id.share_bar_cancel:
					hideShareBar();
					break;
				case R.id.tv_send_page:
					pageListener.onSendPage(getUrl(), webView.getTitle());
					break;
				case R.id.tv_copy_url:
					pageListener.onCopyUrl(getUrl());
					break;
				case R.id.tv_browse_open:
					pageListener.onOpenInBrowser(getUrl());
					break;
				case R.id.tool_bar_cancel:
					hideToolBar();
					if (contextMenuShown) {
						contextMenu.setVisibility(GONE);
						contextMenuShown = false;
					}
					break;
				}
			}
		};

		// On connect, wraps the binder and enables the plugin, ignoring a RemoteException. On
		// disconnect, clears the reference and unbinds, so the callbacks below fall back to null
		// or false.
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				operatingService = IPluginInterface.Stub.asInterface(service);
				if (operatingService != null) {
					try {
						operatingService.setEnabled(true);
					} catch (RemoteException e) {
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				unbindOperatingService();
			}
		};

		// Each callback reads operatingService into a local once, so the same reference is both
		// checked and used even if a disconnect clears the field in between.
		operatingCallback = new IOperatingCallback() {

			@Override
			public String getOperatingData() {
				String data = null;
				IPluginInterface opService = operatingService;
				if (opService != null) {
					try {
						data = opService.getPluginPath();
					} catch (RemoteException e) {
					}
				}
				return data;
			}

			@Override
			public String getUserInfo() {
				String data = null;
				IPluginInterface opService = operatingService;
				if (opService != null) {
					try {
						data = opService.getUserInfo();
					} catch (RemoteException e) {
					}
				}
				return data;
			}

			@Override
			public void onOperatingResult(String option) {
				IPluginInterface opService = operatingService;
				if (opService != null) {
					try {
						opService.load(option);
					} catch (RemoteException e) {
					}
				}
			}
		};

		// Reports the APK download through the plugin; any exception is swallowed, not only
		// RemoteException.
		downloadCallback = new IDownloadCallback() {
			@Override
			public void startDownload(String link, String packageName,
					int code) {
				IPluginInterface opService = operatingService;
				if (opService != null) {
					try {
						opService.report(link, "operatingIme.Apk",
								packageName, code, null, (byte) 0);
					} catch (Exception e) {
					}
				}
			}
		};

		// Returns false when no service is connected or the remote call fails.
		eventSender = new EventBusHandler.EventSender() {

			@Override
			public boolean dispatchEvent(String eventName) {
				boolean dispatched = false;
				IPluginInterface opService = operatingService;
				if (opService != null) {
					try {
						dispatched = opService.isSupported(eventName);
					} catch (RemoteException e) {
					}
				}
				return dispatched;
			}
		};

		// 获取语音信息
		voiceInfoCallback = new GetVoiceInfoHandler.VoiceInfoCallback() {
			@Override
			public String getVoiceInfo() {
				IPluginInterface opService = operatingService;
				if (opService != null) {
					try {
						return opService.getPluginVersion();
					} catch (RemoteException e) {
						return null;
					}
				} else {
					return null;
				}
			}
		};

		// 开启关闭小语音
		tinyVoiceCallback = new StartTinyVoiceHandler.StartTinyVoiceCallback() {
			@Override
			public void onVoiceModeChanged(boolean on) {
				IPluginInterface opService = operatingService;
				if (opService != null) {
					try {
						opService.setDebugMode(on);
					} catch (RemoteException e) {
					}
				}
			}
		};

		urlLoader = new OpenUrlHandler.UrlLoader() {

			@Override
			public void loadUrl(String url) {
				WebBrowseView.this.loadUrl(url);
			}
		};

		// Chooses a platform from the clicked view's id and answers a pending page share callback.
		// If no contents are held, it asks the page for share data. It then copies the web view's
		// drawing cache, writes it as a JPEG on a background thread and posts onSharePage one
		// second later.
		shareClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int platformId;
				pageListener.onShareStart();
				shareDone = false;
				switch (v.getId()) {
				case 0:
					platformId = PLATFORM_WECHAT_SESSION;
					break;
				case 1:
					platformId = PLATFORM_WECHAT_MOMENT;
					break;
				case 2:
					platformId = PLATFORM_DOUBANZONG;
					break;
				case 3:
					platformId = PLATFORM_QQ;
					break;
				case 4:
					platformId = PLATFORM_WEIBO;
					break;
				default:
					platformId = PLATFORM_COPY;
					break;
				}
				// For example, with two stored results, one callback and a clicked view id of 2,
				// the page receives {"result":<second result>,"platform":5}. If JSON building
				// fails, the callback receives null instead.
				if (shareResults.size() == 2) {
					JSONObject jrst = new JSONObject();
					try {
						jrst.put("result", shareResults.get(1));
						jrst.put("platform", platformId);
						if (shareCallbacks.size() == 1
								&& shareCallbacks.get(0) != null) {
							shareCallbacks.get(0).onCallBack(
									jrst.toString());
						}
					} catch (JSONException e) {
						if (shareCallbacks.size() == 1
								&& shareCallbacks.get(0) != null) {
							shareCallbacks.get(0).onCallBack(null);
						}
					}
				}
				final int shareType = platformId;
				if (shareContents == null) {
					// The answer is parsed only if it is non-empty and the share has not yet been
					// delivered; the one-second delay below gives it time to arrive.
					webView.callHandler(null, new CallBackFunction() {
						
						@Override
						public void onCallBack(String data) {
							if (!TextUtils.isEmpty(data) && !shareDone) {
								parseShareContents(data);
							}
						}
					}, "getShareData");
				}
				Bitmap cache = webView.getDrawingCache();
				// The copy is made on the calling thread so the background thread owns its own
				// bitmap. Without a drawing cache, the snapshot is null, compress throws inside
				// the try, and no onSharePage is posted.
				final Bitmap snapshot = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileOutputStream fos = null;
						try {
							Bitmap bitmap = snapshot;
							// The file is named with the current millisecond in the share_cache
							// directory and is written at JPEG quality 50.
							final String shotPath = getSnapShotPath();
							File shotFile = new File(shotPath);
							FileUtils.forceCreateFile(shotFile);
							fos = new FileOutputStream(shotFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// Marked done before notifying the host, so a later
									// getShareData answer cannot replace the contents already
									// handed over.
									shareDone = true;
									pageListener.onSharePage((byte) shareType, getUrl(), webView.getTitle(), shareContents, shotPath);
								}
							}, 1000);
						} catch (Exception e) {
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
						}
					}
				}).start();
			}
		};

		// Closes the menu, then dispatches on the ContextMenuObject tag that showContextMenu
		// attached to each entry.
		contextMenuClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contextMenuShown) {
					contextMenu.setVisibility(GONE);
					contextMenuShown = false;
				}
				ContextMenuObject obj = (ContextMenuObject) v.getTag();
				switch (obj.mId) {
				case CONTEXT_MENU_OPEN:
					pageListener.onOpenUrl(obj.mExtra);
					break;
				case CONTEXT_MENU_OPEN_PICTURE:
					pageListener.onOpenImage(obj.mExtra);
					break;
				case CONTEXT_MENU_COPY:
					pageListener.onCopyUrl(obj.mExtra);
					break;
				case CONTEXT_MENU_SAVE:
					pageListener.onSavePicture(obj.mExtra);
					break;
				}
			}
		};
	}

	/**
	 * Inflates the layout and adds it to this view, so findViewById on this view can see its
	 * children. In app mode it inflates the bottom stub and wires its five buttons to
	 * toolbarClickListener, then builds the web view.
	 */
	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(
				R.layout.event_webview, null);
		addView(rootView);
		contentLayout = (RelativeLayout) rootView
				.findViewById(R.id.event_webview_content);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		ViewStub viewStub = (ViewStub) findViewById(R.id.vs_bottom);
		if (viewMode == VIEW_MODE_APP) {
			viewStub.inflate();
			backIcon = (ImageView) findViewById(R.id.iv_back);
			forwardIcon = (ImageView) findViewById(R.id.iv_forward);
			refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
			findViewById(R.id.flyt_back).setOnClickListener(toolbarClickListener);
			findViewById(R.id.flyt_forward).setOnClickListener(toolbarClickListener);
			findViewById(R.id.flyt_share).setOnClickListener(toolbarClickListener);
			findViewById(R.id.flyt_refresh).setOnClickListener(toolbarClickListener);
			findViewById(R.id.flyt_tool).setOnClickListener(toolbarClickListener);
		} else {
			viewStub.setVisibility(GONE);
		}
		initWebView();
	}

	/**
	 * WebView内核初始化
	 */
	private void initWebView() {
		// This text view replaces the web view when a load error occurs.
		noNetView = (ImeTextView) rootView.findViewById(R.id.nonet);
		if (operatingParser == null) {
			operatingParser = new OperatingParser(operatingCallback);
		}
		webView = new JSBridgeWebView(context);
		BdSailorWebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		settings.setSupportMultipleWindows(false);
		// Needed so shareClickListener can take a snapshot through getDrawingCache.
		webView.setDrawingCacheEnabled(true);
		// 设置WebView支持长按效果
		webView.setWebChromeClientExt(new BdSailorWebChromeClientExt() {
			@Override
			public void performLongClickExt(BdSailorWebView webView,
					int hitTestResult, String extra0, String extra1, int x,
					int y) {
				showContextMenu(hitTestResult, extra0);
			}
		});
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		// 设置浏览器的 client
		webView.setWebViewClient(new BdSailorWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(BdSailorWebView webView, String url) {
                boolean isSailorIcon = false;
                if (url != null && !TextUtils.isEmpty(url)) {
                    Scheme Scheme_ = Scheme.fromUrl(url);
                    if (Scheme.HTTP != Scheme_ && Scheme.HTTPS != Scheme_) {
                        isSailorIcon = true;
                    }
                }
                return isSailorIcon;
			}

			@Override
			public void onPageStarted(BdSailorWebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
				// Resets load state, shows the web view and closes every overlay before the new
				// page renders.
				pageLoading = true;
				loadError = false;
				noNetView.setVisibility(GONE);
				WebBrowseView.this.webView.setVisibility(VISIBLE);
				WebBrowseView.this.hideShareBar();
				WebBrowseView.this.hideContextMenu();
				WebBrowseView.this.hideToolBar();
				if (mHandler != null) {
					// Refreshes the back and forward icons from history and shows the stop icon
					// while loading. Icons that are null outside app mode are skipped.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (backIcon != null) {
								if (WebBrowseView.this.webView.canGoBack()) {
									backIcon.setImageResource(R.drawable.browse_bottom_menu_back);
								} else {
									backIcon.setImageResource(R.drawable.browse_bottom_menu_back_disable);
								}
							}
							if (forwardIcon != null) {
								if (WebBrowseView.this.webView.canGoForward()) {
									forwardIcon.setImageResource(R.drawable.browse_bottom_menu_forward);
								} else {
									forwardIcon.setImageResource(R.drawable.browse_bottom_menu_forward_disable);
								}
							}
							if (refreshIcon != null) {
								refreshIcon.setImageResource(R.drawable.browse_bottom_menu_stop);
							}
							if (viewMode == VIEW_MODE_WEB && WebBrowseView.this.webView.canGoBack()) {
							}
						}
					});
					// MSG_START_LOADING shows the progress bar reset to 0 if it was hidden.
					Message message = mHandler.obtainMessage(MSG_START_LOADING);
					message.sendToTarget();
				}
			}

			@Override
			public void onPageFinished(BdSailorWebView webView, String url) {
				super.onPageFinished(webView, url);
				pageLoading = false;
				// After an error, loadError is still true here, so the error text stays and the
				// web view remains invisible.
				if (!loadError) {
					noNetView.setVisibility(GONE);
					WebBrowseView.this.webView.setVisibility(VISIBLE);
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (backIcon != null) {
								if (WebBrowseView.this.webView.canGoBack()) {
									backIcon.setImageResource(R.drawable.browse_bottom_menu_back);
								} else {
									backIcon.setImageResource(R.drawable.browse_bottom_menu_back_disable);
								}
							}
							if (forwardIcon != null) {
								if (WebBrowseView.this.webView.canGoForward()) {
									forwardIcon.setImageResource(R.drawable.browse_bottom_menu_forward);
								} else {
									forwardIcon.setImageResource(R.drawable.browse_bottom_menu_forward_disable);
								}
							}
							if (refreshIcon != null) {
								refreshIcon.setImageResource(R.drawable.browse_bottom_menu_refresh);
							}
						}
					});
					Message message = mHandler.obtainMessage(MSG_STOP_LOADING);
					message.sendToTarget();
				}
			}

			@Override
			public void onReceivedError(BdSailorWebView view, int errorCode, String errorReason, String failingUrl) {
				super.onReceivedError(view, errorCode, errorReason, failingUrl);
				// Shows the engine's reason only when a network type is set and the reason is
				// non-empty; otherwise it shows the generic no-network string.
				if (Global.networkType > 0 && !TextUtils.isEmpty(errorReason)) {
					noNetView.setText(errorReason);
				} else {
					noNetView.setText(R.string.network_nonetwork);
				}
				noNetView.setVisibility(VISIBLE);
				// INVISIBLE rather than GONE keeps the web view's layout space while the error
				// text is shown.
				WebBrowseView.this.webView.setVisibility(INVISIBLE);
				loadError = true;
				if (mHandler != null) {
					Message message = mHandler.obtainMessage(MSG_STOP_LOADING);
					message.sendToTarget();
				}
			}

			@Override
			public void onReceivedSslError(BdSailorWebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load.
				handler.cancel();
			}
		});
		webView.setDownloadListener(new ISailorDownloadListener() {

			@Override
			public void onPlayVideo(String url) {
			}

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimeType, long contentLength) {
				// Hands the download URL to a VIEW intent. It targets a specific browser package
				// when that package can handle the intent, and starts the activity only if some
				// activity resolves it.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				if (FrontUtils.hasActivityForPackage(context, intent, "com.baidu.browser.apps")) {
					intent.setPackage("com.baidu.browser.apps");
				}
				if (FrontUtils.hasActivity(context, intent)) {
					try {
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onDownloadFlash(String url) {
			}
		});

		// set web chrome client
		webView.setWebChromeClient(new BdSailorWebChromeClient() {
			/**
			 * 不打开新窗口，在onCreateWindow方法里用 view.getUrl 加载url
			 */
			@Override
			public boolean onCreateWindow(BdSailorWebView view,
					boolean dialog, boolean userGesture, Message resultMsg) {
				// Instead of opening a new window, reloads the view's current URL in place and
				// reports the request as handled.
				String url = view.getUrl();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onProgressChanged(BdSailorWebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (mHandler != null) {
					// Passes the percentage in arg1; handleMessage applies it only while the
					// progress bar is visible.
					Message message = mHandler.obtainMessage(MSG_SET_PROGRESS,
							newProgress, 0);
					message.sendToTarget();
				}
			}

			@Override
			public boolean onJsPrompt(BdSailorWebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				// Resets the parser before each prompt. If parsing succeeds and a callback is
				// needed, the prompt returns "name('param')", for example "cb('ok')" for name cb
				// and param ok; otherwise it confirms empty. Returning true suppresses the native
				// dialog.
				operatingParser.reset();
				if (operatingParser.parse(message, context)
						&& operatingParser.needCallback()) {
					String callbackScript = "javascript:"
							+ operatingParser.getCallbackName() + "('"
							+ operatingParser.getCallbackParam() + "')";
					result.confirm(operatingParser.getCallbackName() + "('"
							+ operatingParser.getCallbackParam() + "')");
				} else {
					result.confirm();
				}
				return true;
			}
		});

		// mHandler is created only after the handlers are registered and the view is attached.
		// Until then, web callbacks and loadUrl send no messages.
		registerHandlers();
		contentLayout.addView(webView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mHandler = new Handler(this);
	}

	private View.OnClickListener toolbarClickListener;

	private ServiceConnection serviceConnection;

	private IOperatingCallback operatingCallback;

	private IDownloadCallback downloadCallback;

	private EventBusHandler.EventSender eventSender;

	private GetVoiceInfoHandler.VoiceInfoCallback voiceInfoCallback;
	private StartTinyVoiceHandler.StartTinyVoiceCallback tinyVoiceCallback;

	private OpenUrlHandler.UrlLoader urlLoader;

	private OnClickListener shareClickListener;

	private OnClickListener contextMenuClickListener;

	private IPluginInterface operatingService;

	private boolean mDestroyed;

	private BroadcastReceiver mReceiver;

	private boolean serviceBound;

    /**
     * Inflates the menu stub on first use. It builds three entries for image hits and two for link
     * anchors; other hit types build nothing and take the else branch.
     */
    private void showContextMenu(int hitTestResult, String extra) {
		if (!contextMenuInflated) {
			ViewStub locationBar = (ViewStub) findViewById(R.id.vs_context_menu);
			locationBar.inflate();
			contextMenu = (RelativeLayout) findViewById(R.id.rlyt_context_menu);
			contextMenuContainer = (LinearLayout) findViewById(R.id.llyt_contextmenu_container);
			contextMenu.setOnClickListener(toolbarClickListener);
			contextMenuInflated = true;
		}
		List<Integer> drawables = new ArrayList<Integer>();
		List<Integer> ids = new ArrayList<Integer>();
		List<Integer> responds = new ArrayList<Integer>();
		switch (hitTestResult) {
			// The three lists are parallel: index i of drawables, ids and responds together
			// describe entry i, so they must be added in the same order.
			case WebView.HitTestResult.IMAGE_TYPE:
			case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
				drawables.add(R.drawable.browse_context_menu_copy);
				drawables.add(R.drawable.browse_context_menu_open);
				drawables.add(R.drawable.browse_context_menu_save);
				ids.add(CONTEXT_MENU_COPY);
				ids.add(CONTEXT_MENU_OPEN);
				ids.add(CONTEXT_MENU_SAVE);
				responds.add(R.string.explorer_menu_copy_link);
				responds.add(R.string.explorer_menu_open_url);
				responds.add(R.string.explorer_menu_save_pic);
				break;
			}
			case WebView.HitTestResult.SRC_ANCHOR_TYPE: {
				drawables.add(R.drawable.browse_context_menu_copy);
				drawables.add(R.drawable.browse_context_menu_open);
				ids.add(CONTEXT_MENU_COPY);
				ids.add(CONTEXT_MENU_OPEN);
				responds.add(R.string.explorer_menu_copy_link);
				responds.add(R.string.explorer_menu_open_url);
				break;
			}
		}
		List<View> views = new ArrayList<View>();
		Resources resources = context.getResources();
		// Padding scales with density: at a density of 2.0, this gives 20 px of padding and 14 px
		// between icon and text.
		int on_pd = (int) (Global.density * 10.0F);
		if (!drawables.isEmpty() && !ids.isEmpty() && !responds.isEmpty()) {
			for (int index = 0; index < drawables.size(); ++index) {
				ImeTextView mContextMenuDrawable = new ImeTextView(context);
				mContextMenuDrawable
						.setTextColor(Color.parseColor("#8f989c"));
				mContextMenuDrawable
						.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
				mContextMenuDrawable.setGravity(Gravity.CENTER_HORIZONTAL);
				mContextMenuDrawable.setSingleLine();
				mContextMenuDrawable
						.setEllipsize(TextUtils.TruncateAt.END);
				mContextMenuDrawable.setText(responds.get(index));
				mContextMenuDrawable
						.setCompoundDrawablePadding((int) (7.0F * Global.density));
				mContextMenuDrawable.setOnClickListener(contextMenuClickListener);
				mContextMenuDrawable.setPadding(on_pd, on_pd, on_pd, on_pd);
				// The tag carries the menu id and the long-pressed URL to
				// contextMenuClickListener.
				mContextMenuDrawable.setTag(new ContextMenuObject(ids
						.get(index), extra));
				mContextMenuDrawable.setBackgroundResource(R.drawable.browse_context_menu_bg_drawable);
				Drawable contextMenuDrawable = resources
						.getDrawable(drawables.get(index));

				mContextMenuDrawable.setCompoundDrawablesWithIntrinsicBounds(
						null, contextMenuDrawable, null, null);
				mContextMenuDrawable.setId(index);
				views.add(mContextMenuDrawable);
			}
			// Clears entries from the previous long press before adding the new ones.
			contextMenuContainer.removeAllViews();
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (View view : views) {
				contextMenuContainer.addView(view, lps);
			}
			contextMenu.setVisibility(View.VISIBLE);
			contextMenuShown = true;
		} else {
			// No menu is built here. Phone, geo and email hits each go to a single listener
			// callback, and any other type is ignored.
			switch (hitTestResult) {
				case WebView.HitTestResult.PHONE_TYPE:
					pageListener.onCopyLink(extra);
					break;
				case WebView.HitTestResult.GEO_TYPE:
					pageListener.onCopyImage(extra);
					break;
				case WebView.HitTestResult.EMAIL_TYPE:
					pageListener.onSaveLink(extra);
					break;
			}
		}
	}

	/**
	 * Maps page-side handler names to Java handlers, passing in the lists and callbacks that
	 * initListeners built.
	 */
	private void registerHandlers() {
		// 注册JSHander
		webView.registerHandler("share", new SharePreHandler(context, shareCallbacks, shareResults, shareCallback, (byte) 0));
		webView.registerHandler("onDownload", new AdDownloadHandler(
				operatingCallback));
		webView.registerHandler("saveImage", new SavePictureHandler(context));
		webView.registerHandler("openUrl", new OpenUrlHandler(urlLoader));
		webView.registerHandler("openImeAppMain", new OpenImeAppMainHandler(context));
		webView.registerHandler("openSkinList", new OpenSkinListHandler(context));
		webView.registerHandler("openSkinDetail", new OpenSkinDetailHandler(
				context));
		webView.registerHandler("openEmojiDetail", new OpenEmojiDetailHandler(
				context));
		webView.registerHandler("openEmojiIconDetail", new OpenEmojiIconDetailHandler(
				context));
		webView.registerHandler("openCikuSort", new OpenCikuSortHandler(context));
		webView.registerHandler("openBoutiqueDetail", new OpenBoutiqueDetailHandler());
		webView.registerHandler("getSkinState", new GetSkinStateHandler());
		webView.registerHandler("getEmojiState", new GetEmojiStateHandler());
		webView.registerHandler("sendEvent", new EventBusHandler(eventSender));
		webView.registerHandler("registerNotification",
				new RegisterNotificationHandler(resumeCallbacks, pauseCallbacks));
		webView.registerHandler("downloadApkFile", new DownloadApkHandler(downloadCallback));
		webView.registerHandler("getVoiceInfo", new GetVoiceInfoHandler(voiceInfoCallback));
		webView.registerHandler("startTinyVoice", new StartTinyVoiceHandler(tinyVoiceCallback));
		webView.registerHandler("setTitle", new SetWebViewTitleHandler(getContext()));
		webView.registerHandler("copy", new CopyDataToClipBoardHandler(getContext()));
		webView.registerHandler("closeWebview", new CloseWebViewHandler(getContext()));
	}

	/**
	 * When the page registered pause callbacks, the web view is neither paused nor resumed here,
	 * and the page handles its own lifecycle through the callbacks; resume callbacks receive null.
	 */
	public void onResume() {
		if (webView != null) {
			if (CollectionUtil.isEmpty(pauseCallbacks)) {
				webView.onResume();
			}
		}
		if (!CollectionUtil.isEmpty(resumeCallbacks)) {
			for (int index = 0; index < resumeCallbacks.size(); ++index) {
				resumeCallbacks.get(index).onCallBack(null);
			}
		}
	}

	/**
	 * Mirrors onResume: pause callbacks run first, and the web view is paused only when the page
	 * registered no pause callbacks.
	 */
	public void onPause() {
		if (!CollectionUtil.isEmpty(pauseCallbacks)) {
			for (int index = 0; index < pauseCallbacks.size(); ++index) {
				pauseCallbacks.get(index).onCallBack(null);
			}
		}
		if (webView != null) {
			if (CollectionUtil.isEmpty(pauseCallbacks)) {
				webView.onPause();
			}
		}
	}

	/**
	 * Teardown order: mark destroyed, cancel the parser, and drop the handler so no further
	 * messages run. Then detach and destroy the web view and reset the plugin. The finally block
	 * unregisters the receiver and unbinds even if a remote call throws.
	 */
	public void onDestroy() {
		try {
			mDestroyed = true;
			if (operatingParser != null) {
				operatingParser.cancel();
			}
			if (mHandler != null) {
				// The field is cleared before messages are removed, so any callback that checks
				// mHandler afterwards sends nothing.
				Handler handler = mHandler;
				mHandler = null;
				handler.removeCallbacksAndMessages(null);
			}
			contentLayout.removeAllViews();
			if (webView != null) {
				webView.destroy();
			}
			webView = null;
			IPluginInterface opService = operatingService;
			if (opService != null) {
				opService.reset();
				opService.setEnabled(false);
			}
		} catch (RemoteException e) {
		} finally {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
			unbindOperatingService();
		}
	}

	/**
	 * Binds only when no service is held. serviceBound is set right after bindService, whatever
	 * that call returns.
	 */
	private void bindOperatingService() {
		if (operatingService == null) {
			Intent intent = new Intent(context, PluginInterfaceService.class);
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}
	}

	/**
	 * Called from onServiceDisconnected and from onDestroy; serviceBound makes sure unbindService
	 * runs at most once.
	 */
	private void unbindOperatingService() {
		operatingService = null;
		if (serviceBound) {
			serviceBound = false;
			context.unbindService(serviceConnection);
		}
	}

	public String getUrl() {
		// Returns an empty string after onDestroy has nulled webView.
		return webView == null ? "" : webView.getUrl();
	}

	private boolean hideContextMenu() {
		boolean isHide = false;
		if (contextMenuShown) {
			contextMenu.setVisibility(GONE);
			contextMenuShown = false;
			isHide = true;
		}
		return isHide;
	}

	private boolean hideBars() {
		// Short-circuit evaluation closes at most one bar per call, and the share bar is checked
		// first.
		return hideShareBar() || hideToolBar();
	}

	/**
	 * Stops any load in progress, then steps back in history. It returns false when there is no
	 * history or after destruction.
	 */
	public boolean navigateBack() {
		if (webView != null) {
			if (pageLoading) {
				webView.stopLoading();
			}
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return false;
	}

	/**
	 * Each back press consumes one level: an open context menu first, then a bar, then page
	 * history. It returns false when nothing was handled.
	 */
	public boolean handleBackPress() {
		return hideContextMenu() || hideBars() || navigateBack();
	}

	/**
	 * Loads only a non-empty URL that BaseWebView.checkWebViewFlaw does not flag; on false,
	 * handleMessage loads about:blank instead.
	 */
	private boolean loadValidUrl(String url) {
		boolean urlIsOk = false;
		if (!TextUtils.isEmpty(url)) {
			if (!BaseWebView.checkWebViewFlaw(url)) {
				urlIsOk = true;
				webView.loadUrl(url);
				return urlIsOk;
			}
		}
		return urlIsOk;
	}

	public void loadUrl(String url) {
		BdSailorWebSettings settings = webView.getSettings();
		if (url.startsWith("file://")) {
			webView.disableJavaScript();
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(true);
		} else {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
			webView.enableJavaScript();
			String imiUrl = StrGroup.uriList[12] + "?url=" + Uri.encode(url) + "&verCode=" + Global.versionCode;
			webView.initContext(imiUrl, new DefaultHandler());
		}
		if (mHandler != null) {
			Message message = mHandler.obtainMessage(MSG_LOAD_URL, url);
			message.sendToTarget();
		}
	}

	/**
	 * Each snapshot file is named by the current time in milliseconds inside the share_cache
	 * directory.
	 */
	private String getSnapShotPath() {
		return FilesManager.getInstance().getDirPath("share_cache") + File.separator
				+ System.currentTimeMillis();
	}

	/**
	 * Inflates the tool-bar stub once and wires its four buttons to toolbarClickListener.
	 */
	private void ensureToolBar() {
		if (!toolBarInflated) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.vs_tool);
			viewStub.inflate();
			toolBar = (RelativeLayout) findViewById(R.id.rlyt_tool_bar);
			findViewById(R.id.tv_send_page).setOnClickListener(toolbarClickListener);
			findViewById(R.id.tv_copy_url).setOnClickListener(toolbarClickListener);
			findViewById(R.id.tv_browse_open).setOnClickListener(toolbarClickListener);
			findViewById(R.id.tool_bar_cancel).setOnClickListener(toolbarClickListener);
			toolBarInflated = true;
		}
	}

	private boolean hideToolBar() {
		boolean isHiden = false;
		if (toolBarShown) {
			toolBar.setVisibility(GONE);
			toolBarShown = false;
			isHiden = true;
		}
		return isHiden;
	}

	/**
	 * Inflates the share bar once and builds its target views. Whether any targets exist is
	 * decided only at this point and is not recomputed.
	 */
	private void ensureShareBar() {
		if (!shareBarInflated) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.vs_share_bar);
			viewStub.inflate();
			shareBar = (RelativeLayout) findViewById(R.id.rlyt_share_bar);
			findViewById(R.id.share_bar_cancel).setOnClickListener(toolbarClickListener);
			noShareTargets = AbsStoreShareUtils.createShareViews(getContext(), shareClickListener, shareBar).isEmpty();
			shareBarInflated = true;
		}
	}

	/**
	 * Also clears shareContents, so the next share asks the page for fresh data.
	 */
	private boolean hideShareBar() {
		boolean isHiden = false;
		if (shareBarShown) {
			shareBar.setVisibility(GONE);
			shareBarShown = false;
			shareContents = null;
			isHiden = true;
		}
		return isHiden;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_URL:
			if (!mDestroyed) {
				String url = (String) msg.obj;
				if (!loadValidUrl(url)) {
					webView.loadUrl("about:blank");
				}
			}
			break;
		case MSG_START_LOADING:
			if (progressBar != null && progressBar.getVisibility() != VISIBLE) {
				progressBar.setProgress(0);
				progressBar.setVisibility(VISIBLE);
			}
			break;
		case MSG_STOP_LOADING:
			if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
				progressBar.setVisibility(GONE);
			}
			break;
		case MSG_SET_PROGRESS:
			if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
				progressBar.setProgress(msg.arg1);
			}
			break;
		}
		return true;
	}

    /**
     * If the URL contains "autoplay=1", media playback no longer requires a user gesture and the
     * method returns false. Otherwise settings are untouched and it returns true; for example,
     * "v?autoplay=1" returns false.
     */
    public boolean checkAutoPlay(String url){
        boolean bParent = true;
        if(!TextUtils.isEmpty(url)){
            if(webView != null){
                BdSailorWebSettings webviewSettings = webView.getSettings();
                if (webviewSettings != null) {
                    if(url.contains("autoplay=1")){
                        bParent = false;
                        webviewSettings.setMediaPlaybackRequiresUserGesture(bParent);
                    }
                }
            }
        }
        return bParent;
    }

	/**
	 * Only opens the bar, unlike the toolbar share button, which toggles it. With no targets, it
	 * shares immediately through the default platform.
	 */
	public void showShareBar() {
		ensureShareBar();
		if (noShareTargets) {
			View fakeView = new View(context);
			fakeView.setId(-1);	// id为-1时按默认平台分享
			shareClickListener.onClick(fakeView);
		} else if (!shareBarShown) {
			shareBar.setVisibility(VISIBLE);
			shareBarShown = true;
		}
	}

	/**
	 * Replaces shareContents with a new list before parsing, so malformed JSON leaves an empty or
	 * partial list. The expected form is {"platform":[{"name":...,"content":{...}}]}; entries
	 * without a name are skipped, and content is optional.
	 */
	private void parseShareContents(String data) {
		shareContents = new ArrayList<BrowseShareContent>();
		try {
			JSONArray platformInfos = new JSONObject(data).optJSONArray("platform");
			if (platformInfos != null && platformInfos.length() > 0) {
				for (int i = 0; i < platformInfos.length(); ++i) {
					JSONObject platformInfo = platformInfos.optJSONObject(i);
					if (platformInfo != null) {
						String platformAlias = platformInfo.optString("name");
						if (!TextUtils.isEmpty(platformAlias)) {
							BrowseShareContent shareContent = new BrowseShareContent();
							shareContent.platformName = platformAlias;
							JSONObject contentObj = platformInfo.optJSONObject("content");
							if (contentObj != null) {
								shareContent.parseJson(contentObj);
							}
							shareContents.add(shareContent);
						}
					}
				}
			}
		} catch (JSONException je) {
		}
	}

	/**
	 * Tag attached to each context-menu entry, pairing the menu id with the hit-test extra.
	 */
	static class ContextMenuObject {
        public int mId;
        String mExtra;

        ContextMenuObject(int id, String extra) {
            this.mId = id;
            this.mExtra = extra;
        }
    }

	/**
	 * No-op listener the constructor uses when none is given, so every callback site can call
	 * pageListener directly.
	 */
	static class EmptyPageListener implements IPageListener {

		private EmptyPageListener() {
		}

		@Override
		public void onSendPage(String url, String title) {
		}

		@Override
		public void onCopyUrl(String url) {
		}

		@Override
		public void onOpenInBrowser(String url) {
		}

		@Override
		public void onOpenUrl(String url) {
		}

		@Override
		public void onSavePicture(String url) {
		}

		@Override
		public void onOpenImage(String url) {
		}

		@Override
		public void onCopyLink(String url) {
		}

		@Override
		public void onSaveLink(String url) {
		}

		@Override
		public void onCopyImage(String url) {
		}

		@Override
		public void onShareStart() {
		}

		@Override
		public void onSharePage(byte platformId, String url, String title, List<BrowseShareContent> shareContents, String imagePath) {
		}
	}
}
