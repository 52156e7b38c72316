/*
 * Two-value gender code, M or F, used as the type of Partner.gender.
 */
package com.fenritix.anid.web.model.partner;

public enum Gender {
	M, F
	
}
