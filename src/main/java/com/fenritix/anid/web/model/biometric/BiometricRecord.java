package com.fenritix.anid.web.model.biometric;

import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.IClientAccountEntity;
import com.fenritix.anid.web.model.utils.IEntityWithUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;

/**
 *
 * this class hold a biometric template (finger or face)
 */
public abstract class BiometricRecord implements IClientAccountEntity,
    IEntityWithUID, Serializable {

  /**
   * Holds one biometric sample. Identity is the uuid alone, shared by every subclass.
   */
  private static final long serialVersionUID = 1L;

  private UUID uuid;

  private boolean removed = false;

  private Partner partner;

  private ClientAccount account;

  @Type(type = "org.hibernate.type.BinaryType")
  private byte[] template;

  private Integer templateSize;

  @Type(type = "org.hibernate.type.BinaryType")
  private byte[] image;

  private Integer imageHash;

  private Integer imageSize;

  private String scanner;

  private Date lastUpdatedAt;

  private int ver;

  /**
   * EXTRA lets Hibernate answer size and contains on this collection without loading all of it.
   */
  @LazyCollection(value = LazyCollectionOption.EXTRA)
  private List<RecordedActivity> activities = new ArrayList<RecordedActivity>();

  /**
   * constructor used by hibernate on loading
   */
  protected BiometricRecord() {
  }

  public BiometricRecord(UUID uuid) {
    this.uuid = uuid;
  }

  /**
   * Order matters: setPartner and setImage dereference their arguments, so partner and image must
   * be non-null. imageHash is computed only here, from the array's contents.
   */
  public BiometricRecord(UUID uuid, Partner partner, byte[] template, byte[] image,
      String scanner, boolean removed, Date updatedAt) {
    this.uuid = uuid;
    setPartner(partner);
    setTemplate(template);
    setImageHash(Arrays.hashCode(image));
    setImage(image);
    setScanner(scanner);
    setRemoved(removed);
    setLastUpdatedAt(updatedAt);
  }

  @Override
  public boolean equals(Object obj) {
    // Equality is by uuid only, checked against any BiometricRecord. A FaceImage and a FingerPrint
    // with the same uuid are equal, and two records with null uuids are equal.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof BiometricRecord)) {
      return false;
    }
    BiometricRecord other = (BiometricRecord) obj;
    if (uuid == null) {
      if (other.uuid != null) {
        return false;
      }
    } else if (!uuid.equals(other.uuid)) {
      return false;
    }
    return true;
  }

  /**
   * @return the account
   */
  @Override
  public ClientAccount getAccount() {
    return account;
  }

  /**
   * @return activities
   */
  public List<RecordedActivity> getActivities() {
    return activities;
  }

  /**
   * Gives the runtime subclass name, e.g. "FingerPrint" for a FingerPrint.
   */
  public String getClassSimpleName() {
    return this.getClass().getSimpleName();
  }

  /**
   * @return the image
   */
  public byte[] getImage() {
    return image;
  }

  /**
   * @return the imageHash
   */
  public Integer getImageHash() {
    return imageHash;
  }

  /**
   * @return the imageSize
   */
  public Integer getImageSize() {
    return imageSize;
  }

  /**
   * @return the lastUpdatedAt
   */
  public Date getLastUpdatedAt() {
    return lastUpdatedAt;
  }

  /**
   * @return the partner
   */
  public Partner getPartner() {
    return partner;
  }

  /**
   * @return the scanner
   */
  public String getScanner() {
    return scanner;
  }

  /**
   * @return the template
   */
  public byte[] getTemplate() {
    return template;
  }

  /**
   * @return the templateSize
   */
  public Integer getTemplateSize() {
    return templateSize;
  }

  /** @return the uuid */
  @Override
  public UUID getUuid() {
    return uuid;
  }

  public int getVer() {
    return ver;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: a null uuid hashes to 31, otherwise uuid.hashCode() + 31.
    final int prime = 31;
    int result = 0;
    result = (uuid == null) ? 0 : uuid.hashCode();
    return result + prime;
  }

  /**
   * @return the removed
   */
  public boolean isRemoved() {
    return removed;
  }

  /**
   * @param account the account to set
   */
  @Override
  public void setAccount(ClientAccount account) {
    this.account = account;
  }

  /**
   * @param image the image to set
   */
  public void setImage(byte[] image) {
    // image must be non-null. imageSize follows its length, but imageHash is left as it was.
    this.image = image;
    this.imageSize = image.length;
  }

  /**
   * @param imageHash the imageHash to set
   */
  public void setImageHash(Integer imageHash) {
    this.imageHash = imageHash;
  }

  /**
   * @param lastUpdatedAt the lastUpdatedAt to set
   */
  public void setLastUpdatedAt(Date lastUpdatedAt) {
    this.lastUpdatedAt = lastUpdatedAt;
  }

  /**
   * @param partner the partner to set also setting ClientAccount property
   */
  public void setPartner(Partner partner) {
    this.partner = partner;
    // The account is copied from the partner at this moment and is not kept in step afterwards.
    setAccount(partner.getAccount());
  }

  /**
   * @param removed the removed to set
   */
  public void setRemoved(boolean removed) {
    this.removed = removed;
  }

  /**
   * @param scanner the scanner to set
   */
  public void setScanner(String scanner) {
    this.scanner = scanner;
  }

  /**
   * @param template the template to set
   */
  public void setTemplate(byte[] template) {
    this.template = template;
    // A null template is allowed and gives a null size. A 512-byte template gives 512.
    if (template == null) {
      this.templateSize = null;
    } else {
      this.templateSize = template.length;
    }
  }

  /**
   * @param uuid the uuid to set
   */
  protected void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

}
