/*
 * Shows a popup over the keyboard in which the user picks one of the layouts supplied by
 * AILayoutSelectPresenter and confirms it. updateLayout builds the whole view tree: a divider, a
 * bottom container covering the keyboard and candidate bar, a title, one LayoutNodeView per layout
 * and a confirm button. It also registers a global layout listener on the soft keyboard view so
 * the popup is updated when the keyboard re-lays out. Node clicks keep a single selection in
 * selectedNodeView, and the confirm button hands it to presenter.switchLayout. The confirmed flag
 * set there is written to preferences by isInteractive.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.presenter.AILayoutSelectPresenter;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.List;

public class AILayoutSelectDelegate extends AbsPopupDelegate implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Shared by every LayoutNodeView, which sets its color and size on each draw. Centered
     * alignment lets onDraw pass the view's horizontal midpoint as the text x.
     */
    private Paint textPaint = new ImeBasePaint();
    private final AILayoutSelectPresenter presenter;
    /**
     * Set only by a successful confirm click; read by isInteractive to decide whether to store the
     * preference flag.
     */
    private boolean confirmed;
    private LayoutNodeView selectedNodeView;
    private LayoutNodeView[] nodeViews;

    public AILayoutSelectDelegate(KeymapPopupView popupView) {
        super(popupView);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        presenter = new AILayoutSelectPresenter();
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
        // Height of the keyboard plus the candidate bar, less one pixel. For example, 800 + 120 -
        // 1 = 919: the container fills the bottom 919 px and the one-pixel divider sits right
        // above it, so together they cover the 920 px.
        int anchorOffset = Global.imeService.getKeymapViewManager().getKeyboardHeight()
                + Global.imeService.getKeymapViewManager().getCandidateBarHeight() - 1;

        RelativeLayout.LayoutParams splitLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        splitLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        splitLineParams.bottomMargin = anchorOffset;
        View splitLine = new View(popupView.getContext());
        splitLine.setBackgroundColor(0xFF888888);
        popupView.addView(splitLine, splitLineParams);

        RelativeLayout.LayoutParams contentContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                anchorOffset);
        contentContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        FrameLayout contentContainer = new FrameLayout(popupView.getContext());
        contentContainer.setBackgroundResource(R.drawable.layout_select_bg);
        popupView.addView(contentContainer, contentContainerParams);

        // Order matters: addLayoutNodes must run before the confirm button is clicked, because it
        // fills nodeViews and the initial selectedNodeView that the button reads.
        addTitle(contentContainer);
        addLayoutNodes(contentContainer);
        addConfirmButton(contentContainer);

        addLayoutListener();
    }

    /**
     * Skips registration when the soft keyboard view is null, so the popup then keeps its initial
     * position.
     */
    private void addLayoutListener() {
        SoftKeyboardView softKeyboardView = imeService.softKeyboardView;
        if (softKeyboardView != null) {
            softKeyboardView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void removeLayoutListener() {
        SoftKeyboardView softKeyboardView = imeService.softKeyboardView;
        if (softKeyboardView != null) {
            softKeyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void addTitle(FrameLayout container) {
        Context context = container.getContext();

        TextView titleTv = new ImeTextView(context);
        titleTv.setText(R.string.ai_layout_select_title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.ai_layout_select_title_text_size));
        titleTv.setTextColor(0xFF000000);

        FrameLayout.LayoutParams titleTvParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTvParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        titleTvParams.topMargin = context.getResources().getDimensionPixelSize(
                R.dimen.ai_layout_select_title_top_margin);

        container.addView(titleTv, titleTvParams);
    }

    private void addLayoutNodes(FrameLayout container) {
        Context context = container.getContext();
        // An empty list adds no nodes, leaving nodeViews and selectedNodeView null, so the confirm
        // button only shows the hint toast.
        List<Layout> layouts = presenter.getLayouts();

        int count = layouts.size();
        if (count > 0) {
            nodeViews = new LayoutNodeView[count];

            // Decoded once and shared by every node as the overlay drawn on the selected node.
            Bitmap checkBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.layout_select_check_border);

            for (int i = 0; i < count; i++) {
                Layout layout = layouts.get(i);

                LayoutNodeView nodeView = new LayoutNodeView(context,
                        layout,
                        getLayoutBitmap(layout),
                        checkBitmap,
                        getLayoutLabel(layout));

                // Preselects the layout the presenter reports as current, so confirming without a
                // tap re-applies that layout.
                boolean selected = presenter.isCurrentLayout(layout);
                nodeView.setSelected(selected);
                nodeViews[i] = nodeView;
                if (selected) {
                    selectedNodeView = nodeView;
                }

                FrameLayout.LayoutParams nodeParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                nodeParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

                container.addView(nodeView, nodeParams);

                // Keeps exactly one node selected: the clicked node is selected and every other
                // node is cleared, comparing by reference.
                nodeView.setOnClickListener(v -> {
                    if (nodeViews != null) {
                        for (LayoutNodeView view : nodeViews) {
                            if (v == view) {
                                view.setSelected(true);
                                selectedNodeView = view;
                            } else {
                                view.setSelected(false);
                            }
                        }
                    }
                });
            }

            // All nodes are assumed to share the first node's width. Example: screen 1080, width
            // 300, two nodes, gap 60 gives (1080 - 600 - 60) / 2 = 210, so nodes start at 210 and
            // 570 and the row is centered with 210 px on each side.
            int nodeWidth = nodeViews[0].getViewWidth();
            int nodeDistance = context.getResources().getDimensionPixelSize(
                    R.dimen.ai_layout_select_node_distance);
            int leftMargin = (Global.screenWidth - nodeWidth * count - nodeDistance * (count - 1)) / 2;
            for (int i = 0; i < count; i++) {
                // Reuses the params given in the first loop; gravity LEFT makes leftMargin the
                // absolute x within the container.
                FrameLayout.LayoutParams nodeParams = (FrameLayout.LayoutParams) nodeViews[i].getLayoutParams();
                nodeParams.leftMargin = leftMargin;
                // next layout left margin
                leftMargin += nodeWidth;
                leftMargin += nodeDistance;
            }
        }
    }

    private void addConfirmButton(FrameLayout container) {
        Context context = container.getContext();

        TextView confirmButton = new ImeTextView(context);
        confirmButton.setText(R.string.bt_confirm);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.ai_layout_select_button_text_size));
        confirmButton.setTextColor(0xFFFFFFFF);
        confirmButton.setGravity(Gravity.CENTER);

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF000000, 0xFF000000});
        int radius = context.getResources().getDimensionPixelSize(
                R.dimen.ai_layout_select_btn_radius);
        // Eight values are the x and y radii of the four corners. With the button height set to
        // radius * 2 below, the short ends become full semicircles.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setShape(GradientDrawable.RECTANGLE);
        //noinspection deprecation
        confirmButton.setBackgroundDrawable(drawable);

        int buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.ai_layout_select_button_width);

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                buttonWidth,
                radius * 2);
        buttonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        buttonParams.bottomMargin = context.getResources().getDimensionPixelSize(
                R.dimen.ai_layout_select_btn_bottom_margin);

        container.addView(confirmButton, buttonParams);

        // Without a selection, only a toast is shown and the popup stays open. Otherwise the flag
        // is set and a log action is chosen by layout type. Only the two type codes that also have
        // icons in getLayoutBitmap are logged; any other type switches without logging.
        confirmButton.setOnClickListener(v -> {
            if (selectedNodeView != null) {
                confirmed = true;
                Layout layout = selectedNodeView.getLayout();
                if (layout.getType() == 33620224) {
                    ActionLogger.getInstance().logAction(900);
                } else if (layout.getType() == 33620480) {
                    ActionLogger.getInstance().logAction(902);
                }
                presenter.switchLayout(layout);
                popupView.dismiss();
            } else {
                ToastUtil.showTextRes(v.getContext(), R.string.ai_hint_select_layout, Toast.LENGTH_SHORT);
            }
        });
    }

    private String getLayoutLabel(Layout layout) {
        if (layout == null) {
            return "";
        }

        // Concatenates the parent's name and the layout's name with no separator.
        return layout.getParent().getName() + layout.getName();
    }

    /**
     * Returns null for a null layout or for any type other than the two handled codes. The node
     * then draws no icon and measures zero wide.
     */
    private Bitmap getLayoutBitmap(Layout layout) {
        Bitmap bitmap = null;
        if (layout != null) {
            Resources res = imeService.getResources();

            switch (layout.getType()) {
                case 33620224:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.layout_select_py9);
                    break;
                case 33620480:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.layout_select_py26);
                    break;
            }
        }

        return bitmap;
    }

    @Override
    protected int computeArrowTop(int i) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    /**
     * Each call unregisters the keyboard layout listener and, after a confirm, persists the shown
     * flag. It always reports true.
     */
    @Override
    public boolean isInteractive() {
        removeLayoutListener();

        if (confirmed) {
            PreferenceManager.mmkvPreference.putBoolean("ai_pylayout_select_shown", true).apply();
        }
        return true;
    }

    @Override
    protected void releaseResources() {
    }

    /**
     * Inner class so that onDraw can use the delegate's shared textPaint.
     */
    class LayoutNodeView extends View {

        private int textTopMargin;
        private float textSize;
        private int textHeight;

        private String mText;
        private Layout layout;
        private Bitmap iconBitmap;
        private final Bitmap checkBitmap;
        private boolean selected;

        public LayoutNodeView(Context context, Layout layout, Bitmap iconBitmap, Bitmap checkBitmap, String text) {
            super(context);

            this.layout = layout;
            this.iconBitmap = iconBitmap;
            this.checkBitmap = checkBitmap;
            this.mText = text;

            textTopMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.ai_layout_select_node_text_top);
            textSize = context.getResources().getDimensionPixelSize(
                    R.dimen.ai_layout_select_node_text_size);
            // Text height is the pixel text size rounded down plus one, used only for measuring.
            textHeight = ((int) textSize) + 1;
        }

        /**
         * Keeps its own flag rather than View's selected state, and redraws only when the value
         * actually changes.
         */
        @Override
        public void setSelected(boolean selected) {
            if (this.selected != selected) {
                this.selected = selected;
                invalidate();
            }
        }

        public Layout getLayout() {
            return layout;
        }

        /**
         * Width equals the icon width; the label is not measured, so a label longer than the icon
         * is clipped at the view's edges.
         */
        public int getViewWidth() {
            return iconBitmap == null ? 0 : iconBitmap.getWidth();
        }

        public int getViewHeight() {
            // Icon height, plus the text margin above and below, plus the text height. Example:
            // 200 + 2 × 10 + 31 = 251.
            return (iconBitmap == null ? 0 : iconBitmap.getHeight()) + textTopMargin * 2 + textHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the measure specs, so the parent's WRAP_CONTENT params always get the fixed
            // size computed here.
            setMeasuredDimension(getViewWidth(), getViewHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (iconBitmap != null) {
                canvas.drawBitmap(iconBitmap, 0, 0, null);
            }

            if (selected && checkBitmap != null) {
                // The check overlay is drawn at the origin over the icon, so it lines up only when
                // both bitmaps share a size.
                canvas.drawBitmap(checkBitmap, 0, 0, null);
            }

            textPaint.setColor(0xFF000000);
            textPaint.setTextSize(textSize);
            // Baseline sits one text margin above the bottom, raised by a sixth of the text size
            // to leave room for descenders. Example: 251 - 10 - 30 / 6 = 236.
            int y = (int) ((getViewHeight() - textTopMargin) - textSize / 6);
            canvas.drawText(mText, getViewWidth() >> 1, y, textPaint);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself once the popup is gone or another handler owns it, so stale keyboard
        // layouts no longer reach this delegate. Otherwise it repositions the popup to follow the
        // keyboard.
        if (popupView == null || !popupView.isShowing() || popupView.getPopupHandler() != this) {
            removeLayoutListener();
        } else {
            popupView.update();
        }
    }
}
