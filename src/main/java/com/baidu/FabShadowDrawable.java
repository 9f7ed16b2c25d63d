/*
 * Wraps another drawable and paints a soft shadow around it that can be rotated. Size changes
 * through setShadowSize or setCornerRadius and bounds changes only mark the bounds dirty; the next
 * draw calls updateBounds, which insets the wrapped drawable by the shadow size and rebuilds the
 * corner path and gradients in buildShapes. drawShadow then stamps that single corner path four
 * times, turned for each corner, with straight edge strips between them, and the wrapped content
 * is drawn on top. getPadding reports the room the shadow needs around the content.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.design.R;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;

class FabShadowDrawable extends DrawableWrapper {
    /**
     * Cosine of 45 degrees, about 0.7071; (1 - COS_45) * cornerRadius is the extra padding added
     * for a rounded corner, 2.93 for a radius of 10.
     */
    static final double COS_45 = Math.cos(Math.toRadians(45.0d));
    private float rotation;
    Path shadowPath;
    float rawShadowSize;
    float shadowSize;
    /**
     * Distance the shadow reaches outward from the corner arc, round(1.5 * cornerShadowSize); a
     * corner size of 4 gives 6.
     */
    float shadowOffset;
    float cornerShadowSize;
    /**
     * True while the stored rectangle, the wrapped bounds and the shadow shapes must be recomputed
     * at the next draw; it starts true so the first draw builds them.
     */
    private boolean dirtyBounds = true;
    private boolean addPaddingForCorners = true;
    /**
     * Becomes true the first time a corner size larger than the shadow size is clamped, and stays
     * true.
     */
    private boolean shadowSizeClamped = false;
    private final int shadowStartColor;
    private final int shadowMidColor;
    private final int shadowEndColor;
    final Paint cornerShadowPaint;
    float cornerRadius;
    /**
     * Rectangle that casts the shadow: the drawable's bounds inset by the shadow size, set in
     * updateBounds.
     */
    final RectF bounds;
    final Paint edgeShadowPaint;

    /**
     * The radius is rounded to whole pixels. The shadowSize and maxShadowSize arguments become
     * setShadowSize's parameters cornerShadowSize and shadowSize, so maxShadowSize acts as the cap
     * on the corner size.
     */
    public FabShadowDrawable(Context context, Drawable content, float radius, float shadowSize, float maxShadowSize) {
        super(content);
        this.shadowStartColor = ContextCompat.getColor(context, R.color.design_fab_shadow_start_color);
        this.shadowMidColor = ContextCompat.getColor(context, R.color.design_fab_shadow_mid_color);
        this.shadowEndColor = ContextCompat.getColor(context, R.color.design_fab_shadow_end_color);
        this.cornerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.cornerShadowPaint.setStyle(Paint.Style.FILL);
        this.cornerRadius = (float) Math.round(radius);
        this.bounds = new RectF();
        // The edge paint copies the corner paint's flags and fill style, then turns anti-aliasing
        // off; buildShapes turns it off again after setting its shader.
        this.edgeShadowPaint = new Paint(this.cornerShadowPaint);
        this.edgeShadowPaint.setAntiAlias(false);
        this.setShadowSize(shadowSize, maxShadowSize);
    }

    /**
     * Rounds to the nearest int and lowers an odd result by one: 5.4 gives 5 and then 4, 6.6 gives
     * 7 and then 6. Negative odd values give a remainder of -1 and are kept, but setShadowSize
     * rejects negatives before calling this.
     */
    private static int toEvenSize(float size) {
        int rounded = Math.round(size);
        return rounded % 2 == 1 ? rounded - 1 : rounded;
    }

    public void setAddPaddingForCorners(boolean addPaddingForCorners) {
        this.addPaddingForCorners = addPaddingForCorners;
        this.invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is applied to both shadow paints as well as the wrapped content, so the shadow
        // fades together with it.
        super.setAlpha(alpha);
        this.cornerShadowPaint.setAlpha(alpha);
        this.edgeShadowPaint.setAlpha(alpha);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only flags the change; the recomputation waits until draw.
        this.dirtyBounds = true;
    }

    /**
     * Both sizes are made even, then the corner size is capped at the shadow size. Example: (7, 5)
     * becomes (6, 4), the corner size is clamped to 4, and shadowOffset is round(4 * 1.5) = 6.
     * Fields change and the drawable is invalidated only when either size actually differs from
     * the stored one.
     */
    void setShadowSize(float cornerShadowSize, float shadowSize) {
        // A negative size throws before any field changes.
        if (cornerShadowSize < 0.0F || shadowSize < 0.0F) {
            throw new IllegalArgumentException("invalid shadow size");
        } else {
            cornerShadowSize = (float) toEvenSize(cornerShadowSize);
            shadowSize = (float) toEvenSize(shadowSize);
            if (cornerShadowSize > shadowSize) {
                if (!this.shadowSizeClamped) {
                    this.shadowSizeClamped = true;
                }

                cornerShadowSize = shadowSize;
            }

            if (this.cornerShadowSize != cornerShadowSize || this.shadowSize != shadowSize) {
                this.cornerShadowSize = cornerShadowSize;
                this.shadowSize = shadowSize;
                this.shadowOffset = (float) Math.round(cornerShadowSize * 1.5F);
                this.rawShadowSize = shadowSize;
                this.dirtyBounds = true;
                this.invalidateSelf();
            }

        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Uses shadowSize, not the corner size. Example with shadowSize 4, cornerRadius 10 and
        // corner padding on: vertical 1.5 * 4 + 0.2929 * 10 = 8.93, rounded up to 9; horizontal 4
        // + 2.93 = 6.93, rounded up to 7; padding is 7, 9, 7, 9. It returns true in every case.
        int vOffset = (int) Math.ceil((double) getVerticalPadding(this.shadowSize, this.cornerRadius, this.addPaddingForCorners));
        int hOffset = (int) Math.ceil((double) getHorizontalPadding(this.shadowSize, this.cornerRadius, this.addPaddingForCorners));
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    /**
     * Vertical padding is 1.5 times the shadow size, the same factor updateBounds uses for its top
     * and bottom inset; with corner padding, (1 - COS_45) * cornerRadius is added.
     */
    public static float getVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) ((double) (1.5F * maxShadowSize) + (1.0D - COS_45) * (double) cornerRadius);
        } else {
            return 1.5F * maxShadowSize;
        }
    }

    /**
     * Horizontal counterpart of the vertical padding, without the 1.5 factor.
     */
    public static float getHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) ((double) maxShadowSize + (1.0D - COS_45) * (double) cornerRadius);
        } else {
            return maxShadowSize;
        }
    }

    @Override
    public int getOpacity() {
        // The shadow has partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are recomputed lazily here, once per change, before anything is painted.
        if (this.dirtyBounds) {
            this.updateBounds(this.getBounds());
            this.dirtyBounds = false;
        }

        // The shadow is painted first so the wrapped content is drawn over its inner part.
        this.drawShadow(canvas);
        super.draw(canvas);
    }

    /**
     * Rotation in degrees about the centre of the shadow rectangle. It turns only the shadow,
     * because drawShadow restores the canvas before the content is drawn.
     */
    final void setRotation(float rotation) {
        if (this.rotation != rotation) {
            this.rotation = rotation;
            this.invalidateSelf();
        }

    }

    private void drawShadow(Canvas canvas) {
        // Saved so the rotation and all per-corner transforms are undone at the end, leaving the
        // canvas unchanged for the content.
        int saved = canvas.save();
        canvas.rotate(this.rotation, this.bounds.centerX(), this.bounds.centerY());
        // Top of each edge strip in corner-local coordinates; a strip spans from the outer shadow
        // edge at -cornerRadius - shadowOffset down to the arc at -cornerRadius.
        float edgeShadowTop = -this.cornerRadius - this.shadowOffset;
        float inset = this.cornerRadius;
        // Edge strips are drawn only when a side is longer than two corner radii; a circle whose
        // width equals twice the radius gets corners only.
        boolean drawHorizontalEdges = this.bounds.width() - 2.0F * inset > 0.0F;
        boolean drawVerticalEdges = this.bounds.height() - 2.0F * inset > 0.0F;
        // With corner size c and inset r the three scales are r / (0.75c + r), r / (0.5c + r) and
        // r / r = 1; for r 10 and c 4 they are about 0.77, 0.83 and 1, and values below 1 pull
        // that corner's shadow inward along that axis.
        float edgeHorizontalOuterScale = inset / ((this.cornerShadowSize - this.cornerShadowSize * 0.25F) + inset);
        float edgeHorizontalInnerScale = inset / ((this.cornerShadowSize - this.cornerShadowSize * 0.5F) + inset);
        float edgeVerticalInnerScale = inset / (inset + (this.cornerShadowSize - this.cornerShadowSize * 1.0F));
        int topLeft = canvas.save();
        // Top-left corner: the origin moves to the arc centre, one radius in from the rectangle's
        // corner, because buildShapes built the path around the origin.
        canvas.translate(this.bounds.left + inset, this.bounds.top + inset);
        canvas.scale(edgeHorizontalInnerScale, edgeHorizontalOuterScale);
        canvas.drawPath(this.shadowPath, this.cornerShadowPaint);
        if (drawHorizontalEdges) {
            // Dividing out the x scale gives the edge strip the full straight length of the side
            // while its y stays scaled like the corner.
            canvas.scale(1.0F / edgeHorizontalInnerScale, 1.0F);
            canvas.drawRect(0.0F, edgeShadowTop, this.bounds.width() - 2.0F * inset, -this.cornerRadius, this.edgeShadowPaint);
        }

        canvas.restoreToCount(topLeft);
        int bottomRight = canvas.save();
        canvas.translate(this.bounds.right - inset, this.bounds.bottom - inset);
        canvas.scale(edgeHorizontalInnerScale, edgeVerticalInnerScale);
        // A 180-degree turn makes the top-left path into the bottom-right corner, and the strip
        // then lies along the bottom side.
        canvas.rotate(180.0F);
        canvas.drawPath(this.shadowPath, this.cornerShadowPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1.0F / edgeHorizontalInnerScale, 1.0F);
            // The bottom strip ends at -cornerRadius + shadowOffset, reaching shadowOffset further
            // toward the centre than the top strip.
            canvas.drawRect(0.0F, edgeShadowTop, this.bounds.width() - 2.0F * inset, -this.cornerRadius + this.shadowOffset, this.edgeShadowPaint);
        }

        canvas.restoreToCount(bottomRight);
        int bottomLeft = canvas.save();
        canvas.translate(this.bounds.left + inset, this.bounds.bottom - inset);
        canvas.scale(edgeHorizontalInnerScale, edgeVerticalInnerScale);
        // A 270-degree turn, like the 90-degree one below, sends the path to a left or right
        // corner, and the strip then runs along a side using the rectangle's height.
        canvas.rotate(270.0F);
        canvas.drawPath(this.shadowPath, this.cornerShadowPaint);
        if (drawVerticalEdges) {
            // After this turn the strip's length lies along the corner's y axis, so the y scale is
            // the one divided out; the top-right corner does the same with its own y scale.
            canvas.scale(1.0F / edgeVerticalInnerScale, 1.0F);
            canvas.drawRect(0.0F, edgeShadowTop, this.bounds.height() - 2.0F * inset, -this.cornerRadius, this.edgeShadowPaint);
        }

        canvas.restoreToCount(bottomLeft);
        int topRight = canvas.save();
        canvas.translate(this.bounds.right - inset, this.bounds.top + inset);
        canvas.scale(edgeHorizontalInnerScale, edgeHorizontalOuterScale);
        canvas.rotate(90.0F);
        canvas.drawPath(this.shadowPath, this.cornerShadowPaint);
        if (drawVerticalEdges) {
            canvas.scale(1.0F / edgeHorizontalOuterScale, 1.0F);
            canvas.drawRect(0.0F, edgeShadowTop, this.bounds.height() - 2.0F * inset, -this.cornerRadius, this.edgeShadowPaint);
        }

        canvas.restoreToCount(topRight);
        canvas.restoreToCount(saved);
    }

    /**
     * Builds a single top-left corner ring around the origin: a quarter annulus between arcs of
     * radius cornerRadius and cornerRadius + shadowOffset, for example 10 and 16.
     */
    private void buildShapes() {
        float innerBounds = -this.cornerRadius;
        RectF innerRect = new RectF(innerBounds, innerBounds, this.cornerRadius, this.cornerRadius);
        RectF outerRect = new RectF(innerRect);
        outerRect.inset(-this.shadowOffset, -this.shadowOffset);
        if (this.shadowPath == null) {
            this.shadowPath = new Path();
        } else {
            this.shadowPath.reset();
        }

        this.shadowPath.setFillType(Path.FillType.EVEN_ODD);
        this.shadowPath.moveTo(-this.cornerRadius, 0.0F);
        this.shadowPath.rLineTo(-this.shadowOffset, 0.0F);
        this.shadowPath.arcTo(outerRect, 180.0F, 90.0F, false);
        this.shadowPath.arcTo(innerRect, 270.0F, -90.0F, false);
        this.shadowPath.close();
        // Radius of the outer arc; when both radius and offset are zero no radial shader is set
        // and the corner paint keeps any earlier one.
        float shadowRadius = -outerRect.top;
        if (shadowRadius > 0.0F) {
            // The gradient is transparent out to the inner arc, then moves through start, mid and
            // end colors across the ring; for 10 and 16 startRatio is 0.625 and the mid stop falls
            // at 0.8125.
            float startRatio = this.cornerRadius / shadowRadius;
            this.cornerShadowPaint.setShader(new RadialGradient(0.0F, 0.0F, shadowRadius, new int[]{0, this.shadowStartColor, this.shadowMidColor, this.shadowEndColor}, new float[]{0.0F, startRatio, startRatio + (1.0F - startRatio) / 2.0F, 1.0F}, Shader.TileMode.CLAMP));
        }
        // The edge gradient runs from the inner arc's y to the outer arc's y, the same values
        // between which drawShadow draws the strips.
        this.edgeShadowPaint.setShader(new LinearGradient(0.0F, innerRect.top, 0.0F, outerRect.top, new int[]{this.shadowStartColor, this.shadowMidColor, this.shadowEndColor}, new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP));
        this.edgeShadowPaint.setAntiAlias(false);
    }

    private void updateBounds(Rect bounds) {
        // Inset by shadowSize at left and right and by 1.5 times that at top and bottom; bounds 0,
        // 0, 100, 100 with shadowSize 4 give 4, 6, 96, 94.
        float hOffset = this.shadowSize;
        float vOffset = this.shadowSize * 1.5F;
        this.bounds.set((float) bounds.left + hOffset, (float) bounds.top + vOffset, (float) bounds.right - hOffset, (float) bounds.bottom - vOffset);
        // The wrapped drawable receives the inset rectangle truncated to ints.
        this.getWrappedDrawable().setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
        this.buildShapes();
    }

    public void setCornerRadius(float radius) {
        // Rounded to whole pixels like the constructor; the shapes are rebuilt at the next draw.
        this.cornerRadius = (float) Math.round(radius);
        this.dirtyBounds = true;
        this.invalidateSelf();
    }

    public float getCornerShadowSize() {
        return this.cornerShadowSize;
    }
}
