/*
 * Builds a clock-in approval request and wraps it in a WorkSessionRunner. create fills a
 * LoggedEventPojo, keyed by a random UUID, with the partner id and time from the PartnerActivity
 * plus the face thumbnail, image and template, then calls start on the runner. submit stamps the
 * event type, flags, device and app version, inserts it into the logged event table and then calls
 * finish. Instances come only from create, so the runner that getTotalHours and submit use is
 * always set.
 */
package com.fenritix.anid.app.face.clockin;

import android.os.Build;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import app.database.tables.WorkSessionSource;
import worksession.WorkSessionRunner;

import java.math.BigDecimal;
import java.util.UUID;

public class ClockInRequest {

	private final LoggedEventPojo event;
	/**
	 * Assigned only in create, right after construction and before start is called.
	 */
	private WorkSessionRunner timeKeeper;

	private ClockInRequest() {
		event = new LoggedEventPojo(UUID.randomUUID());
	}

	public static ClockInRequest create(PartnerActivity partnerActivity, byte[] thumbnail, byte[] image, byte[] template) {
		ClockInRequest clockInRequest = new ClockInRequest();
		clockInRequest.timeKeeper = new WorkSessionRunner(partnerActivity, new WorkSessionSource());
		clockInRequest.timeKeeper.start();
		clockInRequest.event.setPartnerId(partnerActivity.getPartnerId());
		clockInRequest.event.setDateTime(partnerActivity.getDateTime());
		clockInRequest.event.setThumbnail(thumbnail);
		clockInRequest.event.setImage(image);
		clockInRequest.event.setTemplate(template);
		return clockInRequest;
	}

	public static ClockInRequest createInstance(PartnerActivity partnerActivity, byte[] thumb, byte[] img,
			byte[] template) {
		return create(partnerActivity, thumb, img, template);
	}

	public BigDecimal getTotalHours() {
		return timeKeeper.getWorkRecord().getHours().getTotal();
	}

	public void submit() {
		event.setType(LoggedEventPojo.EventType.APPROVAL_REQUEST);
		event.setLocalDeleted(false);
		// The row is stored with localDirty true and localDeleted false each time submit runs.
		event.setLocalDirty(true);
		event.setScanner(Build.MANUFACTURER + " " + Build.MODEL);
		event.setAppVersionInt(AnIDApplication.getVersionCode());

		AppDatabase.getInstance().getLoggedEventTable().insert(event);
		// finish runs only after the insert returns; if the insert throws, the runner is never
		// finished.
		timeKeeper.finish();
	}
}
