/*
 * Shows a popup card for one boutique item. init looks up the child views, records a label event,
 * passes the thumbnail and icon URLs through SysInfo.decodeUrl, and deletes stale cached image
 * files in the item's boutique directory. It then calls bindDetail, which loads the images and
 * fills the text and the status button. The button is registered with
 * BoutiqueDownloadInstallManager so a running download keeps updating it. The first draw after
 * init caps the scroll area at 80% of screen height. The close button, onClickOpen and taps that
 * reach this view all dismiss the host through dismissPopupWindow.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.LabelRecorder;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.layout.store.boutique.process.BoutiqueDownloadInstallManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.io.File;

public class BoutiqueDetailView extends RelativeLayout implements
		View.OnClickListener, INetListener {

	/**
	 * Host that shows this view; dismissPopupWindow acts on it only when it is a PopupWindow or a
	 * KeymapPopupView, and ignores other types.
	 */
	private Object popupHost;

	protected BoutiqueDetail detail;

	private Context mContext;

	public BoutiqueStatusButton statusButton;

	private ImageOption imageOption;

	private ScrollView scrollView;
	private LinearLayout contentLayout;

	private View closeButton;
	private ImplClickBoutiqueStatusBtnListener statusBtnListener;

	private ProgressImageView thumb1ImageView;
	private ProgressImageView thumb2ImageView;

	private TextView nameTextView;
	private TextView versionNameTextView;
	private TextView descriptionTextView;
	private TextView sizeTextView;
	private ImageView storeIconImageView;

	/**
	 * Guards adjustScrollHeight so it runs on the first onDraw only; init resets it so a reused
	 * view is measured again.
	 */
	private boolean layoutAdjusted = false;

	/**
	 * Copied to the status button inside init, so setPosition must be called before init to take
	 * effect there.
	 */
	private int position = -1;

	public BoutiqueDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Resources r = context.getResources();
		r.getDimensionPixelSize(R.dimen.plugin_detail_icon_size);
		r.getDimensionPixelSize(R.dimen.plugin_detail_thumb_width);
		r.getDimensionPixelSize(R.dimen.plugin_detail_thumb_height);
		imageOption = new ImageOption.Builder().placeholder(R.drawable.loading_bg_big).error(R.drawable.loading_bg_big)
				.scaleType(ImageView.ScaleType.FIT_XY).build();
	}

	public void setPosition(int p) {
		position = p;
	}

	/**
	 * Image loads always start, with progress bars shown until they finish. Status, name, size,
	 * description and version are bound only when updateStatus is false, which is the only value
	 * init passes.
	 */
	private void bindDetail(boolean updateStatus, boolean updateImg) {
		ImageLoader.with(mContext).load(detail.getStoreIconUrl()).options(imageOption).into(storeIconImageView);
		thumb1ImageView.showProgressBar();
		thumb2ImageView.showProgressBar();
		ImageLoader.with(mContext).load(detail.getThumb1Url()).options(imageOption).intoTarget(thumb1ImageView);
		ImageLoader.with(mContext).load(detail.getThumb2Url()).options(imageOption).intoTarget(thumb2ImageView);

		if (!updateStatus) {
			if (detail.getPackageName() != null) {
				// getProgress returns -1 when the package has no tracked download; any other value
				// is treated as a live percentage.
				int percent = BoutiqueDownloadInstallManager.getInstance().getProgress(
						detail.getPackageName());
				statusButton.setBoutique(detail);
				if (percent != -1) {
					// An ongoing download shows state 2 with its percent, and the button is
					// registered as a listener so later progress reaches it through
					// onProcessChanged.
					statusButton.setState(2,
							percent);
					BoutiqueDownloadInstallManager.getInstance().addListener(
							detail.getPackageName(), statusButton);
				} else {
					// With no running download, the button falls back to the state derived from
					// the item's install status.
					statusButton.recoveryState();
				}
			}

			if (detail.getDisplayName() != null && nameTextView != null) {
				nameTextView.setText(detail.getDisplayName());
			}

			if (sizeTextView != null) {
				// A size of 0 clears the label instead of showing "0.00".
				if (detail.getSize() == 0) {
					sizeTextView.setText("");
				} else {
					// Bytes are shown as megabytes with two decimals; for example 5242880 bytes
					// gives 5242880 / 1024 / 1024 = 5.00, placed between the plugin_size and
					// plugin_size_unit strings.
					sizeTextView.setText(mContext.getString(R.string.plugin_size)
							+ String.format(
									"%.2f",
									detail.getSize() / 1024.0f / 1024.0f)
							+ "" + mContext.getString(R.string.plugin_size_unit));
				}

			}

			if (descriptionTextView != null && detail.getDescription() != null) {
				descriptionTextView.setText(detail.getDescription());
			}
			// A blank or whitespace-only version leaves the label unchanged; version 1.2 is shown
			// as "[1.2]".
			if (versionNameTextView != null
					&& detail.getVersionName() != null
					&& !detail.getVersionName().trim().equals("")) {
				versionNameTextView.setText("[" + detail.getVersionName() + "]");
			}
		}

	}

	/**
	 * Static and shared by all instances. It holds the package of the most recently initialised
	 * detail, and dismissPopupWindow clears it.
	 */
	public static String currentPackageName;

	public void init(Object popupHost, BoutiqueDetail detail,
			boolean updateImg, ImplClickBoutiqueStatusBtnListener listener,
			boolean type2 )throws StoragePermissionException {

		// Without a caller-supplied listener, a default ImplClickBoutiqueStatusBtnListener handles
		// status button clicks.
		if (listener == null) {
			this.statusBtnListener = new ImplClickBoutiqueStatusBtnListener(
					mContext);
		} else {
			this.statusBtnListener = listener;
		}
		this.popupHost = popupHost;

		this.detail = detail;

		currentPackageName = detail.getPackageName();

		contentLayout = (LinearLayout) findViewById(R.id.bcontent_layout);
		scrollView = (ScrollView) findViewById(R.id.bscroll_layout);

		// The content area consumes every touch, so only touches outside it reach onTouchEvent,
		// which dismisses on ACTION_UP.
		contentLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// If there is no package name, init stops here: no label is recorded, no text views are
		// looked up and nothing is bound.
		if (detail == null || detail.getPackageName() == null) {
			return;
		}
		// Source 1 records the package name with the label, source 2 records null in its place,
		// and any other source records nothing.
		if (detail.source == 1) {
			LabelRecorder.getInstance().record(9, detail.sourceCategory,
					detail.sourceId, detail.sourceExtra, detail.getPackageName());
		} else if (detail.source == 2) {
			LabelRecorder.getInstance().record(9, detail.sourceCategory,
					detail.sourceId, detail.sourceExtra, null);
		}

		statusButton = (BoutiqueStatusButton) findViewById(R.id.bstatus_button);
		statusButton.setOnClickListener(statusBtnListener);
		statusButton.setType(type2);
		statusButton.setPosition(position);
		nameTextView = (ImeTextView) contentLayout
				.findViewById(R.id.bname_textview);
		sizeTextView = (ImeTextView) contentLayout
				.findViewById(R.id.bsize_textview);
		versionNameTextView = (ImeTextView) contentLayout
				.findViewById(R.id.bversion_name_textview);
		descriptionTextView = (ImeTextView) contentLayout
				.findViewById(R.id.bdescription_textview);
		storeIconImageView = (ImageView) contentLayout
				.findViewById(R.id.bstore_icon_imgview);
		// The default icon and cleared thumbnails keep a reused view from showing the previous
		// item's images while the new ones load.
		storeIconImageView.setImageResource(R.drawable.plugin_store_default_icon);
		thumb1ImageView = (ProgressImageView) contentLayout
				.findViewById(R.id.bthumb1_imageview);
		thumb1ImageView.setImageBitmap(null);
		thumb2ImageView = (ProgressImageView) contentLayout
				.findViewById(R.id.bthumb2_imageview);
		thumb2ImageView.setImageBitmap(null);
		closeButton = findViewById(R.id.bclose_btn);
		closeButton.setOnClickListener(this);
		// Lets the next onDraw cap the scroll height again for the new content.
		layoutAdjusted = false;
		NetworkStateUtils.updateNetworkStateQuick(Global.imeService);

		if (Global.networkType == 0) {
		}

		String boutique_url_thumb1 = detail.getThumb1Url();

		if (boutique_url_thumb1 != null) {
			// Each stored URL is replaced on detail with the output of SysInfo.decodeUrl, so
			// bindDetail loads the converted form; a null URL stays null.
			char[] encodeData = SysInfo.decodeUrl(boutique_url_thumb1);
			detail.setThumb1Url(new String(encodeData));
		} else {
			detail.setThumb1Url(null);
		}

		String boutique_url_thumb2 = detail.getThumb2Url();

		if (boutique_url_thumb2 != null) {
			char[] encodeData = SysInfo.decodeUrl(boutique_url_thumb2);
			detail.setThumb2Url(new String(encodeData));
		} else {
			detail.setThumb2Url(null);
		}

		String storeIconUrl = detail.getStoreIconUrl();
		if (storeIconUrl != null) {
			char[] encodeData = SysInfo.decodeUrl(storeIconUrl);
			detail.setStoreIconUrl(new String(encodeData));
		} else {
			detail.setStoreIconUrl(null);
		}

		// Cache directory for this item: the boutique directory path followed by the package name.
		final File dir = new File(
				FilesManager.getInstance().getDirPath(
						"/boutique/")
						+ detail.getPackageName());

		// remove cached images whose expected file is missing
		if (dir.exists()) {
			final File file1 = new File(detail.getThumb1Path());

			final File file2 = new File(detail.getThumb2Path());

			final File file3 = new File(dir + File.separator
					+ detail.getStoreIconFileName());

			// When the expected thumbnail file is absent, every file in the directory whose path
			// contains the "<package>/thumb1_" prefix is deleted. This removes other cached
			// variants of that image.
			if (!file1.exists()) {
				File[] fs = dir.listFiles();
				for (int i = 0; i < fs.length; i++) {
					File f = fs[i];
					if (f.isFile()
							&& f.getAbsolutePath().contains(
									FilesManager
											.getInstance()
											.getDirPath(
													"/boutique/")
											+ detail.getPackageName()
											+ File.separator + "thumb1_")) {
						f.delete();
					}
				}
			}
			if (!file2.exists()) {
				File[] fs = dir.listFiles();
				for (int i = 0; i < fs.length; i++) {
					File f = fs[i];
					if (f.isFile()
							&& f.getAbsolutePath().contains(
									FilesManager
											.getInstance()
											.getDirPath(
													"/boutique/")
											+ detail.getPackageName()
											+ File.separator + "thumb2_")) {
						f.delete();
					}
				}
			}
			// The store icon cleanup matches the "store_icon" prefix rather than a name with an
			// underscore.
			if (!file3.exists()) {
				File[] fs = dir.listFiles();
				for (int i = 0; i < fs.length; i++) {
					File f = fs[i];
					if (f.isFile()
							&& f.getAbsolutePath().contains(
									FilesManager
											.getInstance()
											.getDirPath(
													"/boutique/")
											+ detail.getPackageName()
											+ File.separator + "store_icon")) {
						f.delete();
					}
				}
			}
		}

		// Binding runs last, so it uses the URLs already replaced above.
		bindDetail(false, false);
	}

	/**
	 * Same as the main init with the default click listener; a StoragePermissionException is
	 * swallowed and init ends early.
	 */
	public void init(Object popupHost, BoutiqueDetail detail,
					 boolean updateImg, boolean type2) {
		try {
			init(popupHost, detail, updateImg, null, type2);
		}catch (StoragePermissionException e){}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!layoutAdjusted) {
			adjustScrollHeight();
			layoutAdjusted = true;
		}
		super.onDraw(canvas);
	}

	/**
	 * Caps the scroll view at 80% of the screen and adds padding of 5 dp at the top and 10 dp at
	 * the bottom. For example, a 1920 px screen at density 2 gives a height of 1536 px and padding
	 * of 10 px and 20 px. Views already within the cap are left unchanged.
	 */
	private void adjustScrollHeight() {
		if (scrollView != null && scrollView.getHeight() > Global.screenHeight * 0.8f) {
			ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
			if (lp != null) {
				lp.height = (int) (Global.screenHeight * 0.8f);
			}
			scrollView.setLayoutParams(lp);
			scrollView.setPadding(0, (int) (5 * Global.density), 0,
					(int) (10 * Global.density));
		}

	}

	/**
	 * Dismisses the host only if it is showing. currentPackageName is cleared whenever a host is
	 * set, whether or not it was showing.
	 */
	public void dismissPopupWindow() {
		if (popupHost != null) {
			if (popupHost instanceof PopupWindow) {
				if (((PopupWindow) popupHost).isShowing()) {
					((PopupWindow) popupHost).dismiss();
				}
			} else if (popupHost instanceof KeymapPopupView) {
				if (((KeymapPopupView) popupHost).isShowing()) {
					((KeymapPopupView) popupHost).dismiss();
				}
			}
			currentPackageName = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Consumes every touch event. Releasing the finger on this view, outside the touch-consuming
	 * content area, closes the popup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			dismissPopupWindow();
			break;
		}

		return true;
	}

	/**
	 * Re-registers the status button for the item's package and notifies the optional dismiss
	 * listener. It then drops detail, so toUI ignores callbacks that arrive later.
	 */
	public void onDismiss() {
		if (detail != null && detail.getPackageName() != null) {
			BoutiqueDownloadInstallManager.getInstance().addListener(detail.getPackageName(),
					statusButton);
		}
		if (dismissListener != null) {
			dismissListener.onDismissPop();
		}

		detail = null;
	}

	private OnDismssPopListener dismissListener;

	public void setOnDismissPopListener(OnDismssPopListener listener) {
		dismissListener = listener;
	}

	public interface OnDismssPopListener {
		public void onDismissPop();
	}

	// 更新图片文件
	public static void updateImageFile(String path, String imgUrl) {
		if (path != null && imgUrl != null) {
			Downloader.Builder builder = new Downloader.Builder();
			builder.setUrl(imgUrl).setTargetFile(new File(path)).setHasExtraHeader(true);
			builder.build().subscribe(null);
		}
	}

	@Override
	public void toUI(int cmdId, String[] response) {
		if (detail != null) {
			// Counts as installed only when the response has at least two entries and the first is
			// "true".
			boolean isInstalled = response != null && response.length > 1
					&& response[0].equals("true");

			if (!isInstalled) {

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bclose_btn:
			dismissPopupWindow();
			break;

		}
	}

	public void onClickOpen() {
		dismissPopupWindow();
	}
}
