/*
 * Renders each slide of a legacy .ppt presentation to its own JPEG in the ppt cache directory
 * instead of producing HTML. writeOutput loads the slideshow, reports the page size through
 * onScrolled, renders slides in order and calls onFileReady with null, since callers find the
 * images through slideImagePath. Once cancel sets running, the remaining slides are skipped, but
 * onFileReady is still called.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.SlideShow;

public class PptConverter extends DocumentLoader {

    private StringBuilder textBuffer;

    public PptConverter(Context context, OfficeCallback listener, String path) {
        super(context, listener);
        this.filePath = path;
        this.extension = "ppt";
        textBuffer = new StringBuilder();
    }

    /**
     * Draws the slide onto an off-screen bitmap, saves it as JPEG at slideImagePath(index) and
     * reports the index through onProgress with a total of 0.
     */
    private void renderSlide(Slide slide, int width, int height, int index) throws IOException {

        BitmapHolder bitmap = new BitmapHolder(width, height, 2);
        CanvasRenderer canvas = bitmap.createRenderer();

        canvas.setFillColor(a.a.c.dN);
        slide.draw(canvas);
        FileOutputStream out = new FileOutputStream(slideImagePath(index));
        try {
            BitmapSaver.save(bitmap, Bitmap.CompressFormat.JPEG, out);
        } finally {
            out.close();
        }

        if (listener != null)
            listener.onProgress(index, 0);
    }

    /**
     * Gives ppt_img_0.jpg for the first slide, ppt_img_1.jpg for the second, and so on.
     */
    public String slideImagePath(int index) {
        return OfficeFileUtils.getPublicCacheDir(extension) + File.separator + "ppt_img_" + index + ".jpg";
    }

    @Override
    protected void writeOutput() throws IOException {
        SlideShow ppt;
        File file = new File(filePath);
        ppt = new SlideShow(file);
        a.a.d pgSize = ppt.getPageSize();
        Slide[] slides = ppt.getSlides();
        listener.onScrolled(pgSize.b, pgSize.a);
        for (int i = 0; i < slides.length; i++) {
            if (!running) {
                renderSlide(slides[i], pgSize.a, pgSize.b, i);
            }
        }
        listener.onFileReady(null);
    }

    @Override
    public void cancel() {
        running = true;
    }

    @Override
    protected void parseXml() {

    }

    @Override
    protected void readInput() {
        running = false;
    }

}
