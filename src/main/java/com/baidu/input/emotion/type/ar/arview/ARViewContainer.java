/*
 * Places AR views and a full-size detail overlay into a view container chosen once at
 * construction. The container is the context itself when it implements ARActiivityContract,
 * otherwise the one registered under "KEY_CAND". Outside that activity, added views get a height
 * of keymap plus candidate bar, so they cover the keyboard area. showDetailView builds a fresh
 * overlay on each call and keeps the latest in detailView, which dismissDetailView removes. A tap
 * that reaches the overlay also removes it and reports to the dismiss listener.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

public class ARViewContainer {

    private Context context;
    private FrameLayout detailView;
    /**
     * Set by initContainer in the constructor; every add and remove in this class goes to it.
     */
    private IViewContainer container;

    public ARViewContainer(Context context) {
        this.context = context;
        initContainer();
    }

    /**
     * 展示详情页视图
     */
    public void showDetailView(View target) {
        detailView = new FrameLayout(context);
        FrameLayout.LayoutParams detailLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        detailView.setLayoutParams(detailLp);
        detailView.setBackgroundResource(R.drawable.ar_detail_bg);

        FrameLayout.LayoutParams targetLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        detailView.addView(target, targetLp);
        detailView.setClickable(true);
        // The listener sits on the overlay, so v is the overlay; taps the target consumes do not
        // arrive here. The overlay is removed through the container, then the listener, if set,
        // receives the target view.
        detailView.setOnClickListener(v -> {
            if (v != target) {
                container.removeView(v);
                if (dismissListener != null) {
                    dismissListener.onDismiss(target);
                }
            }

        });
        // The height is changed after setLayoutParams; it still applies because the same detailLp
        // object is passed to addView below.
        if (!(context instanceof ARActiivityContract)) {
            detailLp.height =
                    Emotion.getKeymapViewManager().getKeymapHeight() + Emotion.getKeymapViewManager().getCandHeight();
        }
        addView(detailView, detailLp);
    }

    /**
     * 关闭详情页视图
     */
    public void dismissDetailView() {
        // Removes only the latest overlay and does not call the dismiss listener; detailView keeps
        // its reference afterwards.
        if (detailView != null) {
            removeView(detailView);
        }
    }

    /**
     * 将视图加入容器
     */
    public void addViewToContainer(View view) {
        // Same height rule as showDetailView, e.g. keymap 600 px plus candidate bar 100 px gives
        // 700 px; inside the activity the view is added without params.
        if (!(context instanceof ARActiivityContract)) {
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            lp.height =
                    Emotion.getKeymapViewManager().getKeymapHeight() + Emotion.getKeymapViewManager().getCandHeight();
            container.addView(view, lp);
        } else {
            container.addView(view);
        }
    }

    /**
     * 将视图从容器中移除
     */
    public void removeViewIfPresent(View view) {
        if (view != null) {
            removeView(view);
        }
    }

    private void addView(View view, ViewGroup.LayoutParams lp) {
        container.addView(view, lp);
    }

    private void removeView(View view) {
        container.removeView(view);
    }

    private void initContainer() {
        if (context instanceof ARActiivityContract) {
            container = (IViewContainer) context;
        } else {
            // Falls back to the shared container registered under "KEY_CAND".
            container = ViewContainer.getViewContainer("KEY_CAND");
        }
    }

    /**
     * 详情页关闭监听回调接口
     */
    public interface IDismissListener {
        void onDismiss(View view);
    }

    /**
     * Only the most recent listener is kept; null turns notification off.
     */
    public void setDismissListener(IDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private IDismissListener dismissListener;
}
