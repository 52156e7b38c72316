package com.fenritix.anid.web.model.biometric;

import bt.c_2;

public abstract class FingerPrint_ extends BiometricRecord_ {

  /**
   * fingerPos is an int in FingerPrint, so its attribute is typed Integer.
   */
  public static volatile c_2<FingerPrint, Integer> fingerPos;
  public static volatile c_2<FingerPrint, Short> g;
  public static volatile c_2<FingerPrint, Short> minutiaeCnt;
  public static volatile c_2<FingerPrint, Short> quality;
  public static volatile c_2<FingerPrint, byte[]> safisIsoTemplate;
  public static volatile c_2<FingerPrint, Short> safisMinutiaeCnt;

}
