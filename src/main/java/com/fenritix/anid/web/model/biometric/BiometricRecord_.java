/*
 * JPA static metamodel of BiometricRecord, where each field names one persistent attribute for
 * type-checked Criteria queries. The persistence provider fills these static fields when it starts
 * up.
 */
package com.fenritix.anid.web.model.biometric;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

public abstract class BiometricRecord_ {

  /**
   * Null until the provider has initialised the metamodel; volatile makes the assigned values
   * visible to every thread.
   */
  public static volatile ListAttribute<BiometricRecord, RecordedActivity> activities;
  public static volatile SingularAttribute<BiometricRecord, ClientAccount> account;
  /**
   * Attribute types mirror the entity's fields, so renaming or retyping a field in BiometricRecord
   * must be repeated here.
   */
  public static volatile SingularAttribute<BiometricRecord, byte[]> image;
  public static volatile SingularAttribute<BiometricRecord, Integer> imageHash;
  public static volatile SingularAttribute<BiometricRecord, Integer> imageSize;
  public static volatile SingularAttribute<BiometricRecord, Date> lastUpdatedAt;
  public static volatile SingularAttribute<BiometricRecord, Partner> partner;
  public static volatile SingularAttribute<BiometricRecord, Boolean> removed;
  public static volatile SingularAttribute<BiometricRecord, String> scanner;
  public static volatile SingularAttribute<BiometricRecord, byte[]> template;
  public static volatile SingularAttribute<BiometricRecord, Integer> templateSize;
  public static volatile SingularAttribute<BiometricRecord, UUID> uuid;
  public static volatile SingularAttribute<BiometricRecord, Integer> ver;

}
