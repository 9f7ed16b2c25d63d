/*
 * Hosts views over the candidate bar and keyboard, positioned relative to the top of that combined
 * area. getContainer finds a shared ancestor of the candidate and keyboard layouts through
 * findFloatingParent. addView rebuilds the params for a RelativeLayout or FrameLayout host before
 * passing them to attachView.
 */
package com.baidu.input.view.container;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class CandViewContainer extends BaseViewContainer{
    /**
     * Both lookups go through Global.imeService on every add, so the heights used below reflect
     * the current layout.
     */
    private View getKeymapContainerView() {
        return Global.imeService.getKeymapViewManager().getKeyboardLayout();
    }

    private View getKeymapCandView() {
        return Global.imeService.getKeymapViewManager().getCandLayout();
    }

    @Override
    protected ViewGroup getContainer() {
        View dcukLayout = getKeymapCandView();
        View kbLayout = getKeymapContainerView();
        return findFloatingParent(dcukLayout, kbLayout);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        ViewGroup container = getContainer();
        if (container != null) {
            ViewGroup.MarginLayoutParams lpm;
            if (container instanceof RelativeLayout) {
                // Container height minus bar and keyboard heights, added to the top margin; for
                // example, container 1000, bar 100 and keyboard 600 give 300, so a top margin of
                // 20 becomes 320.
                int offset = container.getHeight() - getKeymapCandView().getHeight() - getKeymapContainerView().getHeight();
                RelativeLayout.LayoutParams rp;
                if (params instanceof RelativeLayout.LayoutParams) {
                    // Passed-in RelativeLayout params are modified in place, so the caller's
                    // object carries the shifted margin.
                    rp = (RelativeLayout.LayoutParams) params;
                } else if (params instanceof ViewGroup.MarginLayoutParams) {
                    rp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                } else {
                    rp = new RelativeLayout.LayoutParams(params);
                }
                rp.topMargin = rp.topMargin + offset;
                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpm = rp;
            } else {
                FrameLayout.LayoutParams lpf;
                if (params instanceof FrameLayout.LayoutParams) {
                    lpf = (FrameLayout.LayoutParams) params;
                } else if (params instanceof ViewGroup.MarginLayoutParams) {
                    lpf = new FrameLayout.LayoutParams(
                            ((ViewGroup.MarginLayoutParams) params));
                } else {
                    lpf = new FrameLayout.LayoutParams(params);
                }

                int targetHeight = getKeymapCandView().getHeight()
                        + getKeymapContainerView().getHeight();
                // Negative heights such as MATCH_PARENT or WRAP_CONTENT are replaced by the
                // measured height; if that is still 0, the height and bottom margin stay as given.
                int height = params.height;
                if (height < 0) {
                    height = DensityUtils.measureView(child)[1];
                }
                if (height > 0) {
                    lpf.height = height;
                    // Puts the child's top topMargin below the top of the bar-plus-keyboard area;
                    // for example, bar 100 and keyboard 600 give 700, so a 150-high child with
                    // topMargin 20 gets bottomMargin 530.
                    lpf.bottomMargin = targetHeight - height - lpf.topMargin;
                }
                // END or RIGHT docks at END, and every other horizontal gravity becomes START.
                // Vertical gravity is always forced to BOTTOM.
                if (lpf.gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                        && (lpf.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                    lpf.gravity = Gravity.BOTTOM | Gravity.END;
                } else {
                    lpf.gravity = Gravity.BOTTOM | Gravity.START;
                }
                lpm = lpf;
            }
            // Calls attachView directly, keeping the base rules for a null container and
            // duplicates.
            attachView(child, lpm, container);
        }
    }

    /**
     * Collects every ancestor of kbLayout, then walks up from dcukLayout and returns the first
     * shared ancestor that is a KeyboardFloatingContainer or a FrameLayout. Shared ancestors of
     * other types are passed over, and null comes back when either view is null or nothing
     * matches.
     */
    private ViewGroup findFloatingParent(View dcukLayout, View kbLayout) {
        if (dcukLayout == null || kbLayout == null) {
            return null;
        }
        List<ViewParent> dcukParents = new ArrayList<>();
        collectParents(kbLayout, dcukParents);
        ViewParent parent = dcukLayout.getParent();
        while (parent != null) {
            if (dcukParents.contains(parent)) {
                if (parent instanceof KeyboardFloatingContainer) {
                    return (ViewGroup) parent;
                }
                if (parent instanceof FrameLayout) {
                    return (ViewGroup) parent;
                }
            }
            parent = parent.getParent();
        }
        return null;
    }

    private void collectParents(View v, List<ViewParent> parents) {
        if (v == null || parents == null) {
            return;
        }
        ViewParent p = v.getParent();
        while (p != null) {
            parents.add(p);
            p = p.getParent();
        }
    }
}
