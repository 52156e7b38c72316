/*
 * Metamodel attributes for FingerPrint's own fields, filled by the persistence provider like those
 * inherited from BiometricRecord_.
 */
package com.fenritix.anid.web.model.biometric;

import javax.persistence.metamodel.SingularAttribute;

public abstract class FingerPrint_ extends BiometricRecord_ {

  /**
   * fingerPos is an int in the entity, so its attribute is typed with the boxed Integer.
   */
  public static volatile SingularAttribute<FingerPrint, Integer> fingerPos;
  public static volatile SingularAttribute<FingerPrint, Short> g;
  public static volatile SingularAttribute<FingerPrint, Short> minutiaeCnt;
  public static volatile SingularAttribute<FingerPrint, Short> quality;
  public static volatile SingularAttribute<FingerPrint, byte[]> safisIsoTemplate;
  public static volatile SingularAttribute<FingerPrint, Short> safisMinutiaeCnt;

}
