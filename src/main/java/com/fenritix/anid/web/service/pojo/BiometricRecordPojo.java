package com.fenritix.anid.web.service.pojo;

import java.util.Date;
import java.util.UUID;

/**
 * Shared base for face and fingerprint records, adding the owning partner, template, image,
 * quality, removal flag, use count and scanner to the synchronized UUID record.
 */
public abstract class BiometricRecordPojo extends SynchronizedRecordUid {
    private static final long serialVersionUID = 1L;
    
    private long partnerId;

    private byte[] template;

    private byte[] image;
    
    private short quality;

    /**
     * Indicates this record should no longer be used.
     */
    private boolean removed;
    
    private int timesUsed;
    
    private String scanner;
    
    /**
     * Indicates when this particular record was updated.
     */
    private Date lastUpdatedAt;

    public BiometricRecordPojo() {
        super();
    }
    
    public BiometricRecordPojo(final UUID uuid) {
        super(uuid);
    }

    public BiometricRecordPojo(
            final UUID uuid, 
            final Boolean synced, 
            final Boolean dirty) {
        super(uuid, synced, dirty);
    }

    /**
     * Every field except timesUsed is set here, so timesUsed starts at 0 and can only change
     * through setTimesUsed.
     */
    public BiometricRecordPojo(
            final UUID uuid, 
            final Boolean synced, 
            final Boolean dirty, 
            final long partnerId,
            final byte[] template,
            final byte[] image,
            final short quality,
            final boolean removed,
            final String scanner,
            final Date lastUpdatedAt) {
        super(uuid, synced, dirty);
        this.partnerId = partnerId;
        this.template = template;
        this.image = image;
        this.quality = quality;
        this.removed = removed;
        this.scanner = scanner;
        this.lastUpdatedAt = lastUpdatedAt;
    }

    /**
     * @return the image
     */
    public byte[] getImage() {
        // Returns the stored array itself, so changes the caller makes to it show up in this
        // record.
        return image;
    }

    /**
     * @return the lastUpdatedAt
     */
    @Override
    public Date getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    /**
     * @return the partnerId
     */
    public long getPartnerId() {
        return partnerId;
    }
    
    /**
     * @return the quality
     */
    public short getQuality() {
        return quality;
    }

    /**
     * @return the scanner
     */
    public String getScanner() {
        return scanner;
    }
    
    /**
     * @return the template
     */
    public byte[] getTemplate() {
        // Returns the stored array itself, so changes the caller makes to it show up in this
        // record.
        return template;
    }

    public int getTimesUsed() {
        return timesUsed;
    }
    /**
     * @return the removed
     */
    public boolean isRemoved() {
        return removed;
    }
    /**
     * @param image the image to set
     */
    public void setImage(byte[] image) {
        this.image = image;
    }
    
    /**
     * @param lastUpdatedAt the lastUpdatedAt to set
     */
    @Override
    public void setLastUpdatedAt(Date lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    /**
     * @param partnerId the partnerId to set
     */
    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * @param quality the quality to set
     */
    public void setQuality(short quality) {
        this.quality = quality;
    }

    /**
     * @param removed the removed to set
     */
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * @param scanner the scanner to set
     */
    public void setScanner(String scanner) {
        this.scanner = scanner;
    }
    /**
     * @param template the template to set
     */
    public void setTemplate(byte[] template) {
        this.template = template;
    }

    public void setTimesUsed(int timesUsed) {
        this.timesUsed = timesUsed;
    }

    @Override
    public String toString() {
        // Prints only the lengths of template and image, for example "512bytes", never their
        // contents. Scanner and lastUpdatedAt are left out.
        return "BiometricRecordPojo [getUuid()=" + getUuid()
                + ", partnerId=" + partnerId + ", template="
                + (template == null ? "null" : template.length + "bytes")
                + ", image="
                + (image == null ? "null" : image.length + "bytes")
                + "], quality=" + quality + ", removed=" + removed
                + ", timesUsed=" + timesUsed;
    }
}
