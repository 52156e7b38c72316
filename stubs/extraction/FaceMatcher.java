// Stand-in for the fingerprint feature extractor that the app calls extraction.FaceMatcher (outside
// code, not served). It hands the extraction on to SourceAFIS 3 (com.machinezoo.sourceafis), takes
// its minutiae as an ISO/IEC 19794-2:2005 record and returns them as the app's db.DecodedTemplate.
package extraction;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintTemplate;

import db.DecodedTemplate;
import db.TemplateEncoder;

import java.nio.ByteBuffer;

public class FaceMatcher {

	/**
	 * SourceAFIS 3 has no extractor settings, so there is nothing to apply.
	 */
	public void configure(String settings) {
	}

	/**
	 * @param gray one byte per pixel, row by row, 0 black
	 */
	public DecodedTemplate extract(ByteBuffer gray, int width, int height, int dpi) {
		byte[] pixels = new byte[width * height];
		gray.duplicate().get(pixels);
		FingerprintTemplate template = new FingerprintTemplate(
				new FingerprintImage(width, height, pixels, new FingerprintImageOptions().dpi(dpi)));
		return new TemplateEncoder().decode(
				FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005, template));
	}
}
