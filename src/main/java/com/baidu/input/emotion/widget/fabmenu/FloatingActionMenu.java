package com.baidu.input.emotion.widget.fabmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of round buttons: the default button at the end opens and closes the menu, the others
 * show with their hints only while it is open. Picking one runs its action and closes the menu.
 */
public class FloatingActionMenu extends LinearLayout {

    private static final int ANIMATE_DURATION = 200;
    private static final int STATE_USER = 1;

    private final List<View> items = new ArrayList<>();
    private ImageView defaultFab;
    private AnimationStrategy animationStrategy;
    private OnFabStateListener onFabStateListener;
    private int hintOrientation = Gravity.CENTER_VERTICAL;
    private boolean opened;

    public FloatingActionMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
    }

    public void setHintOrientation(int gravity) {
        this.hintOrientation = gravity;
    }

    public int getAnimateDuration() {
        return ANIMATE_DURATION;
    }

    public void setAnimationStrategy(AnimationStrategy strategy) {
        this.animationStrategy = strategy;
    }

    public void setOnFabStateListener(OnFabStateListener listener) {
        this.onFabStateListener = listener;
    }

    public void setDefaultFab(FabAttributes attrs) {
        if (defaultFab != null) {
            removeView(defaultFab);
        }
        defaultFab = createFab(attrs);
        defaultFab.setOnClickListener(v -> {
            if (opened) {
                close();
            } else {
                open();
            }
        });
        addView(defaultFab, layoutParams(attrs));
    }

    /**
     * Items stack above the default button in the given order.
     */
    public void addFab(FabAttributes... fabs) {
        for (FabAttributes attrs : fabs) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            if (attrs.hintText != null) {
                TextView hint = new TextView(getContext());
                hint.setText(attrs.hintText);
                hint.setGravity(hintOrientation);
                if (attrs.hintBackground != null) {
                    hint.setBackground(attrs.hintBackground);
                }
                row.addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            ImageView fab = createFab(attrs);
            fab.setOnClickListener(v -> {
                if (attrs.onClickListener != null) {
                    attrs.onClickListener.onClick(v);
                }
                close();
            });
            row.addView(fab, layoutParams(attrs));
            row.setVisibility(opened ? VISIBLE : GONE);
            items.add(row);
            int index = defaultFab != null ? indexOfChild(defaultFab) : getChildCount();
            addView(row, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        for (View item : items) {
            item.setVisibility(VISIBLE);
            if (animationStrategy != null) {
                animationStrategy.animateIn(item, STATE_USER);
            }
        }
        if (animationStrategy != null && defaultFab != null) {
            animationStrategy.animateRotation(defaultFab, STATE_USER, true);
        }
        if (onFabStateListener != null) {
            onFabStateListener.onFabOpened();
        }
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        for (View item : items) {
            if (animationStrategy != null) {
                animationStrategy.animateOut(item, STATE_USER);
                item.postDelayed(() -> {
                    if (!opened) {
                        item.setVisibility(GONE);
                    }
                }, ANIMATE_DURATION);
            } else {
                item.setVisibility(GONE);
            }
        }
        if (animationStrategy != null && defaultFab != null) {
            animationStrategy.animateRotation(defaultFab, STATE_USER, false);
        }
        if (onFabStateListener != null) {
            onFabStateListener.onFabClosed();
        }
    }

    /**
     * Clicks the button with this id as if the user did.
     */
    public void clickFab(int id) {
        View fab = findViewById(id);
        if (fab != null) {
            fab.performClick();
        }
    }

    private ImageView createFab(FabAttributes attrs) {
        ImageView fab = new ImageView(getContext());
        if (attrs.id != NO_ID) {
            fab.setId(attrs.id);
        }
        fab.setImageDrawable(attrs.icon);
        fab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fab.setPadding(attrs.paddingHorizontal, attrs.paddingVertical, attrs.paddingHorizontal, attrs.paddingVertical);
        if (attrs.backgroundColor != null) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(attrs.backgroundColor);
            fab.setBackground(background);
        }
        return fab;
    }

    private LayoutParams layoutParams(FabAttributes attrs) {
        LayoutParams lp = new LayoutParams(attrs.width > 0 ? attrs.width : LayoutParams.WRAP_CONTENT,
                attrs.height > 0 ? attrs.height : LayoutParams.WRAP_CONTENT);
        lp.setMargins(attrs.marginLeft, attrs.marginTop, attrs.marginRight, attrs.marginBottom);
        return lp;
    }
}
