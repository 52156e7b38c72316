package com.fenritix.anid.web.model.security;

import bt.c_2;

import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.licensing.Subscription;

import java.util.Date;

/**
 * Holds one static field per ClientAccount attribute, named and typed to match. The fields stay
 * null until assigned from outside. Renaming an entity field needs the same change here, including
 * the deprecated sendMonthlyReport.
 */
public abstract class ClientAccount_ {

	public static volatile c_2<ClientAccount, String> accountId;
	public static volatile c_2<ClientAccount, Boolean> collectFailedFingers;
	public static volatile c_2<ClientAccount, ClientAccount.ViewBy> defaultViewBy;
	public static volatile c_2<ClientAccount, String> email;
	public static volatile c_2<ClientAccount, Long> id;
	public static volatile c_2<ClientAccount, Date> lastUpdatedAt;
	public static volatile c_2<ClientAccount, String> note;
	public static volatile c_2<ClientAccount, Boolean> sendMonthlyReport;
	public static volatile c_2<ClientAccount, Subscription> subscription;
	public static volatile c_2<ClientAccount, Integer> ver;
	public static volatile c_2<ClientAccount, WorkHourSpec> whs;

}
