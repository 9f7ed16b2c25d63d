// Stand-in for the model matrix of the Live2D framework: places a model of the given size at a
// width and centre in view space, and maps view coordinates back into the model.
package com.baidu;

public class ModelCanvas {
    private final float modelWidth;
    private final float modelHeight;
    private float scale = 1f;
    private float left;
    private float top;

    public ModelCanvas(float modelWidth, float modelHeight) {
        this.modelWidth = modelWidth;
        this.modelHeight = modelHeight;
    }

    public void setWidth(float width) {
        scale = width / modelWidth;
    }

    public void setCenter(float x, float y) {
        left = x - modelWidth * scale / 2;
        top = y + modelHeight * scale / 2;
    }

    public float toModelX(float x) {
        return (x - left) / scale;
    }

    public float toModelY(float y) {
        return (top - y) / scale;
    }
}
