package com.fenritix.anid.web.model.biometric;

import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.service.pojo.FaceImageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;

/**
 * Adds face data to BiometricRecord and inherits its uuid-only equality.
 */
public class FaceImage extends BiometricRecord {

  private static final long serialVersionUID = 1L;

  private FaceImageType imageType;

  @Type(type = "org.hibernate.type.BinaryType")
  private byte[] thumbnail;

  private Date captureDate;

  @LazyCollection(value = LazyCollectionOption.EXTRA)
  private List<RecordedActivity> activitiesFace = new ArrayList<RecordedActivity>();

  /**
   * constructor used by hibernate on loading
   */
  public FaceImage() {
    super();
  }

  /**
   * Constructor
   */
  public FaceImage(UUID uuid, Partner partner, byte[] template, byte[] image,
      String scanner, boolean removed, Date updatedAt, FaceImageType imageType,
      byte[] thumbnail, Date captureDate) {
    // Inherits the superclass rules: partner and image must be non-null. The thumbnail is stored
    // as given and is not derived from image.
    super(uuid, partner, template, image, scanner, removed, updatedAt);
    this.imageType = imageType;
    this.thumbnail = thumbnail;
    this.captureDate = captureDate;
  }

  /** @return the activitiesFace */
  public List<RecordedActivity> getActivitiesFace() {
    return activitiesFace;
  }

  /** @return the captureDate */
  public Date getCaptureDate() {
    return captureDate;
  }

  /** @return the imageType */
  public FaceImageType getImageType() {
    return imageType;
  }

  /** @return the thumbnail */
  public byte[] getThumbnail() {
    return thumbnail;
  }

  /** @param activitiesFace the activitiesFace to set */
  public void setActivitiesFace(List<RecordedActivity> activitiesFace) {
    this.activitiesFace = activitiesFace;
  }

  /** @param captureDate the captureDate to set */
  public void setCaptureDate(Date captureDate) {
    this.captureDate = captureDate;
  }

  /** @param imageType the imageType to set */
  public void setImageType(FaceImageType imageType) {
    this.imageType = imageType;
  }

  /** @param thumbnail the thumbnail to set */
  public void setThumbnail(byte[] thumbnail) {
    this.thumbnail = thumbnail;
  }

}
