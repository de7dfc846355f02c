/*
 * Draws the overlay on top of the camera preview. With no validator attached it draws four
 * L-shaped corner guides around a width by height box centred on the canvas. Once a validator is
 * attached, each glyph outline is drawn in green. The bounding box is drawn only when the
 * validator reports glyphs found, in green if validateGlyphs passes and red otherwise. Every image
 * point is mapped through the validator's convertImagePointToScreenPoint, so
 * setupScreenPerspective must have run first or every point lands at (0, 0).
 */
package com.dorroza.quickkey.scanning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.List;

/**
 * Class to help with the paint mat of the camera preview reticle and rendering
 * the rectangles.
 *
 *
 */
public class PaintRect extends View {

    boolean tablet;
    int width;
    int height;
    private GlyphsValidator glyphValidator;

    public PaintRect(Context context, boolean tablet, int width, int height) {
        super(context);

        this.tablet = tablet;
        this.width = width;
        this.height = height;
        this.glyphValidator = null;
    }

    public PaintRect(Context context, boolean tablet) {
        super(context);

        this.tablet = tablet;
        // Without an explicit size the guide box defaults to 100 by 100.
        this.width = 100;
        this.height = 100;
        this.glyphValidator = null;

    }

    public int Width() {
        return width;
    }

    public int Height() {
        return height;
    }

    /**
     * Attaching a validator turns off the corner guides and turns on the glyph and bounding-box
     * drawing; null turns them back.
     */
    public void setGlyphValidator(GlyphsValidator glyphValidator) {
        this.glyphValidator = glyphValidator;
    }

    /**
     * draws the glyph details for the given image
     */
    private void drawGlyphs(Canvas canvas, Paint paint) {
        float screenX;
        float screenY;

        if (this.glyphValidator == null) return;
        if (this.glyphValidator.getGlyphResults().size() == 0) return;

        paint.setStrokeWidth(2.5f);
        paint.setARGB(255, 0, 255, 0);

        for(GlyphsResult glyphsResult : this.glyphValidator.getGlyphResults()) {
            Path path = new Path();

            // Each corner after the first extends the path, and corner 0 is read again below, so
            // each glyph needs at least one corner.
            for(int i=0; i < glyphsResult.corners.size(); i++) {
                Double point[] = this.glyphValidator.convertImagePointToScreenPoint(glyphsResult.corners.get(i));

                screenX = point[0].floatValue();
                screenY = point[1].floatValue();

                if (i == 0) {
                    path.moveTo(screenX, screenY);
                } else {
                    path.lineTo(screenX, screenY);
                }
            }

            // Returning to the first corner closes the outline.
            Double point[] = this.glyphValidator.convertImagePointToScreenPoint(glyphsResult.corners.get(0));
            path.lineTo(point[0].floatValue(), point[1].floatValue());

            canvas.drawPath(path, paint);
        }
    }


    /**
     * draws the guide for scanning.
     */
    private void drawCorners(Canvas canvas, Paint paint) {
        // length of each corner stroke
        final int kCornerLength = 100;

        // the guide corners are only drawn while no validator is attached
        if (glyphValidator != null) {
            return;
        }

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // Centres the box on the canvas; for example a 1080 by 1920 canvas with an 800 by 1000 box
        // gives x1 140, x2 940, y1 460, y2 1460.
        int y1 = (h - height) / 2;
        int y2 = y1 + height;
        int x1 = (w - width) / 2;
        int x2 = x1 + width;

        canvas.drawLine(x1, y1, x1 + kCornerLength, y1, paint);
        // The vertical strokes at the top corners run from y1 - 1 to y1 + 99, one pixel higher
        // than the bottom ones.
        canvas.drawLine(x1, y1 - 1, x1, y1 + kCornerLength - 1, paint);

        canvas.drawLine(x1, y2, x1 + kCornerLength, y2, paint);
        canvas.drawLine(x1, y2, x1, y2 - kCornerLength, paint);

        canvas.drawLine(x2, y1, x2 - kCornerLength, y1, paint);
        canvas.drawLine(x2, y1 - 1, x2, y1 + kCornerLength - 1, paint);

        canvas.drawLine(x2, y2, x2 - kCornerLength, y2, paint);
        canvas.drawLine(x2, y2, x2, y2 - kCornerLength, paint);
    }

    /**
     * Render the bounding box for the glyph results
     */
    private void drawBoundingBox(Canvas canvas, Paint paint) {
        float screenX;
        float screenY;

        if (this.glyphValidator == null) return;
        if (this.glyphValidator.getBoundingBoxPoints().size() == 0) return;

        // The colour is chosen here rather than in onDraw because drawGlyphs has already set the
        // shared Paint to green.
        if (this.glyphValidator.validateGlyphs()) {
            paint.setARGB(255, 0, 255, 0);
        } else {
            paint.setARGB(255, 255, 0, 0);
        }

        paint.setStrokeWidth(2.5f);

        Path path = new Path();
        List<Double[]> pointList = this.glyphValidator.getBoundingBoxPoints();

        for(int i=0; i < pointList.size(); i++) {
            Double point[] = this.glyphValidator.convertImagePointToScreenPoint(pointList.get(i));

            screenX = point[0].floatValue();
            screenY = point[1].floatValue();

            if (i == 0) {
                path.moveTo(screenX, screenY);
            } else {
                path.lineTo(screenX, screenY);
            }
        }

        // Closes the box back to its first point, which the size check above guarantees exists.
        Double point[] = this.glyphValidator.convertImagePointToScreenPoint(pointList.get(0));
        path.lineTo(point[0].floatValue(), point[1].floatValue());

        canvas.drawPath(path, paint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh Paint is built on every draw and shared by all three steps, each of which
        // changes its colour or stroke width.
        Paint paint = new Paint();

        paint.setARGB(255, 0, 255, 0);
        paint.setStyle(Paint.Style.STROKE);

        // Corners and glyphs are drawn first, so the bounding box is painted over them.
        drawCorners(canvas, paint);
        drawGlyphs(canvas, paint);

        if (this.glyphValidator != null) {
            if (glyphValidator.isFoundGlyphs()) {
                drawBoundingBox(canvas, paint);
            }
        }
    }
}
