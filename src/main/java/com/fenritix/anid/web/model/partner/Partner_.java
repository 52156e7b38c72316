package com.fenritix.anid.web.model.partner;

import bt.a_2;
import bt.c_2;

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
 * here. The list-valued properties (activities, fingerPrint, faceImage, orgNodeLinks) use a_2, and
 * single values use c_2. Primitive fields appear boxed: ver is Integer, and removed, allowNoVerify
 * and askProject are Boolean.
 */
public abstract class Partner_ {

	public static volatile c_2<Partner, Address> address;
	public static volatile a_2<Partner, RecordedActivity> activities;
	public static volatile a_2<Partner, FingerPrint> fingerPrint;
	public static volatile a_2<Partner, FaceImage> faceImage;
	public static volatile c_2<Partner, ClientAccount> account;
	public static volatile c_2<Partner, OrgNode> orgAssignedTo;
	public static volatile c_2<Partner, User> user;
	public static volatile c_2<Partner, Address> mailingAddress;
	public static volatile c_2<Partner, FaceImage> profilePicture;
	public static volatile c_2<Partner, Float> weight;
	public static volatile c_2<Partner, String> pin;
	public static volatile c_2<Partner, Gender> gender;
	public static volatile c_2<Partner, String> email;
	public static volatile c_2<Partner, Integer> ver;
	public static volatile c_2<Partner, Long> id;
	public static volatile c_2<Partner, String> title;
	public static volatile c_2<Partner, Float> height;
	public static volatile c_2<Partner, Boolean> removed;
	public static volatile c_2<Partner, String> secondaryId;
	public static volatile c_2<Partner, Date> dateOfBirth;
	public static volatile c_2<Partner, String> externalId;
	public static volatile c_2<Partner, MaritalStatus> maritalStatus;
	public static volatile c_2<Partner, String> mobilePhone;
	public static volatile c_2<Partner, String> occupation;
	public static volatile c_2<Partner, String> occupationClass;
	public static volatile c_2<Partner, String> name;
	public static volatile c_2<Partner, String> homePhone;
	public static volatile c_2<Partner, OrgNodeLink> orgNodeActiveLink;
	public static volatile c_2<Partner, UUID> uuid;
	public static volatile c_2<Partner, String> officePhone;
	public static volatile c_2<Partner, String> residence;
	public static volatile c_2<Partner, Boolean> smoker;
	public static volatile c_2<Partner, String> citizenship;
	public static volatile c_2<Partner, Boolean> allowNoVerify;
	public static volatile c_2<Partner, Float> bmi;
	public static volatile a_2<Partner, OrgNodeLink> orgNodeLinks;
	public static volatile c_2<Partner, Boolean> askProject;

}
