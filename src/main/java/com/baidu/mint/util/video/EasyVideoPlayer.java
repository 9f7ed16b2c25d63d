/*
 * Wraps an Android MediaPlayer in a FrameLayout that stacks a TextureView, a thumbnail, a centered
 * play icon, a loading spinner and a click layer. init builds the views and hands creation of the
 * MediaPlayer to the supplied executor. After that, player state changes from setSource, start,
 * pause, release and the surface callbacks are submitted to the executor, while view visibility is
 * changed directly on the calling thread. Preparation begins only when a surface, a source and a
 * player all exist and the player is neither prepared nor released, so setSource and surface
 * creation may arrive in either order. A start that comes before preparation is remembered through
 * autoPlay and carried out once preparation finishes.
 */
package com.baidu.mint.util.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.ErrorCallback;
import android.support.v4.widget.CircularProgressDrawable;
import com.baidu.PlayerConfig;

import java.io.IOException;

public class EasyVideoPlayer extends FrameLayout implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener {

    private TextureView textureView;
    private ImageView thumbnailView;
    private ImageView playButton;
    private View clickLayer;
    private CircularProgressDrawable loadingIndicator;

    private ErrorCallback callback;
    private Uri source;

    private MediaPlayer mediaPlayer;
    private Surface surface;

    /**
     * Set by start while unprepared, cleared by pause, and consumed and cleared again by
     * prepareSource.
     */
    private boolean autoPlay = false;
    /**
     * Once true, prepareIfReady refuses to prepare and resetSync does nothing; nothing in this
     * class sets it back to false.
     */
    private boolean released = false;
    private boolean surfaceReady = false;
    /**
     * Set before preparation starts and cleared when it completes or the player is reset;
     * onSurfaceTextureAvailable skips prepareIfReady while it is true.
     */
    private boolean preparing;
    private boolean prepared = false;
    /**
     * Volatile because it is written inside executor tasks but read directly by start.
     */
    private volatile boolean videoRendering = false;
    /**
     * Despite the names, these hold the view's size as reported by the surface callbacks;
     * onVideoSizeChanged passes them as the view dimensions to scaleVideoToFit.
     */
    private int videoWidth;
    private int videoHeight;

    private float volumeLeft = 1.0f;
    private float volumeRight = 1.0f;

    private PlayerConfig executor;

