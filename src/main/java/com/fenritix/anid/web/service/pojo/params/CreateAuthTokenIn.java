/*
 * Requests an auth token of a given AuthToken.AuthTokenType for the caller named in the Auth.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.model.security.AuthToken;

import java.io.Serializable;

public class CreateAuthTokenIn implements Serializable{

    private static final long serialVersionUID = 1L;
    private Auth auth;
    /**
     * Its type is nested in the model class AuthToken, so this request object depends on that
     * model class.
     */
    private AuthToken.AuthTokenType authTokenType;

    /**
     * Restricted to subclasses and this package; other callers supply both fields.
     */
    protected CreateAuthTokenIn(){}

    public CreateAuthTokenIn(Auth auth, AuthToken.AuthTokenType authTokenType) {
        this.auth = auth;
        this.authTokenType = authTokenType;
    }

    public Auth getAuth() {
        return auth;
    }

    public AuthToken.AuthTokenType getAuthTokenType() {
        return authTokenType;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setAuthTokenType(AuthToken.AuthTokenType authTokenType) {
        this.authTokenType = authTokenType;
    }


}
