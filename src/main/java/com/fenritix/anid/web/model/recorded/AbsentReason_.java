package com.fenritix.anid.web.model.recorded;

import bt.c_2;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.UUID;

/**
 * One static field per AbsentReason property, under the same names; nothing in this class assigns
 * them.
 */
public abstract class AbsentReason_ {

  public static volatile c_2<AbsentReason, ClientAccount> account;
  public static volatile c_2<AbsentReason, AbsentReason.Action> action;
  public static volatile c_2<AbsentReason, String> code;
  public static volatile c_2<AbsentReason, String> description;
  public static volatile c_2<AbsentReason, Integer> id;
  public static volatile c_2<AbsentReason, UUID> uuid;
  /**
   * Integer here, while the entity field is an int.
   */
  public static volatile c_2<AbsentReason, Integer> ver;

}
