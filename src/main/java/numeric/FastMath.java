package numeric;

/**
 * Math functions used by the matcher and the image stages.
 */
public final class FastMath {

	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public static double sin(double a) {
		return Math.sin(a);
	}

	public static double cos(double a) {
		return Math.cos(a);
	}

	public static double sqrt(double a) {
		return Math.sqrt(a);
	}

	public static int abs(int a) {
		return Math.abs(a);
	}

	public static int round(float a) {
		return Math.round(a);
	}

	public static long round(double a) {
		return Math.round(a);
	}

	/**
	 * base raised to exponent.
	 */
	public static double limit(double base, double exponent) {
		return Math.pow(base, exponent);
	}
}
