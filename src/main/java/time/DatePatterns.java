package time;

/**
 * SimpleDateFormat patterns used across the app.
 */
public final class DatePatterns {

	/**
	 * Month and year, for example "03/2024".
	 */
	public static final String MONTH_YEAR = "MM/yyyy";

	private DatePatterns() {
	}
}
