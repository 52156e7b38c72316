/*
 * JPA static metamodel for AbsentReason: each static field names one single-valued attribute for
 * type-safe Criteria queries, and the persistence provider fills them in, so they stay null before
 * it has started.
 */
package com.fenritix.anid.web.model.recorded;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.UUID;

public abstract class AbsentReason_ {

  public static volatile SingularAttribute<AbsentReason, ClientAccount> account;
  public static volatile SingularAttribute<AbsentReason, AbsentReason.Action> action;
  public static volatile SingularAttribute<AbsentReason, String> code;
  public static volatile SingularAttribute<AbsentReason, String> description;
  public static volatile SingularAttribute<AbsentReason, Integer> id;
  public static volatile SingularAttribute<AbsentReason, UUID> uuid;
  public static volatile SingularAttribute<AbsentReason, Integer> ver;

}
