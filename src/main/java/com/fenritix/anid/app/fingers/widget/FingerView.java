/*
 * Draws a fingerprint bitmap, a template's minutiae, or both, scaled to fit the space the parent
 * offers. The content size comes from the bitmap when one is set, and otherwise from the
 * template's decoded width and height. setBitmap and setTemplate recompute that size, request a
 * new layout only when it changes, and always redraw. onMeasure turns the size into one uniform
 * scale, and onDraw scales the canvas by that scale times additionalScale, so all drawing works in
 * content pixels.
 */
package com.fenritix.anid.app.fingers.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.fingerprint2.FingerTemplate;

import db.DecodedTemplate;
import db.Minutia;
import db.MinutiaType;

import app.grid.Angles;

public class FingerView extends View {

    private static final String TAG = FingerView.class.getSimpleName();

    private Paint paint = null;
    private Bitmap bitmap = null;
    private FingerTemplate template;
    /**
     * A value of -1 in both fields means nothing is set; onDraw then draws nothing, and onMeasure
     * falls back to the default View measurement.
     */
    private int contentWidth = -1;
    private int contentHeight = -1;
    private float scale = 1.0f;
    private float additionalScale = 1.0f;

    public FingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setFilterBitmap(true);
    }

    private void drawMinutiae(Canvas canvas) {
        DecodedTemplate dt = this.template.getDecodedTemplate();
        // Template coordinates are stretched to bitmap pixels: a bitmap 500 wide over a template
        // 250 wide gives scaleX 2, so a minutia at x 100 is drawn at 200. Without a bitmap the
        // coordinates are used as they are.
        double scaleX = (bitmap == null ? 1f :
                (double) (bitmap.getWidth()) / (double) (dt.width));
        double scaleY = (bitmap == null ? 1f :
                (double) (bitmap.getHeight()) / (double) (dt.height));
        paint.setStrokeWidth(2f);
        Path path = new Path();
        for (Minutia min : dt.minutiae) {
            int x = (int) (min.position.x * scaleX);
            int y = (int) (min.position.y * scaleY);
            // Every minutia gets a circle of radius 7 and direction ticks 15 units long, all
            // collected into one Path that is drawn once.
            path.addCircle(x, y, 7f, Path.Direction.CW);
            if (min.type == MinutiaType.Bifurcation) {
                // A bifurcation gets two ticks, at direction - 21 and direction + 21; the byte
                // cast wraps the result, so 120 + 21 gives -115.
                byte rot = (byte) (min.direction - 21);
                float a_x = Angles.cosOfByte(rot);
                float a_y = Angles.sinOfByte(rot);
                path.moveTo(x, y);
                path.lineTo(x + a_x * 15f, y + a_y * 15f);
                rot = (byte) (min.direction + 21);
                a_x = Angles.cosOfByte(rot);
                a_y = Angles.sinOfByte(rot);
                path.moveTo(x, y);
                path.lineTo(x + a_x * 15f, y + a_y * 15f);
            } else {
                float a_x = Angles.cosOfByte(min.direction);
                float a_y = Angles.sinOfByte(min.direction);
                path.moveTo(x, y);
                path.lineTo(x + a_x * 15f, y + a_y * 15f);
            }
        }
        canvas.drawPath(path, paint);
    }

    /*
     * ~~~ Accessor & Mutator ~~~
     */

    public float getAdditionalScale() {
        return additionalScale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public FingerTemplate getTemplate() {
        return this.template;
    }

    /*
     * ~~~ Misc ~~~
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (contentWidth == -1 || contentHeight == -1) {
            return;
        }

        // Bitmap and minutiae are both drawn in content coordinates under this one uniform scale.
        canvas.scale(this.scale * additionalScale, this.scale * additionalScale);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }
        if (template != null) {
            paint.setColor(0xFFFF6666);
            drawMinutiae(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentWidth == -1 || contentHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        
        float scaleWidth = 1f;
        float scaleHeight = 1f;
        // AT_MOST; must not be larger than the given size, but if smaller then display as is
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                if (MeasureSpec.getSize(widthMeasureSpec) < contentWidth) {
                    scaleWidth = (float) (MeasureSpec.getSize(widthMeasureSpec))
                            / (float) contentWidth;
                }
                break;
            // EXACTLY; requested size of the view is its size
            case MeasureSpec.EXACTLY: {
                scaleWidth = (float) MeasureSpec.getSize(widthMeasureSpec)
                        / (float) contentWidth;
            }
                break;
        }
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                if (MeasureSpec.getSize(heightMeasureSpec) < contentHeight) {
                    scaleHeight = (float) (MeasureSpec.getSize(heightMeasureSpec))
                            / (float) contentHeight;
                }
                break;
            case MeasureSpec.EXACTLY: {
                scaleHeight = (float) MeasureSpec.getSize(heightMeasureSpec)
                        / (float) contentHeight;
            }
                break;
        }
        // The smaller factor wins, so both sides fit: content 400 by 300 with AT_MOST 200 wide and
        // EXACTLY 600 high gives 0.5 and 2, a scale of 0.5, and a measured size of 200 by 150.
        this.scale = Math.min(scaleWidth, scaleHeight);

        // additionalScale multiplies in after fitting, and + 0.5f rounds to the nearest pixel.
        int dwidth = (int) (contentWidth * scale * additionalScale + 0.5f);
        int dheight = (int) (contentHeight * scale * additionalScale + 0.5f);
        setMeasuredDimension(dwidth, dheight);
    }

    /**
     * Does not request layout or invalidate, so the new factor applies at the next measure and
     * draw.
     */
    public void setAdditionalScale(float scale) {
        this.additionalScale = scale;
    }

    public void setBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        updateSize();
        invalidate();
    }

    public void setTemplate(FingerTemplate template) {
        this.template = template;
        updateSize();
        invalidate();
    }

    private void updateSize() {
        int oldWidth = contentWidth;
        int oldHeight = contentHeight;
        if (bitmap != null) {
            contentWidth = bitmap.getWidth();
            contentHeight = bitmap.getHeight();
        } else if (template != null) {
            contentWidth = template.getDecodedTemplate().width;
            contentHeight = template.getDecodedTemplate().height;
        } else {
            contentWidth = -1;
            contentHeight = -1;
        }

        // Layout is requested only when the size changes, since an unchanged size needs only the
        // redraw the setters already ask for.
        if (contentWidth != oldWidth || contentHeight != oldHeight) {
            this.requestLayout();
        }
    }
}
