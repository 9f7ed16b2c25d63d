/*
 * Plays a looping preview video for an AR emoticon inside a FrameLayout, with an image placeholder
 * shown until the first video frame renders. setUp stores the bean and adds the TextureView. When
 * its surface becomes available, an OpenMediaPlayer task runs on the WorkerManager pool, or waits
 * as pending while paused; it resolves a cached or downloaded path, binds the Surface and prepares
 * asynchronously. The MediaPlayer listeners then set volume and autostart from the tab type, the
 * stored voice setting and the focused flag, and remove the placeholder at render start.
 * Destroying the surface releases the player on the pool and drops the pending task.
 */
package com.baidu.input.emotion.type.ar.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.imageloader.Priority;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.utils.ARShareCacheUtils;
import com.baidu.input.emotion.util.VideoLoader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
		View.OnClickListener {

	private TextureView textureView;
	/**
	 * Created lazily on a worker thread by the open task and set to null by ReleaseMediaPlayer, so
	 * the UI-thread methods check it for null before each use.
	 */
	private volatile MediaPlayer mediaPlayer;
	/**
	 * Starts as the bean's preview URL; resolveVideoUrl and the download callback replace it with
	 * a local cache path when one exists, and the open task passes whatever value it holds to
	 * setDataSource.
	 */
	private String videoUrl;
	private ImageView placeholderView;
	/**
	 * Kept so surface destruction can take it out of the pending list and release its Surface, and
	 * so the error listener can rerun it.
	 */
	private Runnable openMediaPlayerTask;
	private Context context;
	private int placeholderId = -1;//-1为不设置没有占位图
	private boolean completed = false;//MediaPlayer播放完成
	private boolean looping = true;//默认循环，MediaPlayer循环播放
	/**
	 * When true at surface availability, the open task is queued as pending instead of being run.
	 */
	private boolean paused = false;
	/**
	 * Chooses the placeholder drawable and, through isVoiceAllowed and the prepared listener, the
	 * volume and autostart rules.
	 */
	private int tabType = -1;
    /**
     * Becomes true after an onPrepared of the current player; bindPlayerListeners and the error
     * listener reset it. start, pause and onClick check it so start is not called on an unprepared
     * player.
     */
    private AtomicBoolean prepared = new AtomicBoolean(false);
    /**
     * Set by start, pause and setFocus; read while prepared is false to decide whether a basic-tab
     * video starts on its own.
     */
    private AtomicBoolean focused = new AtomicBoolean(false);
	private ArBaseBean arBean;
	private Map<String, String> extras;
	private onVideoPreparedListener preparedListener;
    private VideoClickListener clickListener;

	/**
	 * Shared by every player: the placeholder image fills the view and loads at immediate
	 * priority.
	 */
	private static final ImageOption fitImageOption = new ImageOption.Builder().
            scaleType(ImageView.ScaleType.FIT_XY).priority(Priority.IMMEDIATE).build();

	public VideoPlayer(Context context) {
		this(context, null);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyAttributes(context, attrs);
	}

	/**
	 * Call before the surface appears: onSurfaceTextureAvailable reads arBean for the placeholder
	 * image, and resolveVideoUrl reads its preview URL. Adding the TextureView to the layout is
	 * what leads to the surface callback.
	 */
	public void setUp(ArBaseBean bean, Map<String, String> extras) {
		this.arBean = bean;
		this.extras = extras;
		this.videoUrl = bean.getPreviewUrl();
		//先加载textureview
		attachTextureView();
	}

	/**
	 * 设置标志位
	 * @param type
	 */
	public void setTabTag(int type){
		// Only changes the volume and autostart rules; the placeholder was already picked from the
		// XML attribute in the constructor.
		this.tabType = type;
	}

	/**
	 * Reads tab_type from XML, defaulting to -1, and maps it to a placeholder. The basic, funny,
	 * love and joy tabs share ar_layer_emoticon, the my-emotion tab has its own drawable, and any
	 * other value, including -1, gets ar_placeholder_layer. The chosen drawable is also set as the
	 * view background, so something shows before the TextureView is attached.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayer);
		tabType = typedArray.getInteger(R.styleable.VideoPlayer_tab_type, -1);
		typedArray.recycle();
		switch (tabType){
			case VideoPlayerManager.TABTYPE_BASIC://基本
			case VideoPlayerManager.TABTYPE_FUNNY://恶搞
			case VideoPlayerManager.TABTYPE_LOVE://浪漫
			case VideoPlayerManager.TABTYPE_JOY: //欢乐
				placeholderId = R.drawable.ar_layer_emoticon;
				break;

			case VideoPlayerManager.TABTYPE_MYEMOTION://特效表情
				placeholderId = R.drawable.ar_my_emotion_placeholder;
				break;

			default:
				placeholderId = R.drawable.ar_placeholder_layer;
				break;
		}
		setBackgroundResource(placeholderId);
		// Creates the TextureView and registers this view as its listener, but the view is not
		// added to the layout until setUp.
		initTextureView();
	}

	/**
	 * Removing and re-adding the ImageView makes it the last child, so it draws over the
	 * TextureView. A negative placeholderId, which setPlaceholder allows, falls back to
	 * ar_layer_emoticon.
	 */
	private void showPlaceholder(){
		if (placeholderId < 0){
			placeholderId = R.drawable.ar_layer_emoticon;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		if (placeholderView==null) {
			placeholderView = new ImageView(context);
		}
		if (placeholderView.getParent()!=null){
			removeView(placeholderView);
		}
		placeholderView.setBackgroundResource(placeholderId);
		addView(placeholderView, params);
	}

	private void initTextureView() {
		if (textureView == null) {
			textureView = new TextureView(context);
			textureView.setKeepScreenOn(true);
			textureView.setSurfaceTextureListener(this);
		}
	}

	/**
	 * A player created after ReleaseMediaPlayer gets its listeners and a fresh prepared flag
	 * through bindPlayerListeners.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			bindPlayerListeners();
		}
	}

	private void attachTextureView() {
		// Removing first lets setUp be called again without adding the same TextureView twice,
		// which addView would reject for a child that already has a parent.
		removeView(textureView);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT,
				Gravity.CENTER);
		addView(textureView, params);
	}

	/**
	 * Runs each time the TextureView gets a new surface. It puts the placeholder on top, loads the
	 * bean's getVideoUrl image into it, and builds a new open task for this surface, so onPrepared
	 * can fire once for the image load and again at render start.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
		showPlaceholder();

		if (arBean!=null) {
			ImageLoader.with(context).load(arBean.getVideoUrl()).option(fitImageOption)
					.listener(new ImageLoadListener() {
						@Override
						public void onLoadSuccess(Drawable drawable) {
							if (preparedListener!=null){
								preparedListener.onPrepared();
							}
						}

						@Override
						public void onLoadFailed(Drawable drawable) {

						}
					}).into(placeholderView);
		}

		Log.i(VideoPlayerManager.TAG, "onSurfaceTextureAvailable isPause = "+paused);
		openMediaPlayerTask = new OpenMediaPlayer(surfaceTexture);
		// While paused, the task waits in WorkerManager's pending list until executePending
		// submits it.
		if (!paused){
			WorkerManager.getInstance().execute(openMediaPlayerTask);
		}else {
			WorkerManager.getInstance().addPending(openMediaPlayerTask);
		}

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	/**
	 * Releasing the player is queued on the pool. The task for this surface is taken out of the
	 * pending list so it cannot open a destroyed surface, and the Surface wrapping the texture is
	 * released. Returning true lets the TextureView release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		WorkerManager.getInstance().execute(new ReleaseMediaPlayer());
		WorkerManager.getInstance().removePending(openMediaPlayerTask);
		if (openMediaPlayerTask instanceof OpenMediaPlayer) {
			((OpenMediaPlayer) openMediaPlayerTask).releaseSurface();
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onClick(View view) {
		//这是音乐播放和暂停
		if (mediaPlayer!=null) {
            // The click listener is told before the play state toggles, and only while a player
            // exists.
            if (clickListener!=null){
                clickListener.onVideoClick(this);
            }
			// A prepared player that is not playing starts again; otherwise not playing leads to
			// prepareAsync. An IllegalStateException from a player state that rejects the
			// call is only logged.
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					if (prepared.get()) {
						mediaPlayer.start();
					} else if (!mediaPlayer.isPlaying()) {
						mediaPlayer.prepareAsync();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void setLoop(boolean looping){
		this.looping = looping;
	}

    /**
     * With voice enabled in storage the volume becomes 0.6 on both channels, otherwise 0.
     */
    public void setDefaultVolume(){
		if (VideoPlayerManager.isVoiceEnabled()){
			setVolumeNormal();
		}else {
			mute();
		}
	}

    public void setVideoClickListener(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void setVolumeNormal() {
		if (mediaPlayer!=null) {
			try {
				mediaPlayer.setVolume(0.6f, 0.6f);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void mute() {
		if (mediaPlayer!=null) {
			try {
				mediaPlayer.setVolume(0, 0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * true restores the 0.6 volume and false mutes; the stored voice setting is not changed.
	 */
	public void setVoiceState(boolean state){
		if (state){
			setVolumeNormal();
		}else {
			mute();
		}
	}

	/**
	 * Clearing focus also keeps a basic-tab player that is still preparing from starting on its
	 * own. A prepared player is paused and muted; an unprepared one is left as it is.
	 */
	public void pause(){
		focused.set(false);
		if (mediaPlayer!=null && prepared.get()) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
                mute();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets focus first, so a basic-tab player that is still preparing starts from the prepared
	 * listener. A prepared, idle player starts here. When isVoiceAllowed is false, for example on
	 * a basic tab with voice enabled, the volume goes back to 0.6 after pause muted it.
	 */
	public void start(){
		focused.set(true);
		if (mediaPlayer!=null && prepared.get()) {
			try {
				if (!mediaPlayer.isPlaying()) {
					Log.i(VideoPlayerManager.TAG, "start mediaPlayer = "+mediaPlayer.toString());
					mediaPlayer.start();
				}
				if (!isVoiceAllowed()) {
					setVolumeNormal();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the player on the calling thread rather than on the pool.
	 */
	public void onRecycle(){
		new ReleaseMediaPlayer().run();
	}

	public boolean isPause() {
		return paused;
	}

	/**
	 * Only affects the next surface availability; a task that is already running is not stopped.
	 */
	public void setPause(boolean pause) {
		Log.i(VideoPlayerManager.TAG, "VideoPlayer, setPause = "+pause);
		this.paused = pause;
	}

	public void setPreparedListener(onVideoPreparedListener listener){
		this.preparedListener = listener;
	}

	public void setPlaceholder(int placeholderId){
		this.placeholderId = placeholderId;
	}

	/**
	 * Runs on a pool thread. It creates the player if needed, resolves the source path, wraps the
	 * SurfaceTexture in a Surface and prepares asynchronously. Any exception, such as
	 * setDataSource on a player that is not idle, is only logged.
	 */
	class OpenMediaPlayer implements Runnable {

		private SurfaceTexture surfaceTexture;
		private Surface surface;

		OpenMediaPlayer(SurfaceTexture surfaceTexture) {
			this.surfaceTexture = surfaceTexture;
		}

		private void releaseSurface() {
			if (surface != null) {
				surface.release();
				surface = null;
			}
		}

		@Override
		public void run() {
			try {
				initMediaPlayer();
				if (mediaPlayer != null) {
					Log.i(VideoPlayerManager.TAG, "OpenMediaPlayer url = "+videoUrl);
					resolveVideoUrl();
					mediaPlayer.setDataSource(videoUrl);
					// The Surface is reused when the error listener reruns the task, so one
					// Surface wraps this texture until releaseSurface.
					if (surface == null) {
						surface = new Surface(surfaceTexture);
					}
					mediaPlayer.setSurface(surface);
					mediaPlayer.prepareAsync();
				}
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}

	/**
	 * The lock is the class object, so releases from all VideoPlayer instances are serialized; the
	 * null check keeps a second release from touching a released player.
	 */
	class ReleaseMediaPlayer implements Runnable {

		@Override
		public void run() {
			synchronized (ReleaseMediaPlayer.class){
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}

	/**
	 * A true result makes the prepared listener mute the player. For the basic, funny, love and
	 * joy tabs it is true when voice is disabled. For any other tab, such as my-emotion, it is
	 * always true, so those videos are muted on prepare.
	 */
	private boolean isVoiceAllowed(){
		switch (tabType){
			case VideoPlayerManager.TABTYPE_BASIC://基本
			case VideoPlayerManager.TABTYPE_FUNNY://恶搞
			case VideoPlayerManager.TABTYPE_LOVE://浪漫
			case VideoPlayerManager.TABTYPE_JOY: //欢乐
				return !VideoPlayerManager.isVoiceEnabled();
			default:
				return true;
		}
	}

	/**
	 * 下载视频
	 */
	private void downloadVideo(final String url){
		// On success the local file path replaces videoUrl and is stored in the share cache under
		// the remote URL, so the next lookup finds it. On failure videoUrl stays the remote URL.
		// Either change reaches the player only on a later setDataSource.
		VideoLoader.loadVideo(url, new VideoLoader.VideoDownloadListener() {
			@Override
			public void onVideoReady(File file) {
				videoUrl = file.getAbsolutePath();
				ARShareCacheUtils.getInstance().putCache(url,
						file.getAbsolutePath(),
						258);
			}

			@Override
			public void onVideoFailed() {
				videoUrl = url;
			}
		});
	}
	/**
	 * Prefers a cached local file for the preview URL. With no cache entry it plays the remote URL
	 * and starts a download that fills the cache. It does nothing without a bean or with an empty
	 * preview URL, leaving videoUrl as it is.
	 */
	private void resolveVideoUrl(){
		//尝试加载
		if (arBean!=null&&!TextUtils.isEmpty(arBean.getPreviewUrl())) {
			final String url = arBean.getPreviewUrl();
			ARShareCacheUtils.getInstance().fetchCachedPath(url,
					258,
					cachePath -> {
						if (TextUtils.isEmpty(cachePath)){
							videoUrl = url;
							downloadVideo(url);
						}else {
							videoUrl = cachePath;
						}
					});
		}
	}


	/**
	 * Unlike start, this changes no playback; it only affects whether a basic-tab video starts on
	 * its own while prepared is false.
	 */
	public void setFocus(boolean focus){
        focused.set(focus);
    }

	private void bindPlayerListeners(){
	    if (mediaPlayer!=null) {
            prepared.set(false);
	        // Non-basic tabs start on every prepare. A basic tab starts only while prepared is
	        // false, that is on the first prepare or after an error reset, and only if focused.
	        // Example: basic tab, voice enabled, focused: isVoiceAllowed is false, the volume
	        // becomes 0.6, playback starts and prepared becomes true.
	        mediaPlayer.setOnPreparedListener(mediaPlayer -> {
	            Log.i(VideoPlayerManager.TAG, "setOnPreparedListener mediaPlayer = "+VideoPlayer.this.mediaPlayer.toString());
                if (isVoiceAllowed()) {
                    mute();
                }else {
                    setDefaultVolume();
                }
                if (tabType!=VideoPlayerManager.TABTYPE_BASIC) {
                    mediaPlayer.start();
                }

                if (!prepared.get()) {//if first play
                    if (focused.get()) {
                        mediaPlayer.start();
                    }
                }

                prepared.set(true);

            });

            // Marks completed and, when looping, seeks to the start and plays again; with looping
            // off the player stays at the end.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                completed = true;
                if (mediaPlayer!=null && !mediaPlayer.isPlaying()&&looping){
                    mediaPlayer.seekTo(0);
                    if (!mediaPlayer.isPlaying()) {
                        try {
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

	        mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                // Reset returns the player to idle so the open task can set the data source again.
                // If reset throws, the player is released and the open task creates a new one. The
                // task reruns on the callback's thread, only when the failed player had prepared.
                boolean wasPrepared = prepared.getAndSet(false);
                try {
                    mediaPlayer.reset();
                } catch (IllegalStateException e) {
                    //这种极端情况，就直接把错误releae掉吧
                    new ReleaseMediaPlayer().run();
                }
                // An error brings the placeholder back, re-adding it if render start had removed
                // it.
                if (placeholderView.getParent()==null){
                    showPlaceholder();
                }
                if (placeholderView.getVisibility()!=VISIBLE){
                    placeholderView.setVisibility(VISIBLE);
                }
                if (openMediaPlayerTask!=null && wasPrepared){
                    openMediaPlayerTask.run();
                }
                if (mediaPlayer!=null){
                    Log.i(VideoPlayerManager.TAG, "setOnErrorListener mediaPlayer = "+mediaPlayer.toString());
                }
                return true;
            });

            // The first rendered frame notifies the prepared listener and removes the placeholder;
            // returning true marks the info as handled.
            mediaPlayer.setOnInfoListener((mediaPlayer, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    if (preparedListener!=null){
                        preparedListener.onPrepared();
                    }
                    if (placeholderView!=null&&placeholderView.getParent()!=null){
                        removeView(placeholderView);
                    }
                }
                return true;
            });
        }

	}


    public interface VideoClickListener {
        void onVideoClick(VideoPlayer videoPlayer);
    }

    /**
	 * 视频加载回调
	 */
	public interface onVideoPreparedListener {
		void onPrepared();
	}
}
