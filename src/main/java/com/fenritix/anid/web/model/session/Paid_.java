/*
 * JPA metamodel for Paid with one BigDecimal attribute per amount, named after the property, so
 * criteria queries can refer to lunch, normal, ot1 to ot3, tea and total with their types.
 */
package com.fenritix.anid.web.model.session;

import javax.persistence.metamodel.SingularAttribute;

import java.math.BigDecimal;

public abstract class Paid_ {

	public static volatile SingularAttribute<Paid, BigDecimal> lunch;
	public static volatile SingularAttribute<Paid, BigDecimal> normal;
	public static volatile SingularAttribute<Paid, BigDecimal> ot1;
	public static volatile SingularAttribute<Paid, BigDecimal> ot2;
	public static volatile SingularAttribute<Paid, BigDecimal> ot3;
	public static volatile SingularAttribute<Paid, BigDecimal> tea;
	public static volatile SingularAttribute<Paid, BigDecimal> total;

}
