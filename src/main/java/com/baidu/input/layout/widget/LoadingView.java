/*
 * Shows a placeholder that switches between a loading image, an error image with a retry button,
 * and being removed from its parent. A single shared manager holds every registered view, one
 * decoded bitmap and an ad table keyed by view type. Switching the type decodes that entry's
 * image, downsampled to the view size, and tells each registered view to clear its image or
 * redraw. setState(1) detaches and unregisters a view, and setState(2) puts it back into the saved
 * parent. Views start hidden and registered, and the retry click records counters before calling
 * the caller's listener.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.LabelRecorder;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.List;

public class LoadingView extends LinearLayout {

	private Context mContext;

	// 0 = loading, 1 = complete, 2 = error
	private byte state;

	private ImageView imageView;
	private TextView hintText;
	private Button retryButton;
	/**
	 * Decides whether refreshState redraws the loading or the error state, and keeps the manager
	 * from clearing the error image of views of other types.
	 */
	private boolean loadingFailed;
	
	private OnClickListener retryClickListener;
	/**
	 * Saved when state 1 detaches the view, so state 2 can re-add it to the same parent with the
	 * same layout params.
	 */
	private ViewGroup mParentView;
	private ViewGroup.LayoutParams savedLayoutParams;
	
	/**
	 * Shared by every instance and reassigned by init.
	 */
	private static LoadingViewManager manager;
	
	private byte viewType;
	
	/**
	 * Read by init from dimension resources and used by loadImage as the bounds when choosing the
	 * sample size.
	 */
	private static int loadingViewWidth;
	private static int loadingViewHeight;
	
	private AdInfo adInfo;
	
	/**
	 * viewType is both the key into the manager's ad table and the tag the manager matches on when
	 * the type is switched.
	 */
	public LoadingView(Context context, byte viewType) {
		super(context);
		this.mContext = context;
		this.viewType = viewType;
		// load view
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loading_view, this);

		imageView = (ImageView) findViewById(R.id.imageView);
		retryButton = (Button) findViewById(R.id.btn);
		retryButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
		hintText = (ImeTextView) findViewById(R.id.hintText);
		hintText.setText(R.string.net_loading);

		// The manager and the size limits used for image sampling are static, so they are set up
		// on the first construction and again whenever the shared manager has been replaced.
		if (manager != LoadingViewManager.getInstance()) {
			init();
		}

		// Null when the manager has no entry for this type, since only keys 0 to 4 are filled.
		adInfo = manager.getAdInfo2(viewType);

		// Hidden until setState(0) runs while the view is attached, but registered at once, so
		// type switches reach it even while hidden.
		setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		manager.register(this, viewType);
	}

	public void setState(byte state) {

		Bitmap bitmap = manager.getBitmap();

		switch (state) {
		case 0:

			// A detached view ignores state 0 and keeps its previous state and loadingFailed.
			if (getParent() != null) {
				setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
				hintText.setText(R.string.net_loading);
				// Falls back to the bundled loading drawable when no ad image is decoded.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.loading);
				}
				loadingFailed = false;
				this.state = 0;
			}
			break;
		case 1:
			// Drops the view's hold on the shared bitmap, which the manager recycles on the next
			// switch or on release.
			imageView.setImageBitmap(null);
			if (getParent() != null) {
				mParentView = (ViewGroup) getParent();
				savedLayoutParams = getLayoutParams();
				((ViewGroup) getParent()).removeView(this);
			}

			manager.unregister(this, viewType);
			loadingFailed = false;
			this.state = 1;
			break;
		case 2:
			// Re-adds the view only if state 1 saved a parent, and re-registers it because state 1
			// unregistered it.
			if (getParent() == null && mParentView != null && savedLayoutParams != null) {
				mParentView.addView(this, savedLayoutParams);
				manager.register(this, viewType);
			}
			retryButton.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.net_error);
			hintText.setText(R.string.plugin_net_error);
			loadingFailed = true;
			this.state = 2;
			break;

		default:
			break;
		}

	}
	
	/**
	 * Re-run by the constructor after release has replaced the singleton, so the static manager
	 * follows the new instance.
	 */
	public static void init() {
		manager = LoadingViewManager.getInstance();
		loadingViewWidth = (int) Global.getAppContext().getResources().getDimension(R.dimen.loading_view_width);
		loadingViewHeight = (int) Global.getAppContext().getResources().getDimension(R.dimen.loading_view_height);
	}
	
	private void clearImage() {
		imageView.setImageBitmap(null);
	}
	
	/**
	 * Called by the manager for views of the current type so they pick up the newly decoded bitmap
	 * or redraw the error state.
	 */
	private void refreshState() {
		if (!loadingFailed) {
			setState((byte) 0); 
		} else {
			setState((byte) 2);
		}
	}
	
	public AdInfo getAdInfo() {
		return adInfo;
	}
	
	public boolean isLoadingFailed() {
		return loadingFailed;
	}
	
	public byte getState() {
		return state;
	}
	
	public static class LoadingViewManager {
		
		/**
		 * Volatile so the double-checked locking in getInstance sees a fully built instance.
		 */
		private static volatile LoadingViewManager instance;
		/**
		 * -1 means no type has been selected, and release resets both fields to it.
		 */
		private byte currentType = (byte) -1;
		private byte previousType = (byte) -1;
		private List<LoadingView> views = new ArrayList<LoadingView>();
		private Bitmap bitmap;
		private SparseArray<AdInfo> adInfos;
		
		private LoadingViewManager() {
			// The returned array needs at least five entries; entry i is stored under key i, so
			// view types 0 to 4 map to the requested ids in order.
			AdInfo[] infos = AdInfoManager.getInstance().getAdInfos(new byte[]{7, 9, 13, 16, 22});
			adInfos = new SparseArray<AdInfo>();
			adInfos.put(0, infos[0]);
			adInfos.put(1, infos[1]);
			adInfos.put(2, infos[2]);
			adInfos.put(3, infos[3]);
			adInfos.put(4, infos[4]);
		}
		
		public static LoadingViewManager getInstance() {          
	        if (instance == null) {          
	            synchronized (LoadingViewManager.class) {        
	                if (instance == null) {          
	                    instance = new LoadingViewManager();
	                }          
	            }          
	        }          
	        return instance;          
	    }
		
		public void register(LoadingView loadingView, byte type) {
			// loadImage casts this tag back to Byte, so it must stay the view's tag while the view
			// is registered.
			loadingView.setTag(Byte.valueOf(type));
			views.add(loadingView);
		}
		
		/**
		 * The type is unused, and remove drops only the first occurrence of the view.
		 */
		public void unregister(LoadingView loadingView, byte type) {
			views.remove(loadingView);
		}
		
		public void switchType(byte type) {
			previousType = currentType;
			currentType = type;
			AdInfo adInfo = adInfos.get(currentType);
			loadImage(adInfo == null ? null :adInfo.getImagePath());
			
		}
		
		/**
		 * A null path clears the bitmap, so views fall back to the default drawable.
		 */
		private void loadImage(String url) {
			Bitmap oldBitmap = bitmap;
			if (url == null) {
				bitmap = null;
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options(); 
				// This bounds-only pass reads the image size without allocating pixels.
				opts.inJustDecodeBounds = true;  
				BitmapFactory.decodeFile(url, opts);
				
				int height = opts.outHeight;
				int width = opts.outWidth;

				int sampleSize = 1;
				boolean needSample = height > loadingViewHeight || width > loadingViewWidth;
				if (needSample) {
					final int halfHeight = height / 2;
					final int halfWidth = width / 2;
					// Example: with bounds 200 wide and 100 tall and a 1000x400 image, the halves
					// are 500 and 200; 200/1>100 gives 2, 500/2>200 gives 4, then 50 and 125 fit,
					// so the sample size is 4.
					while ((halfHeight / sampleSize) > loadingViewHeight || (halfWidth / sampleSize) > loadingViewWidth) {
						sampleSize *= 2;
					}
				}
				
	            opts.inSampleSize = sampleSize >= 1 ? sampleSize : 1;
	            opts.inJustDecodeBounds = false;
	            bitmap = BitmapFactory.decodeFile(url, opts);
			}
			// Views of the previous type always lose the image, views of the current type refresh,
			// and other views are cleared only if they are not showing the error image.
			for (LoadingView view : views) {
				byte type = (Byte) view.getTag();
				if (type == previousType) {
					view.clearImage();
				} else if (type == currentType) {
					view.refreshState();
				} else if (!view.isLoadingFailed()) {
					view.clearImage();
				}
			}
			// The old bitmap is recycled only after the loop has updated the views.
			if (oldBitmap != null) {
				oldBitmap.recycle();
			}
		}
		
		/**
		 * Clearing instance makes the next getInstance build a fresh manager, and the next
		 * LoadingView constructor then calls init again.
		 */
		public void release() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (views != null) {
				views.clear();
			}
			if (adInfos != null) {
				adInfos.clear();
			}
			previousType = (byte) -1;
			currentType = (byte) -1;
			instance = null;
		}
		
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		public AdInfo getAdInfo2(byte type){
			return adInfos.get(type);
		}
	}
	
	public void setRetryButtonVisibility(int visibility) {
		retryButton.setVisibility(visibility);
	}
	
	/**
	 * Counters and the ad label are recorded only while the view is visible and not failed; types
	 * other than 0 to 3 add no count, and the caller's listener always runs.
	 */
	public void setRetryListener(final OnClickListener retryListener) {
		retryClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getVisibility() == View.VISIBLE && !loadingFailed) {
					if (null != adInfo)
						LabelRecorder.getInstance().record(1,
								adInfo.getAdZone(), adInfo.getPosId(), adInfo.getAdId(), null);
					switch (viewType) {
					case 0:
						ActionLogger.getInstance().addCount(90);
						break;
					case 1:
						ActionLogger.getInstance().addCount(12);
						break;
					case 2:
						ActionLogger.getInstance().addCount(16);
						break;
					case 3:
						ActionLogger.getInstance().addCount(42);
						break;
					default:
						break;
					}
				}
				retryListener.onClick(v);
			}
		};
		this.retryButton.setOnClickListener(retryClickListener);
	}
}
