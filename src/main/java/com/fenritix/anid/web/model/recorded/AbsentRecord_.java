package com.fenritix.anid.web.model.recorded;

import bt.c_2;

import com.fenritix.anid.web.model.partner.Partner;

import java.util.Date;
import java.util.UUID;

/**
 * Static fields mirror AbsentRecord properties by name; ver is Integer, against the entity's int.
 */
public abstract class AbsentRecord_ {

    public static volatile c_2<AbsentRecord, Date> day;
    public static volatile c_2<AbsentRecord, Long> id;
    public static volatile c_2<AbsentRecord, Partner> partner;
    public static volatile c_2<AbsentRecord, AbsentReason> reason;
    public static volatile c_2<AbsentRecord, UUID> uuid;
    public static volatile c_2<AbsentRecord, Integer> ver;

}
