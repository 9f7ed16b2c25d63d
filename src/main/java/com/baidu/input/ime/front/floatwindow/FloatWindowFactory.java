/*
 * Builds the floating window's views, returning a new view of the requested type for the given
 * Context on each call, with no caching or further setup.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;

public class FloatWindowFactory {

    public FloatIconView createIconView(final Context context) {
        return new FloatIconView(context);
    }

    public FloatHotspotView createHotspotView(final Context context) {
        return new FloatHotspotView(context);
    }

    public FloatBannerView createBannerView(final Context context) {
        return new FloatBannerView(context);
    }

    public FloatContentView createContentView(final Context context) {
        return new FloatContentView(context);
    }

    public FloatSlipGuideView createSlipGuideView(final Context context) {
        return new FloatSlipGuideView(context);
    }
}
