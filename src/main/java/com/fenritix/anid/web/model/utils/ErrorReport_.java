/*
 * JPA static metamodel for ErrorReport; the provider fills these SingularAttribute fields so that
 * Criteria queries can name ErrorReport properties with their types.
 */
package com.fenritix.anid.web.model.utils;

import javax.persistence.metamodel.SingularAttribute;

import java.util.Date;

public abstract class ErrorReport_ {
	public static volatile SingularAttribute<ErrorReport, String> exceptionMessage;
	public static volatile SingularAttribute<ErrorReport, Long> id;
	public static volatile SingularAttribute<ErrorReport, Date> loggedDate;
	public static volatile SingularAttribute<ErrorReport, String> stackTrace;
	public static volatile SingularAttribute<ErrorReport, String> userAgent;
	public static volatile SingularAttribute<ErrorReport, String> userComment;
	public static volatile SingularAttribute<ErrorReport, String> userIp;
	public static volatile SingularAttribute<ErrorReport, String> userName;
}
