// Stand-in for the Yoga layout engine: a plain column layout. A node takes its set width and
// height (points, or percent of its parent), else its measure function's size, else the width of
// its parent and the summed heights of its shown children; children are stacked top to bottom
// inside the padding.
package com.facebook.yoga;

import java.util.ArrayList;
import java.util.List;

public class YogaNode implements YogaNodeAPI {
    private final List<YogaNode> children = new ArrayList<YogaNode>();
    private YogaNode parent;
    private YogaValue width = new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
    private YogaValue height = new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
    private final float[] padding = new float[4];
    private YogaMeasureFunction measureFunction;
    private YogaDisplay display = YogaDisplay.FLEX;
    private boolean dirty = true;
    private float layoutX;
    private float layoutY;
    private float layoutWidth;
    private float layoutHeight;

    public void addChildAt(YogaNode child, int index) {
        child.parent = this;
        children.add(index, child);
    }

    public YogaNode removeChildAt(int index) {
        YogaNode child = children.remove(index);
        child.parent = null;
        return child;
    }

    public int getChildCount() {
        return children.size();
    }

    public YogaNode getParent() {
        return parent;
    }

    public void setWidth(float width) {
        this.width = new YogaValue(width, YogaUnit.POINT);
    }

    public void setWidthPercent(float percent) {
        this.width = new YogaValue(percent, YogaUnit.PERCENT);
    }

    public void setHeight(float height) {
        this.height = new YogaValue(height, YogaUnit.POINT);
    }

    public void setHeightPercent(float percent) {
        this.height = new YogaValue(percent, YogaUnit.PERCENT);
    }

    public YogaValue getWidth() {
        return width;
    }

    public YogaValue getHeight() {
        return height;
    }

    public void setPadding(YogaEdge edge, float value) {
        padding[edge.ordinal()] = value;
    }

    public float getLayoutPadding(YogaEdge edge) {
        return padding[edge.ordinal()];
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        this.measureFunction = measureFunction;
    }

    public void setDisplay(YogaDisplay display) {
        this.display = display;
    }

    public YogaDisplay getDisplay() {
        return display;
    }

    public void dirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void calculateLayout(float availableWidth, float availableHeight) {
        layout(availableWidth, availableHeight);
        layoutX = 0;
        layoutY = 0;
    }

    private void layout(float availableWidth, float availableHeight) {
        float w = resolve(width, availableWidth);
        float h = resolve(height, availableHeight);
        if (measureFunction != null && (Float.isNaN(w) || Float.isNaN(h))) {
            long size = measureFunction.measure(this,
                    Float.isNaN(w) ? availableWidth : w,
                    Float.isNaN(w) ? YogaMeasureMode.AT_MOST : YogaMeasureMode.EXACTLY,
                    Float.isNaN(h) ? availableHeight : h,
                    Float.isNaN(h) ? YogaMeasureMode.AT_MOST : YogaMeasureMode.EXACTLY);
            if (Float.isNaN(w)) {
                w = YogaMeasureOutput.getWidth(size);
            }
            if (Float.isNaN(h)) {
                h = YogaMeasureOutput.getHeight(size);
            }
        }
        if (Float.isNaN(w)) {
            w = Float.isNaN(availableWidth) ? 0 : availableWidth;
        }
        float innerWidth = w - padding[0] - padding[2];
        float y = padding[1];
        for (YogaNode child : children) {
            if (child.display == YogaDisplay.NONE) {
                continue;
            }
            child.layout(innerWidth, Float.isNaN(h) ? Float.NaN : h - padding[1] - padding[3]);
            child.layoutX = padding[0];
            child.layoutY = y;
            y += child.layoutHeight;
        }
        if (Float.isNaN(h)) {
            h = y + padding[3];
        }
        layoutWidth = w;
        layoutHeight = h;
        dirty = false;
    }

    private static float resolve(YogaValue value, float available) {
        switch (value.unit) {
            case POINT:
                return value.value;
            case PERCENT:
                return Float.isNaN(available) ? Float.NaN : available * value.value / 100f;
            default:
                return Float.NaN;
        }
    }

    public float getLayoutX() {
        return layoutX;
    }

    public float getLayoutY() {
        return layoutY;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }
}
