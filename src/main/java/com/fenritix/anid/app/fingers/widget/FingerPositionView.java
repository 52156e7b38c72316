/*
 * Shows a left or right palm image and draws a rectangle over each finger's spot, coloured by that
 * finger's FingerStatus, plus an outline for the selected finger. Each finger other than
 * UNKNOWN_FINGER gets a FingerRegion built once from fixed fractions of the image. onDraw turns
 * those fractions into pixel rects from the image's current bounds, and onTouchEvent hit-tests
 * presses against the rects laid out by the latest draw. Callers choose the palm with setPalm or
 * showFinger, set statuses, and receive taps through an OnFingerClickListener.
 */
package com.fenritix.anid.app.fingers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenritix.anid.app.R;

import db.FingerPosition;
import db.FingerSide;

import java.util.EnumMap;
import java.util.Map;

/**
 * FingerPositionView, a UI widget that displays an image portraying the
 * fingerprint positions on a palm (left or right).
 */
public class FingerPositionView extends ImageView {

    /**
     * NO_SHOW is skipped when drawing; PLACEMARK is a half-transparent white fill, FP_PRESENT a
     * half-transparent green fill, and SELECTED a black 5-pixel outline.
     */
    public enum FingerStatus {
        NO_SHOW, PLACEMARK, FP_PRESENT, SELECTED
    }

    /**
     * A FingerRegion represents a UI region for a single finger.
     */
    private static final class FingerRegion {

        /**
         * Fractions of the image bounds, from 0 to 1 on each axis; rect and hitRect hold pixel
         * values that layoutRects recomputes.
         */
        private final RectF relativeRect = new RectF();
        public final RectF rect = new RectF();
        public final RectF hitRect = new RectF();

        private final FingerPosition finger;

        private FingerStatus status = FingerStatus.NO_SHOW;

        public FingerRegion(FingerPosition finger, float relativeLeftX, float relativeTopY,
                float relativeRightX, float relativeBottomY) {
            this.finger = finger;
            this.relativeRect.left = relativeLeftX;
            this.relativeRect.top = relativeTopY;
            this.relativeRect.right = relativeRightX;
            this.relativeRect.bottom = relativeBottomY;
        }

        public FingerPosition getFinger() {
            return finger;
        }

        public FingerStatus getStatus() {
            return status;
        }

        /**
         * Calculate the absolute coordinates of various rectangles given the
         * viewport's bounds and the region.
         */
        private void layoutRects(RectF bounds) {
            // calculate the location of the fingerprint placeholder icon
            rect.left = bounds.left + bounds.width() * relativeRect.left;
            // Each edge is the bounds origin plus a fraction of the bounds size; for bounds with
            // top 20 and height 600, a top fraction of 0.45 gives 20 + 270 = 290.
            rect.top = bounds.top + bounds.height() * relativeRect.top;
            rect.right = bounds.left + bounds.width() * relativeRect.right;
            rect.bottom = bounds.top + bounds.height() * relativeRect.bottom;

            // calculate the hit detection area around the center of the fp
            // placeholder icon
            float fpCenterX = rect.centerX();
            float fpCenterY = rect.centerY();
            // The hit area is a fixed 16% of the bounds width by 16% of the height, centred on the
            // icon and independent of the icon's own size: with bounds 500 by 600 and centre (100,
            // 200) it spans x 60 to 140 and y 152 to 248.
            hitRect.left = fpCenterX - bounds.width() * 0.08f;
            hitRect.right = fpCenterX + bounds.width() * 0.08f;
            hitRect.top = fpCenterY - bounds.height() * 0.08f;
            hitRect.bottom = fpCenterY + bounds.height() * 0.08f;
        }

        public void setStatus(FingerStatus fs) {
            this.status = fs;
        }

    }

    public interface OnFingerClickListener {

        void onFingerClick(FingerPosition f);
    }

    /**
     * One set of paints is shared by every instance and configured once in the static block; an
     * alpha of 128 makes the two fills half transparent over the palm.
     */
    private static final Paint placemarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint fpPresentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        placemarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        placemarkPaint.setARGB(128, 255, 255, 255);
        placemarkPaint.setStrokeWidth(2);
        placemarkPaint.setFilterBitmap(true);

        fpPresentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fpPresentPaint.setARGB(128, 0, 255, 0);
        fpPresentPaint.setStrokeWidth(2);
        fpPresentPaint.setFilterBitmap(true);

        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setARGB(255, 0, 0, 0);
        selectedPaint.setStrokeWidth(5);
        selectedPaint.setFilterBitmap(true);
    }

    /**
     * Returns {top, left}, in that order, read from the translation of the image matrix and
     * truncated to int; with includePadding it also adds the view's top and left padding and
     * margin. The layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     */
    public static int[] getImageOffsets(ImageView imageView, Boolean includePadding) {
        final int[] coords = new int[2];
        final float[] matrixValues = new float[9];
        imageView.getImageMatrix().getValues(matrixValues);
        // top
        coords[0] = (int) matrixValues[Matrix.MTRANS_Y];
        // left
        coords[1] = (int) matrixValues[Matrix.MTRANS_X];
        if (includePadding) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView
                    .getLayoutParams();
            // top
            coords[0] = imageView.getPaddingTop() + params.topMargin
                    + coords[0];
            // left
            coords[1] = imageView.getPaddingLeft() + params.leftMargin
                    + coords[1];
        }
        return coords;
    }

    // relative positions of the icons in ratios
    // multiply with palm width or height to get the coordinates
    private static final float[][] fingerRatios;
    static {
        // Each pair is the {x, y} of a finger icon's top-left corner on the right palm;
        // initRegions adds a fixed width of 0.1 and height of 0.15, and mirrors x for the left
        // palm.
        fingerRatios = new float[][] {
                { 0.04f, 0.45f }, // thumb
                { 0.25f, 0.1f }, // index
                { 0.5f, 0.03f }, // middle
                { 0.67f, 0.07f }, // ring
                { 0.84f, 0.2f }, // little
        };
    }

    /**
     * The hand that is drawn and hit-tested; it is set only in setPalm, which showFinger also
     * calls.
     */
    private FingerSide palm;

    /**
     * EnumMap iterates in FingerPosition declaration order, which fixes the draw order and which
     * region wins when hit areas overlap.
     */
    private Map<FingerPosition, FingerRegion> regions = new EnumMap<FingerPosition, FingerRegion>(
            FingerPosition.class);

    private final RectF bounds = new RectF();

    private OnFingerClickListener clickListener = null;

    // indicate where the user last pressed on the palm image
    private FingerPosition selectedFingerPos = null;

    public FingerPositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAdjustViewBounds(true);
        // Each constructor builds the regions itself, so any new view starts with every finger at
        // NO_SHOW.
        initRegions();
    }

    public FingerPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        initRegions();
    }

    public FingerPositionView(Context context) {
        super(context);
        setAdjustViewBounds(true);
        initRegions();
    }

    public FingerStatus getFingerStatus(FingerPosition fp) {
        FingerRegion r = regions.get(fp);
        return null == r ? null : r.getStatus();
    }

    public FingerPosition getSelectedFingerPos() {
        return selectedFingerPos;
    }

    private void initRegions() {
        // initialize rects for each finger
        for (FingerPosition fp : FingerPosition.values()) {
            // UNKNOWN_FINGER has no place on a palm and so gets no region; getFingerStatus returns
            // null for it.
            if (fp == FingerPosition.UNKNOWN_FINGER)
                continue;

            int fp_i = -1; // ensure error thrown for unrecognized fp.
            switch (fp) {
                case RIGHT_THUMB:
                case LEFT_THUMB:
                    fp_i = 0;
                    break;
                case RIGHT_INDEX:
                case LEFT_INDEX:
                    fp_i = 1;
                    break;
                case RIGHT_MIDDLE:
                case LEFT_MIDDLE:
                    fp_i = 2;
                    break;
                case RIGHT_RING:
                case LEFT_RING:
                    fp_i = 3;
                    break;
                case RIGHT_LITTLE:
                case LEFT_LITTLE:
                    fp_i = 4;
                    break;
            }
            // Any other FingerPosition missing from the switch leaves -1 and stops construction
            // here.
            if (fp_i == -1)
                throw new IllegalStateException();
            // Right-hand example, thumb: x from 0.04 to 0.14, y from 0.45 to 0.60.
            if (fp.getSide() == FingerSide.RIGHT) {
                regions.put(fp, new FingerRegion(fp,
                        fingerRatios[fp_i][0],
                        fingerRatios[fp_i][1],
                        fingerRatios[fp_i][0] + 0.1f,
                        fingerRatios[fp_i][1] + 0.15f));
            } else {
                // Mirrored across the vertical centre: the left thumb spans x from 1 - 0.04 - 0.1
                // = 0.86 to 0.96, with the same y range.
                regions.put(fp, new FingerRegion(fp,
                        1 - fingerRatios[fp_i][0] - 0.1f,
                        fingerRatios[fp_i][1],
                        1 - fingerRatios[fp_i][0],
                        fingerRatios[fp_i][1] + 0.15f));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // calculate bounding rectangle of the visible palm image
        int[] imageOffsets = getImageOffsets(this, true);
        // The bounds assume the image sits centred with equal offsets on both sides: on a canvas
        // 600 wide with a left offset of 50, x runs from 50 to 550.
        bounds.set(imageOffsets[1],
                imageOffsets[0],
                canvas.getWidth() - imageOffsets[1],
                canvas.getHeight() - imageOffsets[0]);

        // painting the finger holder icons only if the currently shown palm is
        // the active one
        for (FingerRegion r : regions.values()) {
            // Every region is laid out before the skip below, including hidden ones and the other
            // palm's, so the hit rects always match the latest draw.
            r.layoutRects(bounds);
            if (palm != r.getFinger().getSide() || r.getStatus() == FingerStatus.NO_SHOW)
                continue;
            Paint paint;
            if (r.getStatus() == FingerStatus.PLACEMARK)
                paint = placemarkPaint;
            else if (r.getStatus() == FingerStatus.FP_PRESENT)
                paint = fpPresentPaint;
            else if (r.getStatus() == FingerStatus.SELECTED)
                paint = selectedPaint;
            else
                throw new IllegalStateException();
            canvas.drawRect(r.rect, paint);
        }

        // Drawn after the status fills, so the selection outline lies on top of its finger's fill.
        if (null != selectedFingerPos && selectedFingerPos.getSide() == palm) {
            FingerRegion r = regions.get(selectedFingerPos);
            canvas.drawRect(r.rect, selectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, the view behaves as a plain ImageView.
        if (null == clickListener) {
            return super.onTouchEvent(event);
        }

        // Only the press is tested, not the release, and the status is not checked, so a NO_SHOW
        // finger on the current palm still triggers the listener. Before the first onDraw every
        // hitRect is empty, so nothing matches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (FingerRegion r : regions.values()) {
                if (r.getFinger().getSide() == palm && r.hitRect.contains(
                        event.getX(), event.getY())) {
                    clickListener.onFingerClick(r.getFinger());
                    // The listener runs before performClick, and performClick's result becomes the
                    // touch result.
                    return this.performClick();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets all the fingers status to the supplied FingerStatus.
     */
    public void setAllFingerStatuses(FingerStatus fs) {
        // Neither this method nor setFingerStatus invalidates the view, so a change appears at the
        // next redraw.
        for (FingerRegion r : regions.values()) {
            r.setStatus(fs);
        }
    }

    /**
     * Sets all finger status to NO_SHOW; essentially hides all the fingers. If
     * the supplied FingerPosition is UNKNOWN_FINGER, shows the unknown finger
     * image, else shows the appropriate palm image and sets the supplied FP to
     * the supplied FingerStatus.
     */
    public void showFinger(FingerPosition fp, FingerStatus fs) {
        setAllFingerStatuses(FingerStatus.NO_SHOW);
        // In this branch palm keeps its previous value, so that hand's regions are still
        // hit-tested although all of them are hidden.
        if (fp == FingerPosition.UNKNOWN_FINGER) {
            setImageResource(R.drawable.ic_palm_unknown_finger);
        } else {
            setPalm(fp.getSide());
            setFingerStatus(fp, fs);
        }
    }

    /**
     * Sets the finger status, but does not tamper with the ImageView's image.
     */
    public void setFingerStatus(FingerPosition fp, FingerStatus fs) {
        FingerRegion r = regions.get(fp);
        if (null != r)
            r.setStatus(fs);
    }

    public void setOnFingerClickListener(OnFingerClickListener listener) {
        this.clickListener = listener;
    }

    public void setPalm(FingerSide palm) {
        this.palm = palm;
        // Any other value, such as null, updates palm without changing the image.
        if (palm == FingerSide.LEFT)
            setImageResource(R.drawable.ic_palm_left);
        else if (palm == FingerSide.RIGHT)
            setImageResource(R.drawable.ic_palm_right);
    }

    public void setSelectedFingerPos(FingerPosition fp) {
        this.selectedFingerPos = fp;
    }

}
