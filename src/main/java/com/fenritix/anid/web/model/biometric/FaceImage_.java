/*
 * Metamodel attributes that FaceImage adds on top of those it inherits from BiometricRecord_, for
 * Criteria queries against face records.
 */
package com.fenritix.anid.web.model.biometric;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.service.pojo.FaceImageType;

import java.util.Date;

public abstract class FaceImage_ extends BiometricRecord_ {

  /**
   * A separate list from the inherited activities attribute, matching the entity's own
   * activitiesFace field.
   */
  public static volatile ListAttribute<FaceImage, RecordedActivity> activitiesFace;
  public static volatile SingularAttribute<FaceImage, Date> captureDate;
  public static volatile SingularAttribute<FaceImage, FaceImageType> imageType;
  public static volatile SingularAttribute<FaceImage, byte[]> thumbnail;

}
