/*
 * Adds no state to RecordedActivity, so only the subtype separates it from CheckIn; toString
 * prints the inherited date, device and partner.
 */
package com.fenritix.anid.web.model.recorded;

import java.util.UUID;

public class CheckOut extends RecordedActivity {
  private static final long serialVersionUID = 1L;

  public CheckOut() {
  }

  public CheckOut(final UUID uuid) {
    super(uuid);
  }

  @Override
  public String toString() {
    return "CheckOut [getActivityDate()=" + this.getActivityDate() + ", getDevice()=" + this.getDevice()
        + ", getPartner()=" + this.getPartner() + "]";
  }
}
