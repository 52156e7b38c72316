/*
 * JPA static metamodel for AbsentRecord, one SingularAttribute per persistent property, including
 * the reason link to AbsentReason; the provider sets these fields, so they are null until it has
 * initialised.
 */
package com.fenritix.anid.web.model.recorded;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.partner.Partner;

import java.util.Date;
import java.util.UUID;

public abstract class AbsentRecord_ {

    public static volatile SingularAttribute<AbsentRecord, Date> day;
    public static volatile SingularAttribute<AbsentRecord, Long> id;
    public static volatile SingularAttribute<AbsentRecord, Partner> partner;
    public static volatile SingularAttribute<AbsentRecord, AbsentReason> reason;
    public static volatile SingularAttribute<AbsentRecord, UUID> uuid;
    public static volatile SingularAttribute<AbsentRecord, Integer> ver;

}
