/*
 * Shows a full-width popup over an anchor view that previews one image or video, with close,
 * collect and send controls. show resets the per-session state (sent, collectChanged, collected),
 * builds the content and positions the popup, then moves it again whenever the anchor lays out.
 * Media sizes are fractions of the height passed to show. A video plays through a MediaPlayer
 * created when its TextureView's surface is ready and released when that surface is destroyed.
 * Closing through dismiss reports the final collect state and a result action to the listener.
 */
package com.baidu.input.emotion.widget.dialog;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.util.PopupWindowUtil;

import java.io.IOException;

public class PreviewDialog implements
        TextureView.SurfaceTextureListener,
        View.OnClickListener,
        View.OnTouchListener {
    private MediaPlayer mediaPlayer;
    private ImageView closeView;
    private TextView sendView;
    private TextView collectionView;
    private LinearLayout operateLayout;
    private String previewUrl;
    private PreviewDialogListener listener;
    private PopupWindow popupWindow;
    private Context mContext;
    private boolean collected;
    private boolean showCollection;
    private int mediaHeight;
    private boolean sent = false;
    private boolean collectChanged = false;

    /**
     * onSend fires on the send button; onCollectChanged and onResult fire together each time
     * dismiss closes a showing popup.
     */
    public interface PreviewDialogListener {
        void onSend();
        void onCollectChanged(boolean collected);
        void onResult(String result);
    }
    /**
     * thumbUrl is loaded or played, and width and height supply the aspect ratio used for the
     * displayed width.
     */
    public static class PreviewInfo {
        public final String thumbUrl;
        public final boolean isVideo;
        public final int width;
        public final int height;

        public PreviewInfo(String thumbUrl, boolean isVideo, int width, int height) {
            this.thumbUrl = thumbUrl;
            this.isVideo = isVideo;
            this.width = width;
            this.height = height;
        }
    }

    public PreviewDialog(Context context) {
        mContext = context;
        popupWindow = new PopupWindow(mContext);
    }

    public void setListener(PreviewDialogListener listener) {
        this.listener = listener;
    }

    /**
     * dialogMode：1 可收藏未收藏，2 已收藏，3 不显示收藏
     */
    public void show(View anchor, int dialogMode, int mediaHeight, PreviewInfo info) {
        // Nothing is shown without a URL or for a mode other than 1, 2 or 3.
        if (info == null || TextUtils.isEmpty(info.thumbUrl)) return;
        if (dialogMode != 1 &&
                dialogMode != 2 &&
                dialogMode != 3) return;
        // Closing a popup that is showing fires the listener callbacks with its own state.
        dismiss();
        sent = false;
        collectChanged = false;
        // Mode 1 starts uncollected with the button shown, 2 starts collected with it shown, and 3
        // hides the button.
        switch (dialogMode) {
            case 1:
                collected = false;
                showCollection = true;
                break;
            case 2:
                collected = true;
                showCollection = true;
                break;
            case 3:
                collected = false;
                showCollection = false;
                break;
            default:
                break;
        }
        this.mediaHeight = mediaHeight;
        this.previewUrl = info.thumbUrl;
        int width = Global.screenWidth;
        int height = mediaHeight;
        popupWindow.setContentView(createContentView(info));
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xc0000000));
        popupWindow.setOutsideTouchable(true);
        // The popup stays unfocusable, so input focus stays in the window under it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Each relayout of the anchor moves the popup to the recomputed location, but only while
        // the keymap view manager reports an active view; -1 keeps the current size.
        anchor.addOnLayoutChangeListener(
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    if (Emotion.getKeymapViewManager().getActiveView() != null) {
                        int[] location = new int[2];
                        PopupWindowUtil.computeLocation(location, anchor, 0 ,0);
                        popupWindow.update(location[0], location[1], -1, -1);
                    }

            });
        int[] location = new int[2];
        PopupWindowUtil.computeLocation(location, anchor, 0 , 0);
        // A popup needs a shown anchor with a window token; otherwise show returns with the
        // content built but nothing displayed.
        if (anchor != null && anchor.isShown() && anchor.getWindowToken() != null) {
            popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0], location[1]);
        }
    }

    public void dismiss() {
        // Callbacks fire only while a popup is showing and before it closes, so the listener sees
        // this session's state.
        if (popupWindow.isShowing()){
            if (listener != null){
                listener.onCollectChanged(collected);
                listener.onResult(getResultAction());
            }
            popupWindow.dismiss();
        }
    }

    private RelativeLayout createContentView(PreviewInfo info) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout contentView = (RelativeLayout)inflater.inflate(R.layout.preview_show, null, false);
        // Tapping the area around the controls closes the preview.
        contentView.setOnClickListener(view -> dismiss());
        if (info.isVideo) {
            TextureView textureView = (TextureView)contentView.findViewById(R.id.preview_video);
            textureView.setSurfaceTextureListener(this);
            int textureWidth = (int) (textureView.getLayoutParams().height * 0.75f);
            textureView.getLayoutParams().width = textureWidth;
            bindMediaView(textureView, info);
            contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            ImageView imageView = (ImageView) contentView.findViewById(R.id.preview_icon);
            ImageLoader.with(mContext)
                    .load(info.thumbUrl)
                    .into(imageView);
            bindMediaView(imageView, info);
        }
        closeView = (ImageView)contentView.findViewById(R.id.close_preview);
        // The touch listener only swaps the icon and returns false, so the click still reaches
        // onClick.
        closeView.setOnTouchListener(this);
        closeView.setOnClickListener(this);
        collectionView = (TextView)contentView.findViewById(R.id.collection);
        collectionView.setOnClickListener(this);
        sendView = (TextView)contentView.findViewById(R.id.send);
        sendView.setOnClickListener(this);
        operateLayout = (LinearLayout)contentView.findViewById(R.id.operate_layout);
        RelativeLayout.LayoutParams operateParams = (RelativeLayout.LayoutParams)operateLayout.getLayoutParams();
        operateParams.bottomMargin = getOperateBottomMargin();
        updateCollectButton();
        return contentView;
    }

    //兼容高矮手机view
    private void bindMediaView(View mediaView, PreviewInfo info) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
        // Width follows the media's aspect ratio at the fixed display height: mediaHeight 1000 and
        // a 720x1280 video give height 500 and width 500*720/1280 = 281.
        layoutParams.width = getMediaWidth(info.width, info.height);//动态计算宽高
        layoutParams.height = getMediaHeight();
        layoutParams.topMargin = getMediaTopMargin();
        // Clicks on the media match none of the onClick branches, so they are absorbed without
        // closing the preview.
        mediaView.setOnClickListener(this::onClick);
        mediaView.setVisibility(View.VISIBLE);
    }

    private void updateCollectButton() {
        if (!showCollection) {
            collectionView.setVisibility(View.GONE);
        } else {
            Drawable drawable;
            if (collected) {
                drawable = mContext.getResources().getDrawable(R.drawable.collection);
                collectionView.setText(R.string.has_collected);
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.not_collection);
                collectionView.setText(R.string.collection);
            }
            int size = PixelUtils.dip2px(mContext, 17);
            // setCompoundDrawables uses the drawable's own bounds, so a 17 dp square is set first.
            drawable.setBounds(0, 0, size, size);
            collectionView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new player is made each time the surface appears; it plays previewUrl in a loop, and
        // prepare blocks until the player is ready.
        mediaPlayer = new MediaPlayer();
        Surface surface;
        try {
            surface = new Surface(texture);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(previewUrl);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        } catch (IOException e) {
        }
    }
    /**
     * Layout fractions of mediaHeight: top margin 0.144, media height 0.5 and operate bar bottom
     * margin 0.076, so 1000 px gives 144, 500 and 76.
     */
    private int getMediaTopMargin() {
        return (int) (mediaHeight * 0.144);
    }
    private int getMediaHeight() {
        return (int) (mediaHeight * 0.5);
    }
    private int getMediaWidth(int videoWidth, int videoHeight) {
        // Multiplying before dividing keeps integer precision; expects a non-zero videoHeight.
        return getMediaHeight() * videoWidth / videoHeight;
    }
    private int getOperateBottomMargin() {
        return (int) (mediaHeight * 0.076);
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Releases the player, then returns true so the TextureView releases the SurfaceTexture
        // itself.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        return true;
    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_preview) {
            dismiss();
        } else if (id == R.id.collection) {
            // Toggles locally and marks a change; nothing is reported until dismiss.
            collected = !collected;
            collectChanged = true;
            updateCollectButton();
        } else if (id == R.id.send) {
            // Without a listener the send button does nothing and the popup stays open.
            if (listener !=null){
                sent = true;
                listener.onSend();
                dismiss();
            }
        }
    }

    private String getResultAction() {
        // Collect wins over send: "collect" after a change that ends collected, else "send" if
        // sent, else "preview". Toggling on then off leaves collectChanged set but collected
        // false, so the result falls back to "send" or "preview".
        String action = "preview";
        if (collectChanged && collected) {
            action = "collect";
        } else if (sent) {
            action = "send";
        }
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.close_preview) {
            updateCloseIcon(event);
        }
        return false;
    }

    private void updateCloseIcon(MotionEvent event) {
        // Down shows the pressed icon and up restores the normal one; other actions leave the icon
        // as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                closeView.setImageResource(R.drawable.icon_close_pressed);
                break;
            case MotionEvent.ACTION_UP:
                closeView.setImageResource(R.drawable.icon_close_normal);
                break;
            default:
                break;
        }
    }
}
