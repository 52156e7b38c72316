/*
 * Lists each persistent attribute of RecordedActivity as a JPA static metamodel field, for
 * building type-safe Criteria queries such as root.get(RecordedActivity_.uuid). The persistence
 * provider fills these static fields when it initialises the metamodel, so they are null before
 * then. Field names and value types have to match the entity's properties, so renaming or retyping
 * a property in RecordedActivity means changing the matching field here.
 */
package com.fenritix.anid.web.model.recorded;

import javax.persistence.metamodel.SingularAttribute;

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
 * Abstract and holding only static fields, so it cannot be instantiated and is used only through
 * its fields.
 */
public abstract class RecordedActivity_ {

	/**
	 * volatile makes the values written by the provider during initialisation visible to threads
	 * that read these fields later.
	 */
	public static volatile SingularAttribute<RecordedActivity, Float> score1;
	public static volatile SingularAttribute<RecordedActivity, UUID> uuid;
	public static volatile SingularAttribute<RecordedActivity, Date> activityServerDate;
	public static volatile SingularAttribute<RecordedActivity, Integer> identifyTime;
	public static volatile SingularAttribute<RecordedActivity, Float> locAccuracy;
	public static volatile SingularAttribute<RecordedActivity, Date> synchronizedDate;
	public static volatile SingularAttribute<RecordedActivity, String> locProvider;
	public static volatile SingularAttribute<RecordedActivity, OrgNode> creatorOrgNode;
	/**
	 * Primitive boolean properties appear with the wrapper type Boolean, since generic type
	 * arguments must be reference types.
	 */
	public static volatile SingularAttribute<RecordedActivity, Boolean> removed;
	public static volatile SingularAttribute<RecordedActivity, Integer> extractTime;
	public static volatile SingularAttribute<RecordedActivity, ClientAccount> account;
	public static volatile SingularAttribute<RecordedActivity, PartnerActivity.IdentificationType> identType;
	/**
	 * Self-reference, so navigating it in a query joins back to RecordedActivity.
	 */
	public static volatile SingularAttribute<RecordedActivity, RecordedActivity> linkedActivity;
	public static volatile SingularAttribute<RecordedActivity, MobileDevice> device;
	public static volatile SingularAttribute<RecordedActivity, Partner> partner;
	public static volatile SingularAttribute<RecordedActivity, Double> locLatitude;
	public static volatile SingularAttribute<RecordedActivity, String> tz;
	/**
	 * Byte-array attribute whose column mapping comes from the BinaryType annotation on
	 * getAuditFrame.
	 */
	public static volatile SingularAttribute<RecordedActivity, byte[]> auditFrame;
	public static volatile SingularAttribute<RecordedActivity, GeoCode> geoCode;
	public static volatile SingularAttribute<RecordedActivity, WorkSession> session;
	public static volatile SingularAttribute<RecordedActivity, FingerPrint> finger;
	/**
	 * The primitive int ver appears as Integer for the same reason as the Boolean attributes.
	 */
	public static volatile SingularAttribute<RecordedActivity, Integer> ver;
	public static volatile SingularAttribute<RecordedActivity, Integer> scanningTime;
	public static volatile SingularAttribute<RecordedActivity, User> creator;
	public static volatile SingularAttribute<RecordedActivity, Integer> appVersion;
	public static volatile SingularAttribute<RecordedActivity, Date> activityDate;
	public static volatile SingularAttribute<RecordedActivity, Boolean> manual;
	public static volatile SingularAttribute<RecordedActivity, Float> score2;
	public static volatile SingularAttribute<RecordedActivity, Double> locLongitude;
	public static volatile SingularAttribute<RecordedActivity, FaceImage> face;
	public static volatile SingularAttribute<RecordedActivity, Double> locAltitude;
	public static volatile SingularAttribute<RecordedActivity, Float> score3;
	public static volatile SingularAttribute<RecordedActivity, Integer> matchCompares;
	public static volatile SingularAttribute<RecordedActivity, OrgNode> orgNode;
	public static volatile SingularAttribute<RecordedActivity, String> scanner;
	public static volatile SingularAttribute<RecordedActivity, Integer> population;
	public static volatile SingularAttribute<RecordedActivity, String> task;
	public static volatile SingularAttribute<RecordedActivity, GeoLocation> geoLocation;

}
