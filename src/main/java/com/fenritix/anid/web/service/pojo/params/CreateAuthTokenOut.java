/*
 * Carries the outcome of creating an auth token as a mutable bean: setters store the token, an
 * UpdateResult and a message as given, getters return them, and each starts null.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.UpdateResult;

import java.io.Serializable;

/**
 * The token created for a CreateAuthTokenIn, with the result of the call.
 */
public class CreateAuthTokenOut implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here links it to result; it stays null unless setAuthToken is called.
     */
    private String authToken;
    private UpdateResult result;
    private String resultMessage;

    public String getAuthToken() {
        return authToken;
    }

    public UpdateResult getResult() {
        return result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setResult(UpdateResult result) {
        this.result = result;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
