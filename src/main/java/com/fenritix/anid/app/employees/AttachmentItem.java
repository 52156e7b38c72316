/*
 * Holds one attachment for the employee screens: an id, a kind, image bytes or an icon, an
 * optional finger position and template, two text labels and a date. The five-argument constructor
 * fixes the kind to FACE with the face icon, while the empty constructor leaves every field null
 * for the setters to fill.
 */
package com.fenritix.anid.app.employees;

import app.fingerprint2.FingerTemplate;
import db.FingerPosition;

import com.fenritix.anid.app.R;

import java.util.Date;
import java.util.UUID;

public class AttachmentItem {

    public enum ItemKind {
        FINGER,
        FACE,
    }
    private UUID id;
    private ItemKind type;
    private byte[] image;
    /**
     * Boxed so that null can mean no icon; the adapter then hides the image view unless image
     * bytes are set.
     */
    private Integer iconRes;
    private FingerPosition fingerPosition;
    /**
     * Drawn over the enlarged image in the adapter's dialog.
     */
    private FingerTemplate fingerTemplate;
    private String label1;
    private String label2;
    /**
     * Set only by the five-argument constructor, since no setter exists.
     */
    private Date date;

    public AttachmentItem() {
    }

    /**
     * Always builds a face entry, with kind FACE and the face icon, leaving the finger position
     * and template null.
     */
    public AttachmentItem(UUID id, byte[] image, String label1, String label2, Date date) {
        this.id = id;
        this.type = ItemKind.FACE;
        this.image = image;
        this.iconRes = R.drawable.ic_face;
        this.label1 = label1;
        this.label2 = label2;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public FingerPosition getFingerPosition() {
        return fingerPosition;
    }

    public UUID getUuid() {
        return id;
    }

    public byte[] getImage() {
        return image;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public String getLabel1() {
        return label1;
    }

    public String getLabel2() {
        return label2;
    }

    public FingerTemplate getFingerTemplate() {
        return fingerTemplate;
    }

    public ItemKind getKind() {
        return type;
    }

    public void setFingerPosition(FingerPosition fingerPosition) {
        this.fingerPosition = fingerPosition;
    }

    public void setUuid(UUID id) {
        this.id = id;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public void setFingerTemplate(FingerTemplate fingerTemplate) {
        this.fingerTemplate = fingerTemplate;
    }

    public void setKind(ItemKind type) {
        this.type = type;
    }
}
