/*
 * OK plus five failure codes; CancelPurchaseOut and UpdatePartnerOut both carry one.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

public enum UpdateResult implements Serializable{
    OK,
    AUTH_INVALID,
    EXT_ID_ALREADY_EXIST,
    VALIDATION_FAIL,
    USERNAME_ALREADY_EXIST,
    PURCHASE_EXIST;
}
