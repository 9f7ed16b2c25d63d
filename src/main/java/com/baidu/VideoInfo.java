package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.VideoPlayerFactory;
import com.baidu.webkit.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The web views of one window, each in a wrapper, stacked in this frame; the one at the current
 * index is in front. A view leaving slides out and is handed to the remover once its animation
 * has ended.
 */
public class VideoInfo extends FrameLayout {

    private static final long ANIMATION_DURATION = 300L;

    final FrameLayout viewRemover;
    boolean removing;
    private final List<ViewWrapper> wrappers = new ArrayList<ViewWrapper>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentIndex = -1;

    public VideoInfo(Context context) {
        super(context);
        viewRemover = new FrameLayout(context);
    }

    public VideoInfo getContainer() {
        return this;
    }

    public void addWebView(BdWebView webView, int index) {
        if (webView.getParent() == null) {
            addView(webView, index, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    public void removeWebView(BdWebView webView) {
        removeView(webView);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ViewWrapper getViewWrapper(int index) {
        if (index < 0 || index >= wrappers.size()) {
            return null;
        }
        return wrappers.get(index);
    }

    public ViewWrapper open(BdWebView webView) {
        ViewWrapper wrapper = new ViewWrapper(webView);
        wrappers.add(wrapper);
        currentIndex = wrappers.size() - 1;
        addWebView(webView, getChildCount());
        return wrapper;
    }

    public void close(ViewWrapper wrapper, boolean animateIn, AnimationCallback callback) {
        int index = wrappers.indexOf(wrapper);
        if (index < 0 || removing) {
            return;
        }
        removing = true;
        wrappers.remove(index);
        currentIndex = Math.min(currentIndex, wrappers.size() - 1);
        ViewWrapper next = getViewWrapper(currentIndex);
        new ViewRemovalAnimator(this, callback, wrapper.webView, animateIn,
                next != null ? next : wrapper).run();
    }

    public void setWebViewState(WebView.WebViewState state) {
        forEach(new WebViewStateSetter(this, state));
    }

    public void setWebViewType(WebView.WebViewType type) {
        forEach(new WebViewTypeSetter(this, type));
    }

    public void setVideoPlayerFactory(VideoPlayerFactory factory) {
        forEach(new VideoPlayerFactorySetter(this, factory));
    }

    public void release() {
        postTask(new CacheCleanupTask(this));
    }

    private void forEach(ViewAction action) {
        for (ViewWrapper wrapper : wrappers) {
            action.apply(wrapper);
        }
    }

    Animation createEnterAnimation(float fromXDelta, float toXDelta) {
        return createSlide(fromXDelta, toXDelta);
    }

    Animation createExitAnimation(float fromXDelta, float toXDelta) {
        return createSlide(fromXDelta, toXDelta);
    }

    private Animation createSlide(float fromXDelta, float toXDelta) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta,
                Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        anim.setDuration(ANIMATION_DURATION);
        return anim;
    }

    void postTask(Runnable task) {
        handler.post(task);
    }

    void clearAnimation(View view) {
        view.clearAnimation();
    }

    void resetState() {
        ViewWrapper current = getViewWrapper(currentIndex);
        if (current != null && current.webView.getParent() == null) {
            addWebView(current.webView, getChildCount());
        }
    }

    void onEnterAnimationEnd() {
        ViewWrapper current = getViewWrapper(currentIndex);
        if (current != null) {
            current.webView.requestFocus();
        }
    }

    public interface ViewAction {
        void apply(ViewWrapper holder);
    }

    public interface AnimationCallback {
        void onPreRemove();

        void onPostRemove();
    }

    public static class ViewWrapper {
        public final BdWebView webView;

        public ViewWrapper(BdWebView webView) {
            this.webView = webView;
        }
    }
}
