/*
 * Tests PathFinder, which plans a route from one fingerprint record, scores other records against
 * that route with search, and can write its settings as text and parse them back. Test prints come
 * from seeded random minutiae, so every run sees the same data. A moved copy of a print must score
 * above the clock-in threshold, and a different print must score below it.
 */
package route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import db.DecodedTemplate;
import db.FingerprintRecord;
import db.Minutia;
import db.MinutiaType;
import java.util.Collections;
import java.util.Random;
import org.junit.Test;

public class PathFinderTest {
	/** The score from which a clock-in accepts a candidate. */
	private static final float CLOCK_IN_THRESHOLD = 17.9f;

	/**
	 * The seed fixes the print: 40 minutiae in a 300 x 400 image, with x in 30..269 and y in
	 * 30..369, each with a random direction byte and type.
	 */
	public static DecodedTemplate print(long seed) {
		Random random = new Random(seed);
		DecodedTemplate t = new DecodedTemplate();
		t.width = 300;
		t.height = 400;
		for (int i = 0; i < 40; i++) {
			t.minutiae.add(new Minutia(new Point(30 + random.nextInt(240), 30 + random.nextInt(340)),
					(byte) random.nextInt(256), random.nextBoolean() ? MinutiaType.Ending : MinutiaType.Bifurcation));
		}
		return t;
	}

	/** The same print turned by 20 degrees about its centre, shifted and listed in another order. */
	static DecodedTemplate turnedAndShifted(DecodedTemplate t) {
		DecodedTemplate result = new DecodedTemplate();
		double a = Math.toRadians(20);
		for (Minutia m : t.minutiae) {
			// The rotation is about (150, 200), the centre of the 300 x 400 print. After it each
			// point moves by 25 in x and -15 in y, and each direction byte grows by 14, wrapping
			// past 255 through the byte cast.
			double x = m.position.x - 150, y = m.position.y - 200;
			result.minutiae.add(new Minutia(new Point((int) Math.round(150 + x * Math.cos(a) - y * Math.sin(a)) + 25,
					(int) Math.round(200 + x * Math.sin(a) + y * Math.cos(a)) - 15), (byte) (m.direction + 14), m.type));
		}
		// A fixed shuffle seed checks that the score does not depend on minutia order while
		// keeping the run repeatable.
		Collections.shuffle(result.minutiae, new Random(5));
		return result;
	}

	@Test
	public void samePrintMovedScoresAboveClockInThresholdAndOtherPrintBelow() {
		DecodedTemplate probe = print(1);
		PathFinder finder = new PathFinder();
		// setRoute takes the planned route before any search, since search scores against the
		// route that was set.
		finder.setRoute(finder.plan(new FingerprintRecord(probe)));

		assertTrue(finder.search(new FingerprintRecord(turnedAndShifted(probe))) > CLOCK_IN_THRESHOLD);
		assertTrue(finder.search(new FingerprintRecord(print(2))) < CLOCK_IN_THRESHOLD);
	}

	@Test
	public void settingsReadBackFromTheirTextKeepANegativeWeightAndAHighMask() {
		PathFinder written = new PathFinder();
		written.stats.weightI = -0.5f;
		written.filter.mask = (byte) 200;
		PathFinder read = new PathFinder();
		// parseStats is given the written finder's text with "1 " in front. Equal text afterwards
		// shows that a negative weight and a mask above 127, which is negative as a byte, survive
		// the trip.
		read.parseStats("1 " + written);

		assertEquals(written.toString(), read.toString());
	}
}
