package com.fenritix.anid.web.model.licensing;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenritix.anid.web.model.security.ClientAccount;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Entity implementation class for Entity: Subscription
 *
 */
public class Subscription implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * GOOGLE expects a linked GooglePurchase, as isGooglePurchaseFilled checks; DIRECT has no such
     * requirement.
     */
    public enum SubscriptionSource {
        GOOGLE, DIRECT
    }

    private ClientAccount account;

    private GooglePurchase googlePurchase;

    private Date lastUpdatedAt;

    private Integer noOfEmployees;

    private String note;

    private SubscriptionSource source;

    private Date validFrom;

    private Date validTo;

    private UUID uuid;

    /**
     * No-argument constructor leaves every field, uuid included, null.
     */
    protected Subscription() {
        super();
    }

    /**
     * The caller supplies the UUID; all other fields stay null until set.
     */
    public Subscription(UUID uuid) {
        super();
        this.uuid = uuid;
    }

    /**
     * @return the account
     */
    @JsonIgnore
    public ClientAccount getAccount() {
        return account;
    }

    /**
     * @return the googlePurchase
     */
    public GooglePurchase getGooglePurchase() {
        return googlePurchase;
    }

    /**
     * @return the lastUpdatedAt
     */
    public Date getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    /**
     * @return the noOfEmployees
     */
    public Integer getNoOfEmployees() {
        return noOfEmployees;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @return the source
     */
    public SubscriptionSource getSource() {
        return source;
    }

    /**
     * @return the uuid
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * @return the validFrom
     */
    public Date getValidFrom() {
        return validFrom;
    }

    /**
     * @return the validTo
     */
    public Date getValidTo() {
        return validTo;
    }

    /**
     * False only for a GOOGLE subscription without a purchase. DIRECT or a null source always
     * passes.
     */
    @JsonIgnore
    public boolean isGooglePurchaseFilled() {
        if (source == SubscriptionSource.GOOGLE && googlePurchase == null) {
            return false;
        }
        return true;
    }

    /**
     * Checks valid from and to
     */
    @JsonIgnore
    public boolean isValidFromBeforeTo() {
        // Either bound missing counts as valid. Equal dates fail because Date.before is strict.
        return validTo == null || validFrom == null || validFrom.before(validTo);
    }

    /**
     * Checks current date whether is between valid from and to
     */
    @JsonIgnore
    public boolean isValidNow() {
        // Both bounds are inclusive: validFrom or validTo equal to now still counts. A null
        // validTo means open-ended; validFrom must be set, or this throws NullPointerException.
        Date now = new Date();

        if (getValidFrom().after(now)) {
            return false;
        }

        if (getValidTo() != null && getValidTo().before(now)) {
            return false;
        }

        return true;
    }

    /**
     * @param account
     *        the account to set
     */
    public void setAccount(ClientAccount account) {
        this.account = account;
    }

    /**
     * @param googlePurchase
     *        the googlePurchase to set
     */
    public void setGooglePurchase(GooglePurchase googlePurchase) {
        this.googlePurchase = googlePurchase;
    }

    /**
     * @param lastUpdatedAt
     *        the lastUpdatedAt to set
     */
    public void setLastUpdatedAt(Date lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    /**
     * @param noOfEmployees
     *        the noOfEmployees to set
     */
    public void setNoOfEmployees(Integer noOfEmployees) {
        this.noOfEmployees = noOfEmployees;
    }

    /**
     * @param note
     *        the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @param source
     *        the source to set
     */
    public void setSource(SubscriptionSource source) {
        this.source = source;
    }

    /**
     * @param uuid
     *        the uuid to set
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * @param validFrom
     *        the validFrom to set
     */
    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    /**
     * @param validTo
     *        the validTo to set
     */
    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    /**
     * Leaves out account and note. googlePurchase is printed through its own toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Subscription [uuid=");
        builder.append(getUuid());
        builder.append(", source=");
        builder.append(getSource());
        builder.append(", validFrom=");
        builder.append(getValidFrom());
        builder.append(", validTo=");
        builder.append(getValidTo());
        builder.append(", noOfEmployees=");
        builder.append(getNoOfEmployees());
        builder.append(", googlePurchase=");
        builder.append(getGooglePurchase());
        builder.append(", lastUpdatedAt=");
        builder.append(getLastUpdatedAt());
        builder.append("]");
        return builder.toString();
    }

}
