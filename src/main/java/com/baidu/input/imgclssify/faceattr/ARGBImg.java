/*
 * Holds an image as a flat int pixel array with its width, height, angle and flip values. The
 * fields are public and are set either by the full constructor or directly.
 */
package com.baidu.input.imgclssify.faceattr;

public class ARGBImg {

    public int[] pixels;
    public int width;
    public int height;
    public int angle = 0;
    public int flip = 0;

    public ARGBImg() {
    }

    public ARGBImg(int[] pixels, int width, int height, int angle, int flip) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.flip = flip;
    }

    @Override
    public String toString() {
        return "width:" + this.width + ", height:" + this.height
                + ", angle:" + this.angle + ", flip:" + this.flip;
    }

}
