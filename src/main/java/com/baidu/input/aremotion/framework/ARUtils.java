/*
 * Reads an AR package's JSON descriptor and composites bitmaps. getPackageFiles and getFaceInfo
 * both read the whole descriptor through readFileToString and parse it as JSON. getPackageFiles
 * also turns its file entries into absolute paths beside the descriptor. overlayCenter draws one
 * bitmap centered on a copy of another, with the scaling done by scaleBitmap.
 */
package com.baidu.input.aremotion.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class ARUtils {

    /**
     * Returns {image, faceInfo, faceMask, category}, or null when the file is absent or cannot be
     * parsed. File entries resolve against the descriptor's folder and become null when missing or
     * empty; for pkg/desc.json with image "a.png", index 0 is the absolute path of pkg/a.png. The
     * category is kept exactly as written.
     */
    public static String[] getPackageFiles(String packageFile) {
        String path = null;
        String[] result = null;
        File file = new File(packageFile);
        if (file.exists()) {
            path = file.getParent();
            try {
                JSONObject jsonObject = new JSONObject(readFileToString(file));
                String image = jsonObject.optString("image");
                image = TextUtils.isEmpty(image) ? null : new File(path, image).getAbsolutePath();
                String faceInfo = jsonObject.optString("face_info");
                faceInfo = TextUtils.isEmpty(faceInfo) ? null : new File(path, faceInfo).getAbsolutePath();
                String faceMask = jsonObject.optString("face_mask");
                faceMask = TextUtils.isEmpty(faceMask) ? null : new File(path, faceMask).getAbsolutePath();
                String type = jsonObject.optString("category");
                result = new String[]{image, faceInfo, faceMask, type};
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the face_info entry as written, not resolved to a path. Gives an empty string when
     * the file is absent, the key is missing, or parsing fails.
     */
    public static String getFaceInfo(String packageFile){
        String faceInfo = "";
        File file = new File(packageFile);
        if (file.exists()) {
            try {
                JSONObject jsonObject = new JSONObject(readFileToString(file));
                faceInfo = jsonObject.optString("face_info");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return faceInfo;
    }

    /**
     * Sizes the buffer from the file length and decodes it with the platform default charset. On
     * an I/O failure the buffer is still decoded in whatever state the read left it.
     */
    private static String readFileToString(File file) {
        byte[] buffer = new byte[Long.valueOf(file.length()).intValue()];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(buffer);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(buffer);
    }

    /**
     * Scales image so that its matching side is half of input's shorter side, then centers it. For
     * a 1280x720 input and a 200x100 image: scale = 360 / 100 = 3.6, giving 720x360, drawn at
     * (280, 180). Input itself is not drawn on; a mutable copy is used and returned.
     */
    public static Bitmap overlayCenter(Bitmap input, Bitmap image) {
        Bitmap workingBitmap = input.copy(input.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(workingBitmap);

        int width = input.getWidth();
        int height = input.getHeight();

        int smallEdge = Math.min(input.getWidth(), input.getHeight());

        Bitmap scaleImage = null;
        if (width > height) {

            float scale = height / 2.0F / image.getHeight();
            scaleImage = scaleBitmap(image, scale, scale);

            int x = (width - scaleImage.getWidth()) / 2;
            int y = (height - scaleImage.getHeight()) / 2;

            canvas.drawBitmap(scaleImage, x, y, paint);
        } else {


            float scale = width / 2.0F / image.getWidth();
            scaleImage = scaleBitmap(image, scale, scale);

            int x = (width - scaleImage.getWidth()) / 2;
            int y = (height - scaleImage.getHeight()) / 2;

            canvas.drawBitmap(scaleImage, x, y, paint);
        }
        return workingBitmap;
    }

    /**
     * Applies the scale through a matrix with bilinear filtering, producing the bitmap that
     * overlayCenter positions.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
