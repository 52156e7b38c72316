package time;

/**
 * A calendar month of a year. The month runs from 1 (January) to 12 (December).
 */
public final class YearMonth {

	private final int year;
	private final int month;

	public YearMonth(int year, int month) {
		this.year = year;
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}
}
