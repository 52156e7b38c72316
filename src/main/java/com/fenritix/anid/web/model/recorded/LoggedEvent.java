/*
 * Stores one event reported by a mobile device for a client account and partner. It holds the
 * event's type, time, message and approval state, the binary image, template, thumbnail and other
 * data that came with it, and timing and size counters. The class implements IClientAccountEntity
 * and IEntityWithUID, so account and UUID are reached through those interfaces. Identity rests on
 * the UUID alone, which the public constructor takes. Setters mostly store values as passed, but
 * setImage and setTemplate also update their size fields and setMessage caps the message length.
 */
package com.fenritix.anid.web.model.recorded;

import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.IClientAccountEntity;
import com.fenritix.anid.web.model.security.MobileDevice;
import com.fenritix.anid.web.model.security.User;
import com.fenritix.anid.web.model.utils.IEntityWithUID;
import com.fenritix.anid.web.model.utils.Strings;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.hibernate.annotations.Type;

public class LoggedEvent implements IClientAccountEntity,IEntityWithUID,Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Length passed to Strings.truncate by setMessage.
   */
  public static final int MAX_MESSAGE_LEN = 255;
  public static final int SCANNER_MAX_LENGTH = 30;
  public static final int APPROVED_BY_LEN = 30;


  protected LoggedEvent() {
  }

  public LoggedEvent(final UUID uuid) {
    this.uuid = uuid;
  }

  /**
   * Compares by UUID only, unlike AbsentReason and AbsentRecord which compare ids; two events with
   * null UUIDs are equal.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (!(obj instanceof LoggedEvent)) {
      return false;
    } else {
      final LoggedEvent other = (LoggedEvent) obj;
      if (getUuid() == null) {
        if (other.getUuid() != null) {
          return false;
        }
      } else if (!getUuid().equals(other.getUuid())) {
        return false;
      }
    }

    return true;
  }

  /**
   * Implements IClientAccountEntity together with setAccount.
   */
  @Override
  public ClientAccount getAccount() {
    return this.account;
  }

  public Integer getAppVersion() {
    return this.appVersion;
  }

  public LoggedEventPojo.ApprovalStatus getApprovalStatus() {
    return this.approvalStatus;
  }

  public Date getApprovedAt() {
    return this.approvedAt;
  }

  public String getApprovedBy() {
    return this.approvedBy;
  }

  public User getCreator() {
    return this.creator;
  }

  public Date getDateTime() {
    return this.dateTime;
  }

  public MobileDevice getDevice() {
    return this.device;
  }

  public Integer getExtractTime() {
    return this.extractTime;
  }

  public Integer getIdentifyTime() {
    return this.identifyTime;
  }

  /**
   * Hibernate's BinaryType maps the array as a binary column; the same mapping is on getOtherData,
   * getTemplate and getThumbnail.
   */
  @Type(type="org.hibernate.type.BinaryType")
  public byte[] getImage() {
    return this.image;
  }

  public Integer getImageSize() {
    return this.imageSize;
  }

  public Integer getMatchCompares() {
    return this.matchCompares;
  }

  public String getMessage() {
    return this.message;
  }

  @Type(type="org.hibernate.type.BinaryType")
  public byte[] getOtherData() {
    return this.otherData;
  }

  public String getOtherDataFileName() {
    return this.otherDataFileName;
  }

  public Partner getPartner() {
    return this.partner;
  }

  public Integer getPopulation() {
    return this.population;
  }

  public String getScanner() {
    return this.scanner;
  }

  public Integer getScanningTime() {
    return this.scanningTime;
  }

  public Date getSynchronizedDate() {
    return this.synchronizedDate;
  }

  @Type(type="org.hibernate.type.BinaryType")
  public byte[] getTemplate() {
    return this.template;
  }

  public Integer getTemplateSize() {
    return this.templateSize;
  }

  @Type(type="org.hibernate.type.BinaryType")
  public byte[] getThumbnail() {
    return this.thumbnail;
  }

  public LoggedEventPojo.EventType getType() {
    return this.type;
  }

  @Override
  public UUID getUuid() {
    return this.uuid;
  }

  /**
   * Hash of the UUID alone, so it agrees with equals; a null UUID gives 31.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getUuid() == null) ? 0 : getUuid().hashCode());
    return result;
  }

  @Override
  public void setAccount(final ClientAccount account) {
    this.account = account;
  }

  public void setAppVersion(final Integer appVersion) {
    this.appVersion = appVersion;
  }

  public void setApprovalStatus(final LoggedEventPojo.ApprovalStatus approvalStatus) {
    this.approvalStatus = approvalStatus;
  }

  public void setApprovedAt(final Date approvedAt) {
    this.approvedAt = approvedAt;
  }

  public void setApprovedBy(final String approvedBy) {
    this.approvedBy = approvedBy;
  }

  public void setCreator(final User creator) {
    this.creator = creator;
  }

  public void setDateTime(final Date dateTime) {
    this.dateTime = dateTime;
  }

  public void setDevice(final MobileDevice device) {
    this.device = device;
  }

  public void setExtractTime(final Integer extractTime) {
    this.extractTime = extractTime;
  }

  public void setIdentifyTime(final Integer identifyTime) {
    this.identifyTime = identifyTime;
  }

  /*
   * Also keeps a copy of the image size, 0 when there is no image.
   */
  public void setImage(final byte[] image) {
    // The array reference is stored without copying, so changing its contents later does not
    // update imageSize; for example a 2048-byte array gives imageSize 2048.
    this.image = image;
    if (this.image != null) {
      // Goes through setImageSize, so a later direct setImageSize call can make the size differ
      // from the array.
      setImageSize(this.image.length);
    } else {
      setImageSize(0);
    }
  }

  /**
   * Public, so callers may set a size that does not match image; setImage overwrites it each time
   * it runs.
   */
  public void setImageSize(final Integer imageSize) {
    this.imageSize = imageSize;
  }

  public void setMatchCompares(final Integer matchCompares) {
    this.matchCompares = matchCompares;
  }

  public void setMessage(final String message) {
    // Stored as returned by Strings.truncate with MAX_MESSAGE_LEN (255), so getMessage may return
    // a shortened form of what was passed.
    this.message = Strings.truncate(message, LoggedEvent.MAX_MESSAGE_LEN);
  }

  public void setOtherData(final byte[] otherData) {
    this.otherData = otherData;
  }

  public void setOtherDataFileName(final String otherDataFileName) {
    this.otherDataFileName = otherDataFileName;
  }

  public void setPartner(final Partner partner) {
    this.partner = partner;
  }

  public void setPopulation(final Integer population) {
    this.population = population;
  }

  public void setScanner(final String scanner) {
    this.scanner = scanner;
  }

  public void setScanningTime(final Integer scanningTime) {
    this.scanningTime = scanningTime;
  }

  public void setSynchronizedDate(final Date synchronizedDate) {
    this.synchronizedDate = synchronizedDate;
  }

  /*
   * Also keeps a copy of the template size, 0 when there is no template.
   */
  public void setTemplate(final byte[] template) {
    // The reference is kept as given and templateSize is taken from its length at this moment, for
    // example 512 bytes gives 512.
    this.template = template;
    if (this.template != null) {
      setTemplateSize(this.template.length);
    } else {
      setTemplateSize(0);
    }
  }

  /**
   * Like setImageSize, a direct call can leave templateSize out of step with template until
   * setTemplate runs again.
   */
  public void setTemplateSize(final Integer templateSize) {
    this.templateSize = templateSize;
  }

  /**
   * Unlike image and template, the thumbnail has no size field.
   */
  public void setThumbnail(final byte[] thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setType(final LoggedEventPojo.EventType type) {
    this.type = type;
  }

  /**
   * Protected, so code outside the package and subclasses can only fix the UUID through the
   * constructor.
   */
  protected void setUuid(final UUID uuid) {
    this.uuid = uuid;
  }

  /**
   * Lists only device, type, time and message, leaving out the byte arrays and the account.
   */
  @Override
  public String toString() {
    return "LoggedEvent [device=" + device + ", type=" + type + ", dateTime=" + dateTime + ", message=" + message
        + "]";
  }

  private ClientAccount account;

  private Integer appVersion;

  private LoggedEventPojo.ApprovalStatus approvalStatus;

  private Date approvedAt;

  private String approvedBy;

  private User creator;

  private Date dateTime;

  private MobileDevice device;

  private Integer extractTime;

  private Integer identifyTime;

  private byte[] image;

  private Integer imageSize;

  private Integer matchCompares;

  private String message;

  private byte[] otherData;

  private String otherDataFileName;

  private Partner partner;

  private Integer population;

  private String scanner;

  private Integer scanningTime;

  private Date synchronizedDate;

  private byte[] template;

  private Integer templateSize;

  private byte[] thumbnail;

  /**
   * Event kind from LoggedEventPojo.EventType; approvalStatus likewise uses the ApprovalStatus
   * enum from LoggedEventPojo.
   */
  private LoggedEventPojo.EventType type;

  private UUID uuid;

}
