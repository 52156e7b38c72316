/*
 * Carries a possibly null org node id for a team change, shown only through toString.
 */
package com.fenritix.anid.app.teams;

public class TeamChangeEvent {
    
    private Long orgNodeId;

    public TeamChangeEvent(Long orgNodeId) {
        this.orgNodeId = orgNodeId;
    }

    @Override
    public String toString() {
        return "TeamChangeEvent [orgNodeId=" + orgNodeId + "]";
    }
}
