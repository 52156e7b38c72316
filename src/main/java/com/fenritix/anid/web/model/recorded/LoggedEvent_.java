/*
 * JPA static metamodel for LoggedEvent, with one SingularAttribute per persistent property so
 * Criteria queries can refer to fields such as dateTime, device or approvalStatus by typed
 * constants instead of strings. The persistence provider assigns these static fields when it
 * starts, so reading them earlier yields null. Attribute types mirror the getters, including the
 * enum types from LoggedEventPojo and byte[] for the four binary fields.
 */
package com.fenritix.anid.web.model.recorded;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.MobileDevice;
import com.fenritix.anid.web.model.security.User;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;

import java.util.Date;
import java.util.UUID;

public abstract class LoggedEvent_ {

  public static volatile SingularAttribute<LoggedEvent, ClientAccount> account;
  public static volatile SingularAttribute<LoggedEvent, Integer> appVersion;
  public static volatile SingularAttribute<LoggedEvent, LoggedEventPojo.ApprovalStatus> approvalStatus;
  public static volatile SingularAttribute<LoggedEvent, Date> approvedAt;
  public static volatile SingularAttribute<LoggedEvent, String> approvedBy;
  public static volatile SingularAttribute<LoggedEvent, User> creator;
  public static volatile SingularAttribute<LoggedEvent, Date> dateTime;
  public static volatile SingularAttribute<LoggedEvent, MobileDevice> device;
  public static volatile SingularAttribute<LoggedEvent, Integer> extractTime;
  public static volatile SingularAttribute<LoggedEvent, Integer> identifyTime;
  /**
   * The matching size attributes imageSize and templateSize let a query filter or sort on data
   * size without naming the arrays themselves.
   */
  public static volatile SingularAttribute<LoggedEvent, byte[]> image;
  public static volatile SingularAttribute<LoggedEvent, Integer> imageSize;
  public static volatile SingularAttribute<LoggedEvent, Integer> matchCompares;
  public static volatile SingularAttribute<LoggedEvent, String> message;
  public static volatile SingularAttribute<LoggedEvent, byte[]> otherData;
  public static volatile SingularAttribute<LoggedEvent, String> otherDataFileName;
  public static volatile SingularAttribute<LoggedEvent, Partner> partner;
  public static volatile SingularAttribute<LoggedEvent, Integer> population;
  public static volatile SingularAttribute<LoggedEvent, String> scanner;
  public static volatile SingularAttribute<LoggedEvent, Integer> scanningTime;
  public static volatile SingularAttribute<LoggedEvent, Date> synchronizedDate;
  public static volatile SingularAttribute<LoggedEvent, byte[]> template;
  public static volatile SingularAttribute<LoggedEvent, Integer> templateSize;
  public static volatile SingularAttribute<LoggedEvent, byte[]> thumbnail;
  public static volatile SingularAttribute<LoggedEvent, LoggedEventPojo.EventType> type;
  /**
   * Backs equality in LoggedEvent itself, which compares UUIDs; unlike the other two metamodels
   * here there is no id attribute.
   */
  public static volatile SingularAttribute<LoggedEvent, UUID> uuid;
}