	public EasyVideoPlayer(Context context) {
        super(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * setSource, start, pause, release and setOnVideoClickListener dereference the executor or the
     * views made here, so init must run before any of them.
     */
    public void init(PlayerConfig executor) {
        this.executor = executor;

        initView();

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The player exists only once this task runs, so mediaPlayer can still be null
                // before then, which is why prepareIfReady checks it.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnVideoSizeChangedListener(EasyVideoPlayer.this);
                mediaPlayer.setOnErrorListener(EasyVideoPlayer.this);
                mediaPlayer.setOnInfoListener(EasyVideoPlayer.this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        });
    }

    /**
     * Views added later draw on top: the video is at the bottom, the thumbnail covers it until
     * rendering starts, the icon and spinner sit centered, and the click layer is topmost over the
     * whole area.
     */
    private void initView() {
        final FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        textureView = new TextureView(getContext());
        addView(textureView, fl);
        textureView.setSurfaceTextureListener(this);

        this.thumbnailView = new ImageView(getContext());
        addView(thumbnailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playButton = new ImageView(getContext());
        playButton.setFocusable(false);
        playButton.setClickable(false);

        playButton.setImageResource(R.drawable.icon_play);

        final FrameLayout.LayoutParams ivParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ivParam.gravity = Gravity.CENTER;
        addView(playButton, ivParam);


        final ImageView imageView = new ImageView(getContext());
        loadingIndicator = new CircularProgressDrawable(getContext());
        // 进度条颜色
        loadingIndicator.setColorSchemeColors(0x99FFFFFF);
        loadingIndicator.setArrowEnabled(false);
        loadingIndicator.setAlpha(255);
        imageView.setImageDrawable(loadingIndicator);

        addView(imageView, ivParam);

        clickLayer = new FrameLayout(getContext());
        addView(clickLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public void setSource(final Uri uri) {
        /**
         * 满足条件
         *  0. 其他条件都满足, 才会开始初始化
         *  1. surfaceReady  surface准备好
         *  2. new media player 对象
         *  3. source !=  null
         */
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // When replacing an earlier source, the player is stopped and reset to idle so
                // setDataSource may be called again; the first source skips this.
                boolean oldSource = false;
                if (source != null) {
                    oldSource = true;
                }
                source = uri;
                if (oldSource) {
                    stopSync();
                    resetSync();
                }
                prepareIfReady();
            }
        });
    }

    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports the volumes last passed to start, with both channels below 0.001 counting as silent;
     * for example start(0, 0) gives true and start(0, 1) gives false.
     */
    public boolean isSilentPlaying() {
        return volumeLeft < 0.001f && volumeRight < 0.001f;
    }

    public boolean isPlaying() {
        // The cheaper checks run first so MediaPlayer.isPlaying is queried only on a prepared
        // player that has a surface.
        return mediaPlayer != null && surfaceReady && surface != null && prepared && mediaPlayer.isPlaying();
    }

    public void start(final float volumeLeft, final float volumeRight) {

        this.playButton.setVisibility(GONE);
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(200);
        this.playButton.setAnimation(anim);

        // If a frame has already been shown, the thumbnail is hidden now; otherwise the spinner
        // runs until onInfo reports that rendering started and hides the thumbnail.
        if (videoRendering) {
            this.thumbnailView.setVisibility(GONE);
        } else {
            this.loadingIndicator.start();
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                setVolume(volumeLeft, volumeRight);
                // An unprepared player cannot start, so the request is stored as autoPlay and
                // prepareSource starts playback once preparation completes.
                if (!prepared) {
                    setAutoPlay(true);
                } else {
                    startSync();
                }
            }
        });
    }

    public void pause() {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                // Clearing autoPlay stops a start requested before preparation from playing once
                // preparation finishes.
                setAutoPlay(false);
                if (isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
        this.loadingIndicator.stop();
        this.playButton.setVisibility(VISIBLE);
        this.thumbnailView.setVisibility(VISIBLE);
    }

    public void release() {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                // The flags change before stopping, so any later prepareIfReady or resetSync task
                // leaves the released player alone; errors from release are ignored.
                released = true;
                prepared = false;
                preparing = false;
                stopSync();
                try {
                    mediaPlayer.release();
                } catch (Exception ignore) {
                }
            }
        });

    }

    private void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void setVolume(float volumeLeft, float volumeRight) {
        this.volumeLeft = volumeLeft;
        this.volumeRight = volumeRight;
    }

    /**
     * 发现 “准备好surface” OK, 且 “有播放源” ok, 开始准备播放
     */
    private void prepareIfReady() {
        if (surfaceReady && source != null && mediaPlayer != null && !prepared && !released) {
            try {
                preparing = true;
                // The surface is attached before the data source is set and prepared.
                mediaPlayer.setSurface(surface);
                prepareSource();
            } catch (IOException | IllegalStateException e) {
                // Preparation failures are reported with code -1, unlike player errors, which pass
                // MediaPlayer's own code.
                notifyError(-1, e);
            }
        }
    }

    private void prepareSource() throws IOException {
        if (source.getScheme() != null && (source.getScheme().equals("http") || source.getScheme().equals("https"))) {
            mediaPlayer.setDataSource(source.toString());
        } else if (source.getScheme() != null && source.getScheme().equals("file") && source.getPath().contains("/android_assets/")) {
            AssetFileDescriptor afd = getContext().getAssets().openFd(source.toString().replace("file:///android_assets/", ""));
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else if (source.getScheme() != null && source.getScheme().equals("asset")) {
            AssetFileDescriptor afd = getContext().getAssets().openFd(source.toString().replace("asset://", ""));
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else {
            mediaPlayer.setDataSource(getContext(), source);
        }
        // prepare is synchronous, so the executor task blocks until the source is ready or an
        // exception is thrown to prepareIfReady.
        mediaPlayer.prepare();
        prepared = true;
        preparing = false;
        mediaPlayer.setLooping(true);
        if (autoPlay) {
            startSync();
            this.autoPlay = false;
        } else {
            // Starting and pausing at once leaves the player paused rather than only prepared; a
            // later startSync rewinds to zero before playing.
            mediaPlayer.start();
            mediaPlayer.pause();
        }
    }

    private void startSync() {
        // Because each start seeks to zero, a start after pause restarts the video from the
        // beginning rather than resuming.
        mediaPlayer.setVolume(volumeLeft, volumeRight);
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    private void stopSync() {
        try {
            // stop throws in some player states; ignoring that lets setSource, release and similar
            // callers stop without checking the state first.
            mediaPlayer.stop();
        } catch (Exception ignored) {
        }
    }

    private void resetSync() {
        if (released) {
            return;
        }
        prepared = false;
        preparing = false;
        // Returns the player to idle, after which it must be given a source and prepared again.
        mediaPlayer.reset();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        // Sizes are stored on the callback thread, while the Surface is made and attached inside
        // the executor task.
        videoWidth = width;
        videoHeight = height;

        /**
         * 在mediaplayer 线程设置各种参数
         */
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                surfaceReady = true;
                surface = new Surface(surfaceTexture);
                // 参见mediaPlayer的状态图
                if (prepared) {
                    mediaPlayer.setSurface(surface);
                } else if (!preparing) {
                    prepareIfReady();
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        try {
            // getVideoWidth and getVideoHeight can throw IllegalStateException in some player
            // states, in which case the scale is left unchanged.
            scaleVideoToFit(width, height, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // Returning false means the TextureView does not release the SurfaceTexture itself; the
        // task below releases it after resetting the player, so a later surface triggers a fresh
        // preparation of the kept source.
        this.thumbnailView.setVisibility(VISIBLE);
        this.playButton.setVisibility(VISIBLE);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                resetSync();
                surfaceReady = false;
                videoRendering = false;
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                surfaceTexture.release();
            }
        });
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        scaleVideoToFit(videoWidth, videoHeight, width, height);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The message has the form "Playback (what,extra): reason", and an unlisted code yields
        // "Unknown error"; default sitting before the last case does not change matching, since
        // every case ends in break.
        String error = "Playback (" + what + "," + extra + "): ";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                error += "I/O error";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                error += "Malformed";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                error += "Not valid for progressive playback";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error += "Server died";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                error += "Timed out";
                break;
            default:
                error += "Unknown error";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                error += "Unsupported";
                break;
        }
        notifyError(what, new Exception(error));
        return false;
    }

    private void scaleVideoToFit(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {

        // Keeps the video's aspect ratio inside the view. For a 1080x1920 view and a 1920x1080
        // video, vr is 0.5625 and 1080 times vr is 607; since 1920 exceeds 607, the video becomes
        // 1080x607 and is shifted down (1920 - 607) / 2 = 656 pixels.
        double vr = (double) videoHeight / videoWidth;

        int scaledHeight;
        int scaledWidth;

        if (viewHeight > (int) (viewWidth * vr)) {
            scaledHeight = (int) (vr * viewWidth);
            scaledWidth = viewWidth;
        } else {
            scaledWidth = (int) (viewHeight / vr);
            scaledHeight = viewHeight;
        }

        // Offsets that center the scaled video in the view
        int pivotPointX = (viewWidth - scaledWidth) / 2;
        int pivotPointY = (viewHeight - scaledHeight) / 2;

        Matrix matrix = new Matrix();
        textureView.getTransform(matrix);
        // setScale replaces whatever getTransform loaded; the factors are fractions of the view
        // because TextureView stretches content to fill the view, for example 1.0 and 607 / 1920.
        matrix.setScale((float) scaledWidth / viewWidth, (float) scaledHeight / viewHeight);

        matrix.postTranslate(pivotPointX, pivotPointY);

        textureView.setTransform(matrix);
    }

    private void notifyError(int what, Exception e) {
        if (callback != null) {
            callback.onError(this, what, e);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the first rendered frame matters; the flag changes inside the executor while the
        // thumbnail and spinner are updated directly.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    videoRendering = true;
                }
            });
            this.thumbnailView.setVisibility(GONE);
            this.loadingIndicator.stop();
        }
        return false;
    }

    /**
     * The click layer is the topmost child, so the listener receives taps anywhere on the player.
     */
    public void setOnVideoClickListener(final OnClickListener onClickListener) {
        this.clickLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
            }
        });
    }

}
