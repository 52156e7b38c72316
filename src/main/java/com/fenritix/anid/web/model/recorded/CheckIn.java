/*
 * Adds no state to RecordedActivity; the subtype itself tells it apart, and toString prints the
 * inherited date, device and partner.
 */
package com.fenritix.anid.web.model.recorded;

import java.util.UUID;

public class CheckIn extends RecordedActivity {
  private static final long serialVersionUID = 1L;

  public CheckIn() {
  }

  public CheckIn(final UUID uuid) {
    super(uuid);
  }

  @Override
  public String toString() {
    return "CheckIn [getActivityDate()=" + this.getActivityDate() + ", getDevice()=" + this.getDevice()
        + ", getPartner()=" + this.getPartner() + "]";
  }

}
