package com.fenritix.anid.web.model.biometric;

import com.fenritix.anid.web.model.partner.Partner;

import java.util.Date;
import java.util.UUID;

import org.hibernate.annotations.Type;

/**
 * Adds fingerprint details to BiometricRecord.
 */
public class FingerPrint extends BiometricRecord {

  private static final long serialVersionUID = 1L;

  @Type(type = "org.hibernate.type.BinaryType")
  private byte[] safisIsoTemplate;

  private Short quality;

  private Short minutiaeCnt;

  private Short safisMinutiaeCnt;

  private Short g;

  /**
   * A primitive, so it is 0 when a record is built with the no-argument constructor.
   */
  private int fingerPos;

  /**
   * constructor used by hibernate on loading
   */
  public FingerPrint() {
    super();
  }

  /**
   * Constructor
   */
  public FingerPrint(UUID uuid, Partner partner, byte[] template, byte[] image,
      Short quality, Short minutiaeCnt, Short g, String scanner, boolean removed,
      Date updatedAt, int fingerPos) {
    // The arguments quality, minutiaeCnt and g are all Short, so swapping them still compiles.
    // safisIsoTemplate and safisMinutiaeCnt are not set here and stay null until their setters are
    // called.
    super(uuid, partner, template, image, scanner, removed, updatedAt);
    setQuality(quality);
    setMinutiaeCnt(minutiaeCnt);
    setG(g);
    setFingerPos(fingerPos);
  }

  /** @return the fingerPos */
  public int getFingerPos() {
    return fingerPos;
  }

  /** @return the g */
  public Short getG() {
    return g;
  }

  /** @return the minutiaeCnt */
  public Short getMinutiaeCnt() {
    return minutiaeCnt;
  }

  /** @return the quality */
  public Short getQuality() {
    return quality;
  }

  /** @return the safisIsoTemplate */
  public byte[] getSafisIsoTemplate() {
    return safisIsoTemplate;
  }

  /** @return the safisMinutiaeCnt */
  public Short getSafisMinutiaeCnt() {
    return safisMinutiaeCnt;
  }

  /** @param fingerPos the fingerPos to set */
  public void setFingerPos(int fingerPos) {
    this.fingerPos = fingerPos;
  }

  /** @param g the g to set */
  public void setG(Short g) {
    this.g = g;
  }

  /** @param minutiaeCnt the minutiaeCnt to set */
  public void setMinutiaeCnt(Short minutiaeCnt) {
    this.minutiaeCnt = minutiaeCnt;
  }

  /** @param quality the quality to set */
  public void setQuality(Short quality) {
    this.quality = quality;
  }

  /** @param safisIsoTemplate the safisIsoTemplate to set */
  public void setSafisIsoTemplate(byte[] safisIsoTemplate) {
    this.safisIsoTemplate = safisIsoTemplate;
  }

  /** @param safisMinutiaeCnt the safisMinutiaeCnt to set */
  public void setSafisMinutiaeCnt(Short safisMinutiaeCnt) {
    this.safisMinutiaeCnt = safisMinutiaeCnt;
  }

  @Override
  public String toString() {
    // Leaves out the byte arrays and fingerPos. It includes the partner's own toString.
    return "FingerPrint [getUuid()=" + getUuid() + ", isRemoved()=" + isRemoved()
        + ", getPartner()=" + getPartner() + ", quality=" + quality + ", minutiaeCnt="
        + minutiaeCnt + ", safisMinutiaeCnt=" + safisMinutiaeCnt + ", g=" + g + "]";
  }

}
