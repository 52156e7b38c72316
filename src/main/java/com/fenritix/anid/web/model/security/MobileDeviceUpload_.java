/*
 * JPA static metamodel of MobileDeviceUpload; the persistence provider fills these attributes so
 * criteria queries can refer to its fields by type.
 */
package com.fenritix.anid.web.model.security;

import javax.persistence.metamodel.SingularAttribute;

import java.util.Date;

public abstract class MobileDeviceUpload_ {

	public static volatile SingularAttribute<MobileDeviceUpload, byte[]> data;
	public static volatile SingularAttribute<MobileDeviceUpload, MobileDevice> device;
	public static volatile SingularAttribute<MobileDeviceUpload, Long> id;
	public static volatile SingularAttribute<MobileDeviceUpload, Date> uploaded;

}
