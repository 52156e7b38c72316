/*
 * Declares no attributes of its own and inherits those of MobileDeviceUpload_.
 */
package com.fenritix.anid.web.model.security.uploaded;

import com.fenritix.anid.web.model.security.MobileDeviceUpload_;

public abstract class DebugFileUpload_ extends MobileDeviceUpload_ {

}
