/*
 * Holds the drawing state of the emoji search guide. The listeners in this package write its
 * offset, alpha, progress and flags, and recordSearch stores each finished search.
 */
package com.baidu.input.ime.cand.guide;

import android.animation.AnimatorSet;
import android.graphics.Paint;

import com.baidu.ActionLogger;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

public class EmojiSearchGuideAnim {

    float fadeAlpha = 255;

    float offset;

    /**
     * Offset reached at animation value 1, 35 times the density, so density 2 gives 70.
     */
    static final float maxOffset = Global.density * 35;

    float glowAlpha;

    AnimatorSet animatorSet;

    float progress;
    private Paint paint = new ImeBasePaint();
    private FireworkAnim firework = new FireworkAnim();

    boolean active = true;

    boolean searchPending;


    /**
     * Increments the stored count and stamps the current time, applies both writes in one call,
     * then logs an action count.
     */
    public void recordSearch() {
        final int searchCount = PreferenceManager.defaultPreference.getInt("emoji_search_count", 0);
        final long timestamp = System.currentTimeMillis();
        PreferenceManager.defaultPreference.putInt("emoji_search_count", searchCount + 1);
        PreferenceManager.defaultPreference.putLong("emoji_search_timestamp", timestamp);
        PreferenceManager.defaultPreference.apply();
        ActionLogger.getInstance().addCount(664);
    }


}
