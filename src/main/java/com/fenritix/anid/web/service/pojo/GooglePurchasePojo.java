/*
 * Holds one purchase record. Ten values come in through the full constructor. lastRefreshed,
 * initiation, validUntil and purchasingUserName are filled only by setters and stay null until
 * then. No value is validated; purchaseTime is a raw long and purchaseState a raw int, and their
 * meaning is left to callers.
 */
package com.fenritix.anid.web.service.pojo;

import java.util.Date;

public class GooglePurchasePojo {
	/**
	 * Leaves every field null or zero except autoRenewing, which its initializer sets to true.
	 */
	public GooglePurchasePojo() {
	}
	
	public GooglePurchasePojo(
			final String itemType,
			final String orderId,
			final String packageName,
			final String sku,
			final long purchaseTime,
			final int purchaseState,
			final String developerPayload,
			final String token,
			final String originalJson,
			final String signature) {
		super();
		this.itemType = itemType;
		this.orderId = orderId;
		this.packageName = packageName;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.token = token;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	private String itemType;
	private String orderId;
	private String packageName;
	private String sku;
	/**
	 * A plain long with no conversion here; turning it into a Date is left to callers.
	 */
	private long purchaseTime;
	private int purchaseState;
	private String developerPayload;
	private String token;
	/**
	 * Stored exactly as given. Nothing here parses it or checks it against the separate fields.
	 */
	private String originalJson;
	private String signature;

	private Date lastRefreshed;
	
	/**
	 * Field initializers run before either constructor body, so autoRenewing starts true even
	 * though it is declared after the constructors.
	 */
	private boolean autoRenewing = true;
	private Date initiation;
	private Date validUntil;
	private String purchasingUserName;


	

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public Date getInitiation() {
		return initiation;
	}

	public String getItemType() {
		return itemType;
	}

	public Date getLastRefreshed() {
		return lastRefreshed;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getPurchasingUserName() {
		return purchasingUserName;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	

	public Date getValidUntil() {
		return validUntil;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}

	public void setAutoRenewing(boolean autoRenewing) {
		this.autoRenewing = autoRenewing;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setInitiation(Date initiation) {
		this.initiation = initiation;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setLastRefreshed(Date lastRefreshed) {
		this.lastRefreshed = lastRefreshed;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOriginalJson(String originalJson) {
		this.originalJson = originalJson;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setPurchasingUserName(String purchasingUserName) {
		this.purchasingUserName = purchasingUserName;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setToken(String token) {
		this.token = token;
	}

	

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	/**
	 * Prints every field except originalJson, including token and signature in full.
	 */
	@Override
	public String toString() {
		return "GooglePurchasePojo [itemType=" + itemType + ", orderId=" + orderId + ", packageName=" + packageName
				+ ", sku=" + sku + ", purchaseTime=" + purchaseTime + ", purchaseState=" + purchaseState
				+ ", developerPayload=" + developerPayload + ", token=" + token + ", signature=" + signature
				+ ", lastRefreshed=" + lastRefreshed + ", autoRenewing=" +  autoRenewing
				+ ", initiation="
				+ initiation + ", validUntil=" + validUntil + ", purchasingUserName=" + purchasingUserName + "]";
	}

}
