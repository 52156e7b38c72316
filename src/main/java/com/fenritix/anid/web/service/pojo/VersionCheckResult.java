/*
 * Four outcomes of a version check, one of them a connection error.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

public enum VersionCheckResult implements Serializable{
    NO_UPDATES_AVAILABLE,
    UPDATE_AVAILABLE,
    UPDATE_REQUIRED,
    CONNECTION_ERROR;

}
