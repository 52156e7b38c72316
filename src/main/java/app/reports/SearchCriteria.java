/*
 * Immutable holder for the search text sent over the event bus; the text may be null.
 */
package app.reports;

public class SearchCriteria {

	private final String query;

	public SearchCriteria(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

}
