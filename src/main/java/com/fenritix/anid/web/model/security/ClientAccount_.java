/*
 * JPA static metamodel of ClientAccount, with one attribute per persistent property. The
 * persistence provider sets these fields when it starts, so criteria queries can name properties
 * with their Java types. Boolean and Integer stand for the primitive fields collectFailedFingers,
 * sendMonthlyReport and ver.
 */
package com.fenritix.anid.web.model.security;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.licensing.Subscription;

import java.util.Date;

public abstract class ClientAccount_ {

	public static volatile SingularAttribute<ClientAccount, String> accountId;
	public static volatile SingularAttribute<ClientAccount, Boolean> collectFailedFingers;
	public static volatile SingularAttribute<ClientAccount, ClientAccount.ViewBy> defaultViewBy;
	public static volatile SingularAttribute<ClientAccount, String> email;
	public static volatile SingularAttribute<ClientAccount, Long> id;
	public static volatile SingularAttribute<ClientAccount, Date> lastUpdatedAt;
	public static volatile SingularAttribute<ClientAccount, String> note;
	public static volatile SingularAttribute<ClientAccount, Boolean> sendMonthlyReport;
	public static volatile SingularAttribute<ClientAccount, Subscription> subscription;
	public static volatile SingularAttribute<ClientAccount, Integer> ver;
	public static volatile SingularAttribute<ClientAccount, WorkHourSpec> whs;

}
