/*
 * Places a rectangle centered on the canvas, sized from the canvas's shorter side and turned
 * sideways when rotation is 90 or 270; setRotation must be called before computeLayout to take
 * effect.
 */
package app.imaging;

import org.opencv.core.Rect;

public class FrameLayout2 {

    private int rotation;

    public final Rect rect = new Rect();

    public void computeLayout(int canvasWidth, int canvasHeight) {
        int base = Math.min(canvasWidth, canvasHeight);

        // For a 640x480 canvas, base is 480, giving width 373, height 480, x 134 and y 0 at
        // rotation 0.
        int rectW = (int)(base * 0.7777777777777777);
        int rectH = (int)(base * 1.0);

        if(rotation == 90 || rotation == 270) {
            rect.width = rectH;
            rect.height = rectW;
        } else {
            rect.width = rectW;
            rect.height = rectH;
        }

        rect.x = canvasWidth / 2 - rect.width / 2;
        rect.y = canvasHeight / 2 - rect.height / 2;

    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
