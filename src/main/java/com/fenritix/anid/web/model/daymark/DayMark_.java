package com.fenritix.anid.web.model.daymark;

import bt.c_2;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

/**
 * Static holders named after DayMark's properties. Keep them in step with its fields.
 */
public abstract class DayMark_ {
public static volatile c_2<DayMark, ClientAccount> account;
public static volatile c_2<DayMark, Date> day;
public static volatile c_2<DayMark, String> description;
public static volatile c_2<DayMark, Long> id;
public static volatile c_2<DayMark, UUID> uuid;
public static volatile c_2<DayMark, Integer> ver;
}
