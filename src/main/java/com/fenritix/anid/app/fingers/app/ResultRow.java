/*
 * Holds the display values for one row of the results list, built either straight from the values
 * given or from a logged event. The event form fills fixed placeholder text plus the scanner name,
 * an ERROR status and the event's time. The constructor joins the description and subject into one
 * detail line and formats the timestamp once up front.
 */
package com.fenritix.anid.app.fingers.app;

import com.fenritix.anid.web.service.pojo.LoggedEventPojo;

import java.text.DateFormat;
import java.util.Date;

public class ResultRow {

	private Date timestamp;
	private String dateText;
	private String title;
	private String subtitle;
	private String detail;
	private String status;
	private String type;
	private Long partnerId;

	public ResultRow(LoggedEventPojo pojo) {
		this(null, "?????????? Not Identified" + "\n" + pojo.getScanner(), "???", null, "????????????", "????", "ERROR", pojo.getDateTime());
	}

	public ResultRow(Long id, String title, String subtitle, String type, String description, String subject, String status, Date timestamp) {

		this.partnerId = id;
		this.title = title;
		this.subtitle = subtitle;
		this.type = type;
		this.status = status;
		this.timestamp = timestamp;

		// Formatted once with the default locale's date-time format; a null timestamp gives an
		// empty string.
		dateText = timestamp == null ? "" : DateFormat.getDateTimeInstance().format(timestamp);
		// merge detail and subject (in that order)
		this.detail = description;
		// Description "A" with subject "B" gives "A / B". A null or empty description gives just
		// "B", and an empty subject leaves the description unchanged.
		if (subject != null && !subject.isEmpty()) {

			if (this.detail == null || this.detail.isEmpty()) {

				this.detail = "";
			} else {

				this.detail += " / ";
			}
			this.detail += subject;
		}
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getDateText() {
		return dateText;
	}

	public String getDetail() {
		return detail;
	}

	public String getTitle() {
		return title;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
