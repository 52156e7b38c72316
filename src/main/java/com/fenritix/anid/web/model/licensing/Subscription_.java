/*
 * JPA static metamodel for Subscription, naming its account, purchase, date, count, note, source
 * and uuid attributes for typed criteria queries.
 */
package com.fenritix.anid.web.model.licensing;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

/**
 * Metamodel class for Subscription
 * 
 */

public abstract class Subscription_ {

	/**
	 * Points to ClientAccount, so queries can filter subscriptions by the account that owns them.
	 */
	public static volatile SingularAttribute<Subscription, ClientAccount> account;

	public static volatile SingularAttribute<Subscription, GooglePurchase> googlePurchase;

	public static volatile SingularAttribute<Subscription, Date> lastUpdatedAt;

	public static volatile SingularAttribute<Subscription, Integer> noOfEmployees;

	public static volatile SingularAttribute<Subscription, String> note;

	/**
	 * Typed with the nested Subscription.SubscriptionSource enum, whose values are GOOGLE and
	 * DIRECT.
	 */
	public static volatile SingularAttribute<Subscription, Subscription.SubscriptionSource> source;

	public static volatile SingularAttribute<Subscription, UUID> uuid;

	public static volatile SingularAttribute<Subscription, Date> validFrom;

	public static volatile SingularAttribute<Subscription, Date> validTo;

}
