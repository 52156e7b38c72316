/*
 * Holds a list of FingerPrintPojo records in a serializable object; the getter and setter share
 * one list reference, and no copy is made.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import java.io.Serializable;
import java.util.List;

public class QueryBRsOut implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<FingerPrintPojo> brs;

    public List<FingerPrintPojo> getBrs() {
        return brs;
    }

    public void setBrs(List<FingerPrintPojo> brs) {
        this.brs = brs;
    }
}
