/*
 * Measures and draws the camera frame rate. The first update() call only initializes the tick
 * baseline, the text and the paint. Each later call counts one frame, and every 20th frame
 * refreshes the text from the OpenCV tick counter. draw() paints the latest text and relies on
 * update() having been called at least once, since the paint is created there.
 */
package com.fenritix.anid.app.face.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;

import org.opencv.core.Core;

public class FpsCounter {

	/**
	 * Set on the first update(), so initialization happens lazily on the first frame rather than
	 * at construction.
	 */
	boolean initialized = false;
	int width = 0;
	int height = 0;

	private int frameCount;
	private long lastTicks;

	private double tickFrequency;

	private String fpsText;

	Paint paint;

	private final static DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public void draw(Canvas canvas, float x, float y) {
		canvas.drawText(fpsText, x, y, paint);
	}

	public void initialize() {
		frameCount = 0;
		tickFrequency = Core.getTickFrequency();
		lastTicks = Core.getTickCount();
		fpsText = "";

		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setTextSize(20);
	}

	public void update() {
		if (!initialized) {
			initialize();
			initialized = true;
		} else {
			frameCount++;

			// Averaging over 20 frames smooths the reading: with 1e9 ticks per second and 0.5e9
			// ticks elapsed, fps = 20 * 1e9 / 0.5e9 = 40.
			if (frameCount % 20 == 0) {
				long tempTicks = Core.getTickCount();

				double fps = 20 * tickFrequency / (tempTicks - lastTicks);
				lastTicks = tempTicks;

				// The size suffix is added only once setSize has supplied both dimensions.
				if (width != 0 && height != 0) {
					fpsText = decimalFormat.format(fps) + " FPS@" + width + "x" + height;
				} else {
					fpsText = decimalFormat.format(fps) + " FPS";
				}
			}
		}
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
