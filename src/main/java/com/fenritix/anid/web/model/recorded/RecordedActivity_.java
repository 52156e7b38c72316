package com.fenritix.anid.web.model.recorded;

import bt.c_2;

import com.fenritix.anid.web.model.biometric.FaceImage;
import com.fenritix.anid.web.model.biometric.FingerPrint;
import com.fenritix.anid.web.model.geo.GeoCode;
import com.fenritix.anid.web.model.geo.GeoLocation;
import com.fenritix.anid.web.model.organization.OrgNode;
import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.MobileDevice;
import com.fenritix.anid.web.model.security.User;
import com.fenritix.anid.web.model.session.WorkSession;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import java.util.Date;
import java.util.UUID;

/**
 * Holds one static entry per RecordedActivity property, matching its name and type. A property
 * that is renamed, added or removed in RecordedActivity needs the same change here.
 */
public abstract class RecordedActivity_ {

	/**
	 * Nothing in this file assigns these fields, so they read as null until something else sets
	 * them. volatile makes a value set on one thread visible to the others.
	 */
	public static volatile c_2<RecordedActivity, Float> score1;
	public static volatile c_2<RecordedActivity, UUID> uuid;
	public static volatile c_2<RecordedActivity, Date> activityServerDate;
	public static volatile c_2<RecordedActivity, Integer> identifyTime;
	public static volatile c_2<RecordedActivity, Float> locAccuracy;
	public static volatile c_2<RecordedActivity, Date> synchronizedDate;
	public static volatile c_2<RecordedActivity, String> locProvider;
	public static volatile c_2<RecordedActivity, OrgNode> creatorOrgNode;
	/**
	 * The boolean and int properties appear here in boxed form, as Boolean and Integer.
	 */
	public static volatile c_2<RecordedActivity, Boolean> removed;
	public static volatile c_2<RecordedActivity, Integer> extractTime;
	public static volatile c_2<RecordedActivity, ClientAccount> account;
	public static volatile c_2<RecordedActivity, PartnerActivity.IdentificationType> identType;
	public static volatile c_2<RecordedActivity, RecordedActivity> linkedActivity;
	public static volatile c_2<RecordedActivity, MobileDevice> device;
	public static volatile c_2<RecordedActivity, Partner> partner;
	public static volatile c_2<RecordedActivity, Double> locLatitude;
	public static volatile c_2<RecordedActivity, String> tz;
	public static volatile c_2<RecordedActivity, byte[]> auditFrame;
	public static volatile c_2<RecordedActivity, GeoCode> geoCode;
	public static volatile c_2<RecordedActivity, WorkSession> session;
	public static volatile c_2<RecordedActivity, FingerPrint> finger;
	public static volatile c_2<RecordedActivity, Integer> ver;
	public static volatile c_2<RecordedActivity, Integer> scanningTime;
	public static volatile c_2<RecordedActivity, User> creator;
	public static volatile c_2<RecordedActivity, Integer> appVersion;
	public static volatile c_2<RecordedActivity, Date> activityDate;
	public static volatile c_2<RecordedActivity, Boolean> manual;
	public static volatile c_2<RecordedActivity, Float> score2;
	public static volatile c_2<RecordedActivity, Double> locLongitude;
	public static volatile c_2<RecordedActivity, FaceImage> face;
	public static volatile c_2<RecordedActivity, Double> locAltitude;
	public static volatile c_2<RecordedActivity, Float> score3;
	public static volatile c_2<RecordedActivity, Integer> matchCompares;
	public static volatile c_2<RecordedActivity, OrgNode> orgNode;
	public static volatile c_2<RecordedActivity, String> scanner;
	public static volatile c_2<RecordedActivity, Integer> population;
	public static volatile c_2<RecordedActivity, String> task;
	public static volatile c_2<RecordedActivity, GeoLocation> geoLocation;

}
