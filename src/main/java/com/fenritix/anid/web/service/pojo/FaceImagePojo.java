/*
 * Extends the biometric record with an image type, a thumbnail and a capture date. Both full
 * constructors fix quality at 0 in the superclass. The first also sets synced and dirty to
 * Boolean.FALSE and leaves image null. The second takes synced, dirty and image from the caller.
 */
package com.fenritix.anid.web.service.pojo;

import java.util.Date;
import java.util.UUID;

public class FaceImagePojo extends BiometricRecordPojo {
    private static final long serialVersionUID = 1L;

    /**
     * Image type that corresponds to this particular face image
     */
    private FaceImageType imageType;

    /**
     * The thumbnail is stored apart from the inherited image; neither constructor derives one from
     * the other.
     */
    private byte[] thumbnail;

    private Date captureDate;

    /**
     * Fields declared here and in BiometricRecordPojo keep Java defaults: null arrays and dates,
     * quality 0, removed false.
     */
    public FaceImagePojo() {
        super();
    }

    public FaceImagePojo(final UUID id) {
        super(id);
    }

    public FaceImagePojo(
            final UUID id, 
            final long partnerId, 
            final byte[] template, 
            final boolean removed,
            final Date lastUpdatedAt, 
            final String scanner, 
            final FaceImageType imageType, 
            final byte[] thumbnail,
            final Date captureDate) {
        // Passing null for image and (short) 0 for quality means the record holds no full image
        // until setImage is called.
        super(
                id,
                Boolean.FALSE,
                Boolean.FALSE,
                partnerId,
                template,
                null,
                (short) 0,
                removed,
                scanner,
                lastUpdatedAt);
        this.imageType = imageType;
        this.thumbnail = thumbnail;
        this.captureDate = captureDate;
    }

    public FaceImagePojo(
            final UUID id, 
            final Boolean synced,
            final Boolean dirty, 
            final long partnerId, 
            final byte[] template, 
            final byte[] image,
            final boolean removed,
            final Date lastUpdatedAt, 
            final String scanner, 
            final FaceImageType imageType,
            final byte[] thumbnail, 
            final Date captureDate)
    {
        // The image is passed through, but quality is still forced to 0; setQuality afterwards is
        // the only way to change it.
        super(
                id, 
                synced, 
                dirty, 
                partnerId, 
                template, 
                image, 
                (short) 0,
                removed, 
                scanner, 
                lastUpdatedAt);
        this.imageType = imageType;
        this.thumbnail = thumbnail;
        this.captureDate = captureDate;
    }

    public Date getCaptureDate() {
        return captureDate;
    }

    public FaceImageType getImageType() {
        return imageType;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * @param captureDate
     *                        the captureDate to set
     */
    public void setCaptureDate(Date captureDate) {
        this.captureDate = captureDate;
    }

    /**
     * @param imageType
     *                      the imageType to set
     */
    public void setImageType(FaceImageType imageType) {
        this.imageType = imageType;
    }

    /**
     * @param thumbnail
     *                      the thumbnail to set
     */
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Omits template, image, thumbnail, scanner and lastUpdatedAt, so no byte arrays or their
     * lengths appear.
     */
    @Override
    public String toString() {
        return "FaceImagePojo [imageType=" + imageType + ", captureDate="
                + captureDate + ", getPartnerId()=" + getPartnerId()
                + ", isRemoved()=" + isRemoved() + ", getUuid()=" + getUuid()
                + "]";
    }

}
