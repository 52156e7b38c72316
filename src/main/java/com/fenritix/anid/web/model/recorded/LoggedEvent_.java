package com.fenritix.anid.web.model.recorded;

import bt.c_2;

import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.MobileDevice;
import com.fenritix.anid.web.model.security.User;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;

import java.util.Date;
import java.util.UUID;

/**
 * One static field per LoggedEvent property, with the same names and types. Nothing in this class
 * assigns them, so a reader sees a value set elsewhere or null.
 */
public abstract class LoggedEvent_ {

  public static volatile c_2<LoggedEvent, ClientAccount> account;
  public static volatile c_2<LoggedEvent, Integer> appVersion;
  public static volatile c_2<LoggedEvent, LoggedEventPojo.ApprovalStatus> approvalStatus;
  public static volatile c_2<LoggedEvent, Date> approvedAt;
  public static volatile c_2<LoggedEvent, String> approvedBy;
  public static volatile c_2<LoggedEvent, User> creator;
  public static volatile c_2<LoggedEvent, Date> dateTime;
  public static volatile c_2<LoggedEvent, MobileDevice> device;
  public static volatile c_2<LoggedEvent, Integer> extractTime;
  public static volatile c_2<LoggedEvent, Integer> identifyTime;
  /**
   * The byte-array attributes image, otherData, template and thumbnail are typed byte[] here, as
   * in the entity.
   */
  public static volatile c_2<LoggedEvent, byte[]> image;
  public static volatile c_2<LoggedEvent, Integer> imageSize;
  public static volatile c_2<LoggedEvent, Integer> matchCompares;
  public static volatile c_2<LoggedEvent, String> message;
  public static volatile c_2<LoggedEvent, byte[]> otherData;
  public static volatile c_2<LoggedEvent, String> otherDataFileName;
  public static volatile c_2<LoggedEvent, Partner> partner;
  public static volatile c_2<LoggedEvent, Integer> population;
  public static volatile c_2<LoggedEvent, String> scanner;
  public static volatile c_2<LoggedEvent, Integer> scanningTime;
  public static volatile c_2<LoggedEvent, Date> synchronizedDate;
  public static volatile c_2<LoggedEvent, byte[]> template;
  public static volatile c_2<LoggedEvent, Integer> templateSize;
  public static volatile c_2<LoggedEvent, byte[]> thumbnail;
  public static volatile c_2<LoggedEvent, LoggedEventPojo.EventType> type;
  /**
   * uuid is the attribute that equals and hashCode rely on; unlike AbsentReason_ and
   * AbsentRecord_, there is no id or ver field.
   */
  public static volatile c_2<LoggedEvent, UUID> uuid;
}
