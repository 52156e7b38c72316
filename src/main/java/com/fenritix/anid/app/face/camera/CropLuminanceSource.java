package com.fenritix.anid.app.face.camera;

import com.google.zxing.LuminanceSource;

/**
 * Luminance source over a byte array of image data, with the option to crop
 * to a rectangle within the full data.
 */
public class CropLuminanceSource extends LuminanceSource {

	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	/**
	 * Crops that run past the right or bottom edge are rejected. The data array is kept by
	 * reference.
	 */
	public CropLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);

		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		this.data = data;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;

	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// A caller's row is reused when it is long enough, otherwise a new one is allocated, so
		// callers must use the returned array.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Example: dataWidth 640, left 10, top 20 puts row 0 at (0+20)*640+10 = 12810.
		int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();

		// If the caller asks for the entire underlying image, give them the
		// original data without copying.
		if (width == dataWidth && height == dataHeight) {
			return data;
		}

		int area = width * height;
		byte[] matrix = new byte[area];
		int offset = top * dataWidth + left;

		// If the width matches the full width of the underlying data, perform a
		// single copy.
		if (width == dataWidth) {
			// A full-width crop is contiguous, so one copy starting at the first cropped row
			// covers it.
			System.arraycopy(data, offset, matrix, 0, area);
			return matrix;
		}

		byte[] rawData = data;

		// Otherwise copy one cropped row at a time.
		for (int y = 0; y < height; y++) {
			System.arraycopy(rawData, offset, matrix, y * width, width);
			offset += dataWidth;
		}

		return matrix;

	}
}
