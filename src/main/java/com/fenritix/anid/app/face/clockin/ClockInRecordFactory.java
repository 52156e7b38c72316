package com.fenritix.anid.app.face.clockin;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import app.imaging.ImageEncoder;
import app.recognition.FrameResult;
import app.recognition.MatchAggregator;

import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for Automated Clock-In
 */
public class ClockInRecordFactory {

	/**
	 * Constructs new record of person captured
	 * 
	 * @param activity
	 *            main activity
	 * @param personId
	 *            id of the person the record is created for
	 * @param fResult
	 *            recognition statistics, may be null
	 * @param aggregator
	 *            bestImage from aggregator is thumbted
	 * @return new record
	 */

	public static PartnerActivity createPartnerActivity(AnIDMainActivity activity, long personId,
			FrameResult fResult,
			MatchAggregator aggregator) {

		// The thumbnail is the aggregator's best image re-encoded as a scaled JPEG, so aggregator
		// must not be null.
		byte[] thumb = ImageEncoder.encodeScaledJpeg(aggregator.getBestImage());
		// The recognition statistics stay null when fResult is null. The int cast drops any
		// fraction of the average time, e.g. 12.8 becomes 12.
		PartnerActivity cr = new PartnerActivity(personId, UserSession.getCurrentPartnerId(activity), null,
				null,
				null, null, new Date(), TimeZone.getDefault().getID(), null,
				activity.getLocationProxy(),
				android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
				fResult == null ? null : (int) fResult.getAverageTime(),
				fResult == null ? null : fResult.getAverageComparisons(),
				fResult == null ? null : fResult.getAverageFaces(),
				AnIDApplication.getVersionCode(), thumb);
		return cr;
	}

	/**
	 * Constructs a new record of not matching face
	 * 
	 * @param activity
	 *            main activity
	 * @param buffer
	 *            thumbnail image
	 * @return new record
	 */

	public static PartnerActivity createUnmatchedActivity(AnIDMainActivity activity, byte[] buffer) {
		// There is no person ID and there are no statistics. The record only holds the scanning
		// partner, time, time zone ID, device and the given thumbnail.
		PartnerActivity cr = new PartnerActivity(null, UserSession.getCurrentPartnerId(activity), null,
				null,
				null, null, new Date(), TimeZone.getDefault().getID(), null,
				activity.getLocationProxy(),
				android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
				null, null, null, AnIDApplication.getVersionCode(), buffer);
		return cr;
	}

	/**
	 * Constructs a new record of matching face
	 * 
	 * @param activity
	 *            main activity
	 * @param fResult
	 *            recognition result holding the best match
	 * @param thumb
	 *            thumbnail image
	 * @return new record
	 */
	public static PartnerActivity createMatchedActivity(AnIDMainActivity activity, FrameResult fResult,
			byte[] thumb) {
		// A best match is required because the partner ID, face ID and confidence all come from
		// it.
		if (fResult.getBestMatch() == null)
			throw new IllegalArgumentException("no match");
		// Confidence is narrowed to float. The timestamp and time zone ID are taken when the
		// record is built.
		PartnerActivity cr = new PartnerActivity(fResult.getBestMatch().getId(), UserSession
				.getCurrentPartnerId(activity),
				null,
				null,
				fResult.getBestMatch().getUuid(), null, new Date(),
				TimeZone.getDefault().getID(), (float) fResult.getBestMatch().getDistance(),
				activity.getLocationProxy(),
				android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
				(int) fResult.getAverageTime(),
				fResult.getAverageComparisons(), fResult.getAverageFaces(),
				AnIDApplication.getVersionCode(), thumb);
		return cr;
	}
}
