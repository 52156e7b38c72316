/*
 * Four outcome codes for a synch, from ALL_OK to ALL_FAIL.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

public enum SynchResult implements Serializable{
    ALL_OK,
    AUTH_INVALID,
    WRITE_OK_READ_FAIL,
    ALL_FAIL;
}
