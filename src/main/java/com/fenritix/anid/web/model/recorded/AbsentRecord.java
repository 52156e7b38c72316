/*
 * Records that a partner was absent on a given day, optionally with an AbsentReason. The public
 * constructor takes the day and partner and generates a random UUID. Equals and hashCode look only
 * at the Long id, so records whose id is still null all compare equal.
 */
package com.fenritix.anid.web.model.recorded;

import com.fenritix.anid.web.model.partner.Partner;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class AbsentRecord implements Serializable {
  private static final long serialVersionUID = 1L;

  protected AbsentRecord() {
  }

  /**
   * Leaves reason null until setReason is called.
   */
  public AbsentRecord(final Date day, final Partner partner) {
    this.day = day;
    this.partner = partner;
    this.uuid = UUID.randomUUID();
  }

  /**
   * Unlike the public constructor, keeps the given UUID as is, which may be null.
   */
  protected AbsentRecord(final UUID uuid) {
    this.uuid = uuid;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (!(obj instanceof AbsentRecord)) {
      return false;
    } else {
      final AbsentRecord other = (AbsentRecord) obj;
      if (getId() == null) {
        if (other.getId() != null) {
          return false;
        }
      } else if (!getId().equals(other.getId())) {
        return false;
      }
    }

    return true;
  }

  public Date getDay() {
    return this.day;
  }

  public Long getId() {
    return this.id;
  }

  public Partner getPartner() {
    return this.partner;
  }

  public AbsentReason getReason() {
    return this.reason;
  }

  public UUID getUuid() {
    return this.uuid;
  }

  public int getVer() {
    return this.ver;
  }

  /**
   * Long.hashCode folds the high and low 32 bits, so id 5 hashes to 5 and the result is 31 + 5 =
   * 36; a null id gives 31.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
    return result;
  }

  public void setDay(final Date day) {
    this.day = day;
  }

  protected void setId(final Long id) {
    this.id = id;
  }

  public void setPartner(final Partner partner) {
    this.partner = partner;
  }

  public void setReason(final AbsentReason reason) {
    this.reason = reason;
  }

  public void setUuid(final UUID uuid) {
    this.uuid = uuid;
  }

  protected void setVer(final int ver) {
    this.ver = ver;
  }

  private Date day;

  private Long id;

  private Partner partner;

  private AbsentReason reason;

  private UUID uuid;

  private int ver;
}
