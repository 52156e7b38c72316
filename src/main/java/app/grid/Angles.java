/*
 * Converts among radians, fractions of a turn and byte angles, where 256 byte values span one full
 * turn and wrap by ordinary byte overflow. Sine and cosine of each byte angle are read from two
 * tables, each filled once at class load with values at the middle of each sector.
 */
package app.grid;

import numeric.FastMath;

public final class Angles {
	public static float PI = 3.1415927f;

	/**
	 * Returns the midpoint, in radians, of the indicated sector.
	 */
	public static float sectorMidRadians(int sector, int sectorCount) {
		return fractionToRadians(
				(float) (2 * sector + 1) / (2 * sectorCount));
	}

	public static float TAU = (float) Math.PI * 2f;

	public static byte floatToByte(float fraction) {
		return (byte) fractionToIndex(fraction, 256);
	}
	
	public static float byteToFraction(byte angle) {
		// Despite its name this yields radians at the sector middle; a negative byte gives an
		// angle one full turn lower, which has the same sine and cosine.
		return sectorMidRadians(angle, 256);
	}
	
	public static float radiansToFraction(float radians) {
		return radians / TAU;
	}
	
	public static float fractionToRadians(float radians) {
		return radians * TAU;
	}
	
	public static byte degreesToByte(int degrees) {
		// Rounds to the nearest unit by adding half of 360 before dividing: 90 gives (23040 + 180)
		// / 360 = 64.
		return (byte) ((degrees * 256 + 180) / 360);
	}

	public static float addRadians(float a1, float a2) {
		float a3 = a1 + a2;
		if (a3 < TAU)
			return a3;
		else 
			return a3 - TAU;
	}
	
	public static byte negateAngle(byte a) {
		return (byte) -(a & 0xff);
	}
	
	public static byte oppositeAngle(byte a) {
		return (byte) (a - 128);
	}
	
	public static byte addAngles(byte a, byte b) {
		return (byte) (a + b);
	}
	
	public static byte subtractAngles(byte a, byte b) {
		return (byte) (a - b);
	}

	/**
	 * Folds the difference onto the shorter arc: a = -6 (250) and b = 10 give 240 unsigned, which
	 * is negated to 16; an exact half turn stays -128.
	 */
	public static byte angleDistance(byte a, byte b) {
		byte c = (byte) (a - b);
		int d = c & 0xff;
		if (d > 128)
			return negateAngle(c);
		return c;
	}
	public static float mirrorFraction(float radians) {
		return radians < PI ?
				2 * radians :
				(radians - PI) * 2;
	}
	
	public static float angleBetween(double dx, double dy) {
		double a = FastMath.atan2(dy, dx);
		if (a < 0) 
			a += Math.PI * 2;
		return (float) a;
	}

	public static byte quantizedAngle(int dx, int dy) {
		return floatToByte(angleBetween(dx, dy));
	}
	
	/**
	 * Clamps to 0..sectorCount-1: PI with 256 sectors gives index 128.
	 */
	public static int fractionToIndex(float angle, int sectorCount) {
		int n = (int) (radiansToFraction(angle) * sectorCount);
		if (n < 0) 
			n = 0;
		else 
			if (n >= sectorCount)
				n = sectorCount - 1;
		return n;
	}

	/**
	 * Static fields initialize in textual order, so these tables must stay below TAU; above it
	 * they would be built while TAU is still zero.
	 */
	private static final float[] cosTable = buildCosTable();
	private static final float[] sinTable = buildSinTable();
	
	public static void fillVectorFromRadians(float radians, Vector2 v) {
		v.vx = (float) FastMath.sin(radians);
		v.vy = (float) FastMath.cos(radians);
	}

	public static int scaleByte(byte b, int n) {
		return ((b & 0xff) * n) / 256;
	}

	public static void fillVectorFromByte(byte angle, Vector2 result) {
		result.vx = sinOfByte(angle);
		result.vy = cosOfByte(angle);
	}

	public static float sinOfByte(byte angle) {
		return sinTable[angle & 0xff];
	}

	public static float cosOfByte(byte angle) {
		return cosTable[angle & 0xff];
	}
	
	static float[] buildSinTable() {
		float[] result = new float[256];
		for (int i = 0; i < 256; i++) {
			byte b = (byte) i;
			double radians = byteToFraction(b);
			result[i] = (float) FastMath.sin(radians);
		}
		return result;
	}
	
	static float[] buildCosTable() {
		float[] result = new float[256];
		for (int i = 0; i < 256; i++) {
			byte b = (byte) i;
			double radians = byteToFraction(b);
			result[i] = (float) FastMath.cos(radians);
		}
		return result;
	}
	
}
