/*
 * Request carrying the caller's Auth and a list of UUIDs held in brIds.
 */
package com.fenritix.anid.web.service.pojo.params;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class QueryBRsIn implements Serializable{

    private static final long serialVersionUID = 1L;
    private Auth auth;
    private List<UUID> brIds;

    protected QueryBRsIn(){}

    public QueryBRsIn(Auth auth, List<UUID> brIds) {
        this.auth = auth;
        this.brIds = brIds;
    }

    public Auth getAuth() {
        return auth;
    }

    /**
     * Reads and writes brIds under the name fingerIds, so by JavaBean naming the property is
     * fingerIds.
     */
    public List<UUID> getFingerIds() {
        return brIds;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setFingerIds(List<UUID> brIds) {
        this.brIds = brIds;
    }
}
