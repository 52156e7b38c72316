package app.reports;

/**
 * Indicates that the user has requested a different time range.
 */
public class TimeSelectionEvent {
}
