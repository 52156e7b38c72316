/*
 * Serializable holder for card payment details with plain getters and setters. No setter checks
 * format or content, so any string, including null, is accepted for each field. The expiry month
 * and year are kept as separate strings, and the card scheme is one of the two PaymentType
 * constants.
 */
package com.fenritix.anid.web.model.utils;

import java.io.Serializable;

public class CreditCardInfo implements Serializable {

    /**
     * Changing this value makes previously serialized CreditCardInfo streams fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String cardHolderName;
    private String contactNumber;
    private String creditCardNumber;
    private String cvv;
    private String expiryMM;
    private String expiryYYYY;
    private PaymentType paymentType;

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpiryMM() {
        return expiryMM;
    }

    public String getExpiryYYYY() {
        return expiryYYYY;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setExpiryMM(String expiryMM) {
        this.expiryMM = expiryMM;
    }

    public void setExpiryYYYY(String expiryYYYY) {
        this.expiryYYYY = expiryYYYY;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Java serialization writes enum constants by name, so renaming a constant breaks
     * deserializing old streams, while adding a new one does not.
     */
    public enum PaymentType {

        VISA, MASTERCARD
    }

}
