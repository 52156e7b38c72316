/*
 * Serializable reply that pairs a GooglePurchasePojo with an UpdateResult and a free-text message.
 * The no-argument constructor leaves all three null, so a caller must set whichever ones the reply
 * needs.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

public class NewGooglePurchaseOut implements Serializable {
	private static final long serialVersionUID = 1L;

	private GooglePurchasePojo googlePurchasePojo;
	private UpdateResult result;
	private String resultMessage;
	public NewGooglePurchaseOut() {
		super();
	}
	
	public GooglePurchasePojo getGooglePurchasePojo() {
		return googlePurchasePojo;
	}
	public UpdateResult getResult() {
		return result;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public void setGooglePurchasePojo(GooglePurchasePojo googlePurchasePojo) {
		this.googlePurchasePojo = googlePurchasePojo;
	}
	public void setResult(UpdateResult result) {
		this.result = result;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	
}
