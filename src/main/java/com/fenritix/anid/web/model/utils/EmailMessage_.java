/*
 * JPA static metamodel for EmailMessage, filled by the persistence provider at startup so that
 * Criteria queries can refer to its properties with type checking.
 */
package com.fenritix.anid.web.model.utils;

import javax.persistence.metamodel.SingularAttribute;

import java.util.Date;

public abstract class EmailMessage_ {
	public static volatile SingularAttribute<EmailMessage, String> body;
	public static volatile SingularAttribute<EmailMessage, Date> createdAt;
	public static volatile SingularAttribute<EmailMessage, String> fromAdd;
	public static volatile SingularAttribute<EmailMessage, Long> id;
	public static volatile SingularAttribute<EmailMessage, String> stackTrace;
	public static volatile SingularAttribute<EmailMessage, String> subject;
	public static volatile SingularAttribute<EmailMessage, String> toAdd;
	/**
	 * Declared with Integer because metamodel attribute types are object types, even though the
	 * field in EmailMessage is a primitive int.
	 */
	public static volatile SingularAttribute<EmailMessage, Integer> ver;
}
