/*
 * JPA static metamodel for GooglePurchase, listing the purchase fields inherited through
 * GooglePurchasePojo alongside purchasingUser; the persistence provider fills each attribute so
 * criteria queries can refer to them by type.
 */
package com.fenritix.anid.web.model.licensing;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.security.User;

import java.util.Date;

/**
 * Metamodel class for GooglePurchase
 * 
 */

public abstract class GooglePurchase_ {

	/**
	 * Boolean, Integer and Long here stand for the primitive boolean, int and long that the entity
	 * getters return.
	 */
	public static volatile SingularAttribute<GooglePurchase, Boolean> autoRenewing;

	public static volatile SingularAttribute<GooglePurchase, String> developerPayload;

	public static volatile SingularAttribute<GooglePurchase, Date> initiation;

	public static volatile SingularAttribute<GooglePurchase, String> itemType;

	public static volatile SingularAttribute<GooglePurchase, Date> lastRefreshed;

	public static volatile SingularAttribute<GooglePurchase, String> orderId;

	public static volatile SingularAttribute<GooglePurchase, String> packageName;

	public static volatile SingularAttribute<GooglePurchase, Integer> purchaseState;

	public static volatile SingularAttribute<GooglePurchase, Long> purchaseTime;

	/**
	 * Typed as User, so criteria queries can join from a purchase to its purchasing user.
	 */
	public static volatile SingularAttribute<GooglePurchase, User> purchasingUser;

	public static volatile SingularAttribute<GooglePurchase, String> sku;

	public static volatile SingularAttribute<GooglePurchase, String> token;

	public static volatile SingularAttribute<GooglePurchase, Date> validUntil;

}
