/*
 * Describes a particle animation: how many particles it has, when they start, where they go, and
 * how scale, rotation, alpha and fade change over time. It also holds the style indexes that
 * supply the particle images. getType returns 3, which PanelParam.createAnimTargets turns into a
 * ParticleSystem. loadDrawables builds the image list once from the style indexes.
 */
package com.baidu.input.ime.params;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.paneleasteregg.particle.initializer.BezierInitiazer;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.anim.ParticleAnimConfig;
import com.baidu.input.ime.params.patch.StyleIndex;

import java.util.ArrayList;
import java.util.List;

public class ParticleAnimParam implements IAnimParam {

    public String name;
    /**
     * The default spans 0 to 1 on both axes.
     */
    public ParticleRect clipRect = new ParticleRect(0.0F, 0.0F, 1.0F, 1.0F);
    public int particleCount;
    public boolean visible = true;
    public int startDelay = 0;
    public int loopCount = 0;
    public int repeatMode = 0;
    public long interval = 0;
    public long[] startTimes;
    public long[] endTimes;
    public float[] startXs;
    public float[] startYs;
    public float[] endXs;
    public float[] endYs;
    public byte[] startFlags;
    public byte[] endFlags;
    public float startScale = 0;
    public float endScale = 0;
    public float startRotation = 0;
    public float endRotation = 0;
    public float startAlpha = 0;
    public float endAlpha = 0;
    public float startSpeed = 0;
    public float endSpeed = 0;
    public float startSize = 1.0f;
    public float endSize = 1.0f;
    public long[] scaleTimes;
    public long[] rotationTimes;
    public long[] alphaTimes;
    public float minOffsetX = 0;
    public float minOffsetY = 0;
    public float maxOffsetX = 0;
    public float maxOffsetY = 0;
    public float[] scaleStarts;
    public float[] scaleEnds;
    public byte[] scaleFlags;
    public float[] rotationStarts;
    public float[] rotationEnds;
    public byte[] rotationFlags;
    public float[] alphaStarts;
    public float[] alphaEnds;
    public byte[] alphaFlags;
    public float gravityX = 0;
    public float gravityY = 0;
    public StyleIndex[] styleIndexes;
    public List<Drawable> drawables;
    public View.OnClickListener mClickListener;
    /**
     * 0xFF is 255, the top of the 8-bit alpha range.
     */
    public int startColorAlpha = 0xFF;
    public int endColorAlpha = 0xFF;
    public List<BezierInitiazer.BezierLine> bezierLines;
    public float startFade = 0f;
    public float endFade = 0f;

    @Override
    public int getType() {
        return 3;
    }


    /**
     * Returns null for a null config; otherwise the config builds the param itself.
     */
    public static ParticleAnimParam fromConfig(ParticleAnimConfig config) {

        if (config == null) {
            return null;
        }
        return config.toParam();
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * Builds the list only once: later calls do nothing while drawables is set, and drawables
     * stays null when there are no style indexes.
     */
    public void loadDrawables() {
        if (drawables == null && styleIndexes != null) {
            buildDrawables(styleIndexes);
        }
    }

    private void buildDrawables(StyleIndex[] indexes) {

        List<Drawable> drawables = new ArrayList<Drawable>();


        // count is the position of the first empty index, or 10 when none of the first 10 is empty
        int count = indexes != null ? 10 : 0;
        if (indexes != null) {
            // Reads the first 10 entries, so the array needs at least 10 entries. For example,
            // with index values 5, 8, 0 and so on, count becomes 2 and only the first two entries
            // are used.
            for (int i = 0; i < 10; i++) {
                if (indexes[i].getIndex() == 0) {
                    count = i;
                    break;
                }
            }
        }

        for (int i = 0; i < count; i++) {
            // Each entry takes the image of its style's normal state. A bitmap is used before a
            // nine-patch, and entries with neither are skipped, so the list can be shorter than
            // count.
            StyleIndex styleIndex = indexes[i] == null ? null : indexes[i].getStyleParam().normalStyle;
            ImgParam imgParam = styleIndex == null ? null : styleIndex.getImgParam();
            if (imgParam != null) {
                if (imgParam.bitmap != null) {
                    drawables.add(new BitmapDrawable(ServiceLocator3.getContext().getResources(), imgParam.bitmap));
                } else if (imgParam.ninePatch != null) {
                    drawables.add(new NinePatchDrawable(ServiceLocator3.getContext().getResources(), imgParam.ninePatch));
                }
            }
        }

        // The field is assigned only after the loop finishes, so loadDrawables never sees a
        // half-built list.
        this.drawables = drawables;
    }

    /**
     * The constructor takes left, top, right, bottom, which is a different order from the fields.
     */
    public static class ParticleRect {

        public float left;
        public float right;
        public float top;
        public float bottom;

        public ParticleRect(float left, float top, float right, float bottom) {
            super();
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

    }
}
