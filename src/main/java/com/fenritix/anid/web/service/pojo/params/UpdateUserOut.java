/*
 * Serializable response holding an UpdateResult, an error message and a UserPojo. It declares no
 * constructor of its own, so a new instance keeps all three fields null until the setters run.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.UpdateResult;
import com.fenritix.anid.web.service.pojo.UserPojo;

import java.io.Serializable;

public class UpdateUserOut implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay compatible only while this value is left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returned result
	 */
	private UpdateResult result;

	/**
	 * Message in case of error
	 */
	private String resultMessage;

	private UserPojo userPojo;

	public UpdateResult getResult() {
		return result;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public UserPojo getUserPojo() {
		return userPojo;
	}

	public void setResult(UpdateResult result) {
		this.result = result;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public void setUserPojo(UserPojo userPojo) {
		this.userPojo = userPojo;
	}

}
