/*
 * Checks that TemplateEncoder round-trips a template: bytes from encode decode back to the same
 * size and minutiae, and encoding the decoded template again gives identical bytes.
 */
package db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import org.junit.Test;

public class TemplateEncoderTest {

	@Test
	public void decodeGivesBackWhatEncodeWrote() {
		DecodedTemplate t = new DecodedTemplate();
		t.width = 256;
		t.height = 360;
		// Direction 200 is above 127, so as a byte it is negative; the assert below checks that it
		// comes back as the same byte.
		t.minutiae.add(new Minutia(new Point(12, 340), (byte) 200, MinutiaType.Bifurcation));
		// x 255 is the last column of the 256-wide image and y 0 the first row, so both ends of
		// the coordinate range are covered.
		t.minutiae.add(new Minutia(new Point(255, 0), (byte) 3, MinutiaType.Ending));
		TemplateEncoder encoder = new TemplateEncoder();
		byte[] iso = encoder.encode(t);

		DecodedTemplate back = encoder.decode(iso);

		assertEquals(256, back.width);
		assertEquals(360, back.height);
		assertEquals(2, back.minutiae.size());
		Minutia m = back.minutiae.get(0);
		assertEquals(new Point(12, 340), m.position);
		assertEquals((byte) 200, m.direction);
		assertEquals(MinutiaType.Bifurcation, m.type);
		// Comparing a second encoding byte for byte also covers what the asserts above skip, such
		// as the second minutia.
		assertArrayEquals(iso, encoder.encode(back));
	}
}
