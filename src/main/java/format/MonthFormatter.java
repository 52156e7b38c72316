package format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import time.DatePatterns;
import time.YearMonth;

/**
 * Turns a DatePatterns.MONTH_YEAR text into a month label in the default locale, for example
 * "03/2024" into "March 2024", and parses such a label back into its year and month.
 */
public final class MonthFormatter {

	private static final String LABEL_PATTERN = "MMMM yyyy";

	private static final MonthFormatter instance = new MonthFormatter();

	private MonthFormatter() {
	}

	public static MonthFormatter getInstance() {
		return instance;
	}

	public String format(String monthYear) {
		try {
			return new SimpleDateFormat(LABEL_PATTERN, Locale.getDefault())
					.format(new SimpleDateFormat(DatePatterns.MONTH_YEAR, Locale.US).parse(monthYear));
		} catch (ParseException e) {
			throw new IllegalArgumentException(monthYear, e);
		}
	}

	public YearMonth parse(String label) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(LABEL_PATTERN, Locale.getDefault()).parse(label));
		} catch (ParseException e) {
			throw new IllegalArgumentException(label, e);
		}
		return new YearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
	}
}
