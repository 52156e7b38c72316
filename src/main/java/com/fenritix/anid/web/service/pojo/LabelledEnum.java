/*
 * Contract for enums that supply a display label through getLabel.
 */
package com.fenritix.anid.web.service.pojo;

public interface LabelledEnum {

    String getLabel();
}
