package com.fenritix.anid.web.model.biometric;

import bt.a_2;
import bt.c_2;

import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.service.pojo.FaceImageType;

import java.util.Date;

/**
 * Holds only FaceImage's own attributes. The inherited ones come from BiometricRecord_.
 */
public abstract class FaceImage_ extends BiometricRecord_ {

  public static volatile a_2<FaceImage, RecordedActivity> activitiesFace;
  public static volatile c_2<FaceImage, Date> captureDate;
  public static volatile c_2<FaceImage, FaceImageType> imageType;
  public static volatile c_2<FaceImage, byte[]> thumbnail;

}
