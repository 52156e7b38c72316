package time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats an instant with a pattern (see DatePatterns) in the default time zone. Locale.US keeps
 * the digits ASCII.
 */
public final class DateFormatter {

	private final long millis;
	private String pattern;

	public DateFormatter(long millis) {
		this.millis = millis;
	}

	public DateFormatter withPattern(String pattern) {
		this.pattern = pattern;
		return this;
	}

	public String format() {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}
}
