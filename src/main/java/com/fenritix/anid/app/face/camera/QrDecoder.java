package com.fenritix.anid.app.face.camera;

import l.c_2;
import l.d_2;
import l.h_2;
import l.l_2;
import l.n_2;

import org.opencv.core.Mat;

import w.j_2;

public final class QrDecoder {
	private static final cn.b_2 LOG = cn.c_2.a(QrDecoder.class);

	private QrDecoder() {}

	/**
	 * Returns the decoded text, or null when the reader throws one of the caught exceptions. The
	 * whole frame is used, with no crop.
	 */
	public static String decode(Mat frame) {
		byte data[] = new byte[(int) frame.i()];
		frame.b(0, 0, data);
		CropLuminanceSource croppedDataSrc = new CropLuminanceSource(data, frame.l(), frame.k(), 0, 0, frame.l(), frame.k());

		String result = null;
		c_2 bcm = new c_2(new j_2(croppedDataSrc));
		n_2 reader = new ao.a_2();
		try {
			result = reader.a(bcm).a();
		} catch (l_2 | d_2 | h_2 e) {
			// nothing decodable in this frame, result stays null
		}
		return result;
	}

}
