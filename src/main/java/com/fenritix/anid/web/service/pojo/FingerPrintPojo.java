/*
 * Extends the biometric record with two minutiae counts, a second template array safisIsoTemplate,
 * a finger position and a short named g. There are two constructors. The no-argument one leaves
 * these fields at zero or null. The full one forwards the shared fields, including the caller's
 * quality, to BiometricRecordPojo before setting its own.
 */
package com.fenritix.anid.web.service.pojo;

import java.util.Date;
import java.util.UUID;

public class FingerPrintPojo extends BiometricRecordPojo {
    private static final long serialVersionUID = 1L;
    
    private short minutiaeCnt;
    
    private short g;
    
    private short safisMinutiaeCnt;
    
    /**
     * Held apart from the inherited template, so the two arrays can differ in content and length.
     */
    private byte[] safisIsoTemplate;

    /**
     * An int, while the counts here are shorts.
     */
    private int fingerPos;
    
    public FingerPrintPojo() {
        super();
    }

    /**
     * The parameter minutiaeCount is stored in minutiaeCnt. Unlike FaceImagePojo, quality comes
     * from the caller instead of being fixed at 0.
     */
    public FingerPrintPojo(
            final UUID id, 
            final Boolean synced,
            final Boolean dirty, 
            final long partnerId, 
            final byte[] template, 
            final byte[] image,
            final short quality, 
            final short minutiaeCount, 
            final short g,
            final short safisMinutiaeCnt,
            final byte[] safisIsoTemplate,
            final boolean removed, 
            final String scanner, 
            final Date lastUpdatedAt,
            final int fingerPos) 
    {
        super(
                id, 
                synced, 
                dirty, 
                partnerId, 
                template, 
                image, 
                quality, 
                removed, 
                scanner, 
                lastUpdatedAt);
        this.minutiaeCnt = minutiaeCount;
        this.g = g;
        this.safisMinutiaeCnt = safisMinutiaeCnt;
        this.safisIsoTemplate = safisIsoTemplate;
        this.fingerPos = fingerPos;
    }

    public int getFingerPos() {
        return fingerPos;
    }

    /**
     * @return the g
     */
    public short getG() {
        return g;
    }

    public short getMinutiaeCnt() {
        return minutiaeCnt;
    }

    public byte[] getSafisIsoTemplate() {
        return safisIsoTemplate;
    }

    public short getSafisMinutiaeCnt() {
        return safisMinutiaeCnt;
    }

    public void setFingerPos(int fingerPos) {
        this.fingerPos = fingerPos;
    }

    /**
     * @param g the g to set
     */
    public void setG(short g) {
        this.g = g;
    }

    /**
     * @param minutiaeCount
     *                          the minutiaeCount to set
     */
    public void setMinutiaeCnt(final short minutiaeCount) {
        this.minutiaeCnt = minutiaeCount;
    }

    public void setSafisIsoTemplate(final byte[] safisIsoTemplate) {
        this.safisIsoTemplate = safisIsoTemplate;
    }

    public void setSafisMinutiaeCnt(short safisMinutiaeCnt) {
        this.safisMinutiaeCnt = safisMinutiaeCnt;
    }

    /**
     * Shows array lengths rather than contents, printing "null" for a missing array. It leaves out
     * safisIsoTemplate, fingerPos, scanner and lastUpdatedAt.
     */
    @Override
    public String toString() {
        return "FingerPrintPojo [getUuid()=" + getUuid()
                + ", partnerId=" + getPartnerId() + ", template="
                + (getTemplate() == null ? "null" : getTemplate().length
                        + "bytes")
                + ", image="
                + (getImage() == null ? "null" : getImage().length + "bytes")
                + "], quality=" + getQuality() + ", minutiaeCnt="
                + minutiaeCnt + ", g=" + g
                + ", safisMinutiaeCnt=" + safisMinutiaeCnt + ", removed="
                + isRemoved() + ", timesUsed=" + getTimesUsed();
    }
}
