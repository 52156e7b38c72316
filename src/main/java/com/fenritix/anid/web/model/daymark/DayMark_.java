/*
 * JPA metamodel for DayMark's attributes, filled in by the persistence provider for typed criteria
 * queries; Holiday_ extends it so these attributes also apply to holiday queries.
 */
package com.fenritix.anid.web.model.daymark;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

public abstract class DayMark_ {
public static volatile SingularAttribute<DayMark, ClientAccount> account;
public static volatile SingularAttribute<DayMark, Date> day;
public static volatile SingularAttribute<DayMark, String> description;
public static volatile SingularAttribute<DayMark, Long> id;
public static volatile SingularAttribute<DayMark, UUID> uuid;
public static volatile SingularAttribute<DayMark, Integer> ver;
}
