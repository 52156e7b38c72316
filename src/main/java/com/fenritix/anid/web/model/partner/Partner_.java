/*
 * Holds the static JPA metamodel for Partner, letting criteria queries name its properties with
 * compile-time types instead of strings. The persistence provider assigns each volatile field when
 * the persistence unit starts, so all of them are null until then.
 */
package com.fenritix.anid.web.model.partner;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.biometric.FaceImage;
import com.fenritix.anid.web.model.biometric.FingerPrint;
import com.fenritix.anid.web.model.organization.OrgNode;
import com.fenritix.anid.web.model.organization.OrgNodeLink;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.User;

import java.util.Date;
import java.util.UUID;

/**
 * Field names and value types follow Partner properties, so a rename there should be repeated
 * here. The list-valued properties (activities, fingerPrint, faceImage, orgNodeLinks) use ListAttribute, and
 * single values use SingularAttribute. Primitive fields appear boxed: ver is Integer, and removed, allowNoVerify
 * and askProject are Boolean.
 */
public abstract class Partner_ {

	/**
	 * address and mailingAddress both target Address, so a join must pick the attribute for the
	 * intended one.
	 */
	public static volatile SingularAttribute<Partner, Address> address;
	/**
	 * A ListAttribute can be passed to root.join to reach the activity rows of each partner.
	 */
	public static volatile ListAttribute<Partner, RecordedActivity> activities;
	public static volatile ListAttribute<Partner, FingerPrint> fingerPrint;
	public static volatile ListAttribute<Partner, FaceImage> faceImage;
	public static volatile SingularAttribute<Partner, ClientAccount> account;
	public static volatile SingularAttribute<Partner, OrgNode> orgAssignedTo;
	public static volatile SingularAttribute<Partner, User> user;
	public static volatile SingularAttribute<Partner, Address> mailingAddress;
	/**
	 * profilePicture is a single FaceImage, separate from the faceImage list, so filtering one
	 * does not touch the other.
	 */
	public static volatile SingularAttribute<Partner, FaceImage> profilePicture;
	public static volatile SingularAttribute<Partner, Float> weight;
	public static volatile SingularAttribute<Partner, String> pin;
	public static volatile SingularAttribute<Partner, Gender> gender;
	public static volatile SingularAttribute<Partner, String> email;
	public static volatile SingularAttribute<Partner, Integer> ver;
	public static volatile SingularAttribute<Partner, Long> id;
	public static volatile SingularAttribute<Partner, String> title;
	public static volatile SingularAttribute<Partner, Float> height;
	/**
	 * Boxed as Boolean, so it can feed CriteriaBuilder.isFalse or isTrue to filter soft-deleted
	 * partners.
	 */
	public static volatile SingularAttribute<Partner, Boolean> removed;
	public static volatile SingularAttribute<Partner, String> secondaryId;
	public static volatile SingularAttribute<Partner, Date> dateOfBirth;
	public static volatile SingularAttribute<Partner, String> externalId;
	public static volatile SingularAttribute<Partner, MaritalStatus> maritalStatus;
	public static volatile SingularAttribute<Partner, String> mobilePhone;
	public static volatile SingularAttribute<Partner, String> occupation;
	public static volatile SingularAttribute<Partner, String> occupationClass;
	public static volatile SingularAttribute<Partner, String> name;
	public static volatile SingularAttribute<Partner, String> homePhone;
	/**
	 * orgNodeActiveLink is a single link, while orgNodeLinks below is the full list that
	 * getEffectiveOrgNodeLink scans.
	 */
	public static volatile SingularAttribute<Partner, OrgNodeLink> orgNodeActiveLink;
	public static volatile SingularAttribute<Partner, UUID> uuid;
	public static volatile SingularAttribute<Partner, String> officePhone;
	public static volatile SingularAttribute<Partner, String> residence;
	/**
	 * Boxed like the entity field itself, so rows may hold null and a criteria test for true or
	 * false skips them.
	 */
	public static volatile SingularAttribute<Partner, Boolean> smoker;
	public static volatile SingularAttribute<Partner, String> citizenship;
	public static volatile SingularAttribute<Partner, Boolean> allowNoVerify;
	public static volatile SingularAttribute<Partner, Float> bmi;
	public static volatile ListAttribute<Partner, OrgNodeLink> orgNodeLinks;
	public static volatile SingularAttribute<Partner, Boolean> askProject;

}
