/*
 * Draws paths and bitmaps onto an Android Canvas through one shared anti-aliased Paint. Rotate,
 * translate and scale are applied both to the Canvas and to a TransformMatrix kept in step with
 * it. Path drawing turns a DrawableContent's PathIterator into an android.graphics.Path in
 * buildPath. It then switches the shared Paint to STROKE or FILL before drawing. setStroke and
 * setFillColor configure that same Paint, so whatever color and stroke settings are current apply
 * to both strokes and fills.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import drawing.core.DrawDefaults;
import drawing.core.geom.TransformMatrix;

public class CanvasRenderer extends BaseRenderer {

    public Canvas canvas;

    Paint paint;

    Stroke stroke;

    TextStyle textStyle = new TextStyle();

    // current fill color
    DrawDefaults fillColor = DrawDefaults.DEFAULT;

    /**
     * Receives the same rotate, translate and scale calls as the canvas, in the same order.
     */
    TransformMatrix matrix;


    public CanvasRenderer(Canvas canvas) {
        this.canvas = canvas;
        matrix = new TransformMatrix();

        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void rotate(double theta) {
        matrix.rotate(theta);
        // Canvas.rotate takes degrees, so theta in radians is converted: PI/2 becomes 90.
        canvas.rotate((float) Math.toDegrees(theta));
    }

    public void setFillColor(DrawDefaults defaults) {
        this.fillColor = defaults;
        paint.setColor(fillColor.getColor());
    }

    public void drawImage(SizedBitmap image, int x, int y, int w, int h, Object options) {
        // Android Rect takes left, top, right, bottom, so the right and bottom edges are x + w and
        // y + h; the whole image is scaled into that box.
        canvas.drawBitmap(image.bitmap, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(x, y, x + w, y + h), paint);
    }


    /**
     * Draws at natural size with the top-left corner at (px, py); options is not used.
     */
    public void drawBitmap(BitmapHolder2 bmp, int px, int py, Object options) {
        canvas.drawBitmap(bmp.bitmap, px, py, paint);
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;

        Paint.Cap cap = Paint.Cap.BUTT;
        // The cast throws ClassCastException for a Stroke that is not a StrokeAttributes.
        StrokeAttributes attrs = (StrokeAttributes) stroke;
        // Codes 0, 1 and 2 map to butt, round and square; any other code keeps BUTT.
        switch(attrs.getStrokeCap()) {
            case 0:
                cap = Paint.Cap.BUTT;
                break;
            case 1:
                cap = Paint.Cap.ROUND;
                break;
            case 2:
                cap = Paint.Cap.SQUARE;
                break;
        }
        paint.setStrokeCap(cap);

        Paint.Join join = Paint.Join.BEVEL;
        // Codes 0, 1 and 2 map to miter, round and bevel; any other code keeps BEVEL.
        switch(attrs.getStrokeJoin()) {
            case 0:
                join = Paint.Join.MITER;
                break;
            case 1:
                join = Paint.Join.ROUND;
                break;
            case 2:
                join = Paint.Join.BEVEL;
                break;
        }
        paint.setStrokeJoin(join);

        paint.setStrokeMiter(attrs.getMiterLimit());
        paint.setStrokeWidth(attrs.getStrokeWidth());

    }

    public void strokePath(DrawableContent path) {
        // No matrix is passed to getContents, so the only transform applied is the canvas state
        // built by rotate, translate and scale.
        PathIterator iterator = path.getContents(null);
        android.graphics.Path shape = buildPath(iterator);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(shape, paint);
    }

    public void fillPath(DrawableContent path) {
        PathIterator iterator = path.getContents(null);
        android.graphics.Path pathObj = buildPath(iterator);

        // FILL paints only the interior, so the current stroke width does not affect fills.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(pathObj, paint);
    }

    public void translate(double dx, double dy) {
        matrix.translate(dx, dy);
        canvas.translate((float) dx, (float) dy);
    }

    public void scale(double sx, double sy) {
        matrix.scale(sx, sy);
        canvas.scale((float) sx, (float) sy);
    }

    private Path buildPath(PathIterator iterator) {
        Path shape = new android.graphics.Path();

        float[] parameter = new float[6];
        while (!iterator.isDone()) {
            // 设置填充模式
            if (iterator.getFillType() == 0) {
                shape.setFillType(Path.FillType.EVEN_ODD);
            } else {
                shape.setFillType(Path.FillType.WINDING);
            }

            // segment types: 0 move, 1 line, 2 quad, 3 cubic, 4 close
            switch (iterator.currentSegment(parameter)) {
                case 0:
                    shape.moveTo(parameter[0], parameter[1]);
                    break;

                case 1:
                    shape.lineTo(parameter[0], parameter[1]);
                    break;

                case 2:
                    shape.quadTo(parameter[0], parameter[1], parameter[2],
                            parameter[3]);
                    break;

                case 3:
                    shape.cubicTo(parameter[0], parameter[1], parameter[2],
                            parameter[3], parameter[4], parameter[5]);
                    break;

                case 4:
                    shape.close();
                    break;

                // Unknown segment codes are skipped and leave the path unchanged.
                default:
                    break;
            }

            iterator.next();
        }
        return shape;
    }
}
