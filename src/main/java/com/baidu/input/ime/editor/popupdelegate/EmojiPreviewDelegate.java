/*
 * Shows a preview bubble above a tapped emoji key, holding an ImageView for an image or a
 * TextureView that plays a looping video. The constructor builds the whole view tree: it clears
 * the popup view, puts the preview view into a 104x104 dp container with a bubble background, and
 * adds a dimming mask in night mode. It then positions the container from the key rect.
 * setPreviewDrawable fills the image case. In the video case setVideoPath must run before the
 * texture becomes available, because onSurfaceTextureAvailable reads videoPath to start the
 * player. Any touch down dismisses the popup, and the surface-destroyed callback frees the player
 * and the surface.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

import java.io.IOException;

public class EmojiPreviewDelegate extends AbsPopupDelegate implements TextureView.SurfaceTextureListener {

    private String videoPath;
    /**
     * Chosen once in the constructor and decides which of imageView or textureView exists; the
     * other stays null.
     */
    private boolean isVideo;
    /**
     * Kept so releaseResources can recycle it if it is a GifDrawable.
     */
    private Drawable previewDrawable;

    private ImageView imageView;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    private RelativeLayout container;

    public EmojiPreviewDelegate(KeymapPopupView keymapViewManager, Rect rect, boolean isVideo) {
        super(keymapViewManager);
        this.isVideo = isVideo;
        // Clears any earlier popup content before this preview's views are added.
        popupView.removeAllViews();
         if (!isVideo) {
             imageView = new ImageView(keymapViewManager.getContext());
        }else{
             textureView = new TextureView(keymapViewManager.getContext());
             textureView.setSurfaceTextureListener(this);

        }
        container = new RelativeLayout(keymapViewManager.getContext());
        container.setBackgroundResource(R.drawable.emoji_preview);
        int previewWidth;
        int previewHeight;
         if (!isVideo) {
             // Images get an 83x83 dp area; video gets 62x83 dp.
             previewWidth=(int) (83 * Global.screenDensity);
             previewHeight=(int) (83 * Global.screenDensity);
        }else {
             previewWidth=(int) (62 * Global.screenDensity);
             previewHeight=(int) (83 * Global.screenDensity);

        }
             RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(
                     previewWidth,previewHeight);
        containerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin is 12/96 of the key height, so a 96 px key gives 12 px.
        containerParam.setMargins(0, (int) (rect.height() * 12f / 96f), 0, 0);
         if (!isVideo) {
            container.addView(imageView, containerParam);
        }else {
             container.addView(textureView, containerParam);
        }
         int containWidth=(int) (104 * Global.screenDensity);
         int containHight=(int) (104 * Global.screenDensity);
        // In night mode a second copy of the bubble drawable, tinted with a multiply color filter,
        // is added after the preview. It is therefore drawn over both the preview and the
        // background.
        if (ImePref.nightMode) {
            ImageView nightModeMask = new ImageView(keymapViewManager.getContext());
            Drawable mask = keymapViewManager.getContext().getResources().getDrawable(R.drawable.emoji_preview);
            mask.setColorFilter(new PorterDuffColorFilter(0x7F000000, PorterDuff.Mode.MULTIPLY));
            nightModeMask.setBackgroundDrawable(mask);
            RelativeLayout.LayoutParams maskLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            maskLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(nightModeMask, maskLP);
        }


        // Centres the container on the key: key left 200, width 100 and density 3 give a 312 px
        // container and a left margin of 94.
        int moveleft = rect.left + rect.width() / 2 - containWidth / 2;
        // The bottom margin is the keymap height minus the key's top minus 3 dp; height 900, top
        // 300 and density 3 give 591.
        int moveBottom = (int) (Global.imeService.getKeymapViewManager().getKeymapViewHeight() - rect.top - 3*Global.screenDensity);
        RelativeLayout.LayoutParams popupContentLp = new RelativeLayout.LayoutParams(
                containWidth,containHight);
        popupContentLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popupContentLp.setMargins(moveleft, 0, 0, moveBottom);
        popupView.addView(container, popupContentLp);
    }


    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
        // The first touch down closes the preview; the other touch events are ignored.
        popupView.dismiss();
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onTouchMoveAt(int x, int y) {
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        if (previewDrawable != null) {
            // Only a GifDrawable is recycled; any other drawable is just dropped.
            if (previewDrawable instanceof GifDrawable) {
                ((GifDrawable) previewDrawable).recycle();
            }
        }
        previewDrawable = null;
    }


    @Override
    public int getBottomOffset() {
        // Places the popup so that its bottom lines up with the bottom of the keymap view.
        return Global.imeService.getKeymapViewManager().getKeymapViewTop()+Global.imeService.getKeymapViewManager().getKeymapViewHeight()
                - getViewHeight();
    }

    /**
     * Only for image previews, since imageView is created only when isVideo is false. When isyj is
     * true, the drawable's callback is set to the image view so that its invalidations redraw it.
     */
    public void setPreviewDrawable(Drawable previewDrawable, boolean isyj) {
        this.previewDrawable = previewDrawable;
        imageView.setImageDrawable(this.previewDrawable);
        if (isyj) {
            this.previewDrawable.setCallback(imageView);
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath=videoPath;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new player is created each time a surface becomes available. prepare runs
        // synchronously, and on an IOException the trace is printed and the player is not started.
        mediaPlayer = new MediaPlayer();
        try {
            Surface s=new Surface(surface);
            videoSurface=s;
            mediaPlayer.setSurface(s);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setVolume(1,1);
            // If the player ever completes, it releases itself.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
        if(videoSurface!=null){
            videoSurface.release();
            videoSurface=null;
        }
        // Returning true tells the TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
