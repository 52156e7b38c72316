package db;

/**
 * Finger positions with their ISO/IEC 19794-2 finger codes. The code, value and index of each
 * position equal its ordinal.
 */
public enum FingerPosition {
	UNKNOWN_FINGER(FingerSide.UNKNOWN),
	RIGHT_THUMB(FingerSide.RIGHT),
	RIGHT_INDEX(FingerSide.RIGHT),
	RIGHT_MIDDLE(FingerSide.RIGHT),
	RIGHT_RING(FingerSide.RIGHT),
	RIGHT_LITTLE(FingerSide.RIGHT),
	LEFT_THUMB(FingerSide.LEFT),
	LEFT_INDEX(FingerSide.LEFT),
	LEFT_MIDDLE(FingerSide.LEFT),
	LEFT_RING(FingerSide.LEFT),
	LEFT_LITTLE(FingerSide.LEFT);

	private final FingerSide side;

	FingerPosition(FingerSide side) {
		this.side = side;
	}

	public int getCode() {
		return ordinal();
	}

	public int getValue() {
		return ordinal();
	}

	public int getIndex() {
		return ordinal();
	}

	public FingerSide getSide() {
		return side;
	}

	/** The palm that shows this finger. */
	public FingerSide getPalm() {
		return side;
	}

	public static FingerPosition fromCode(int code) {
		return values()[code];
	}

	public static FingerPosition fromValue(int value) {
		return fromCode(value);
	}

	public static FingerPosition fromIndex(int index) {
		return fromCode(index);
	}
}
