/*
 * Decodes at most one QR code from an OpenCV frame. It copies the pixels into a byte array and
 * wraps them in a full-frame CropLuminanceSource. ZXing then binarizes and reads them, and the
 * decoded text comes back, or null when nothing is found.
 */
package com.fenritix.anid.app.face.camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;

import org.opencv.core.Mat;

import com.google.zxing.common.HybridBinarizer;

public final class QrDecoder {
	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(QrDecoder.class);

	private QrDecoder() {}

	public static String decode(Mat frame) {
		// total() counts elements, so each byte is one luminance value only when the frame is a
		// single-channel 8-bit Mat.
		byte data[] = new byte[(int) frame.total()];
		frame.get(0, 0, data);
		// The crop rectangle covers the whole frame, so getMatrix returns this array without
		// copying it.
		CropLuminanceSource croppedDataSrc = new CropLuminanceSource(data, frame.width(), frame.height(), 0, 0, frame.width(), frame.height());

		String result = null;
		BinaryBitmap bcm = new BinaryBitmap(new HybridBinarizer(croppedDataSrc));
		Reader reader = new com.google.zxing.qrcode.QRCodeReader();
		try {
			result = reader.decode(bcm).getText();
		} catch (NotFoundException | ChecksumException | FormatException e) {
			// nothing decodable in this frame, result stays null
		}
		return result;
	}

}
