/*
 * Reply to a purchase cancel, holding an UpdateResult code and a message; both start null until
 * set.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.UpdateResult;

import java.io.Serializable;

public class CancelPurchaseOut implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Uses the same UpdateResult as UpdatePartnerOut, so any of its six codes can appear here.
     */
    private UpdateResult result;
    private String resultMessage;

    public UpdateResult getResult() {
        return result;
    }
    public String getResultMessage() {
        return resultMessage;
    }
    public void setResult(UpdateResult result) {
        this.result = result;
    }
    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }


}
