package db;

import app.grid.Point;
import route.Sample;

/**
 * A template as the matcher reads it.
 */
public class FingerprintRecord {

	public static final class Entry {
		public final Point point;
		public final byte angle;
		public final MinutiaType type;

		public Entry(Point point, byte angle, MinutiaType type) {
			this.point = point;
			this.angle = angle;
			this.type = type;
		}
	}

	public final Entry[] entries;

	/** The neighbor table of the entries, built and cached by the matcher. */
	public Sample[][] neighbors;

	public Object tag;

	public FingerprintRecord(DecodedTemplate template) {
		entries = new Entry[template.minutiae.size()];
		for (int i = 0; i < entries.length; i++) {
			Minutia minutia = template.minutiae.get(i);
			entries[i] = new Entry(new Point(minutia.position.x, minutia.position.y), minutia.direction, minutia.type);
		}
	}
}
