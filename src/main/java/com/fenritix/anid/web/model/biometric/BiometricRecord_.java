package com.fenritix.anid.web.model.biometric;

import bt.a_2;
import bt.c_2;

import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

/**
 * One field per persistent field of BiometricRecord, with the same names. Nothing here assigns
 * them, so they stay null unless set from elsewhere. Only the collection field activities uses a
 * different type.
 */
public abstract class BiometricRecord_ {

  public static volatile a_2<BiometricRecord, RecordedActivity> activities;
  public static volatile c_2<BiometricRecord, ClientAccount> account;
  public static volatile c_2<BiometricRecord, byte[]> image;
  public static volatile c_2<BiometricRecord, Integer> imageHash;
  public static volatile c_2<BiometricRecord, Integer> imageSize;
  public static volatile c_2<BiometricRecord, Date> lastUpdatedAt;
  public static volatile c_2<BiometricRecord, Partner> partner;
  public static volatile c_2<BiometricRecord, Boolean> removed;
  public static volatile c_2<BiometricRecord, String> scanner;
  public static volatile c_2<BiometricRecord, byte[]> template;
  public static volatile c_2<BiometricRecord, Integer> templateSize;
  public static volatile c_2<BiometricRecord, UUID> uuid;
  public static volatile c_2<BiometricRecord, Integer> ver;

}
