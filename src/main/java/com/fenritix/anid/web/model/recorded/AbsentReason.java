/*
 * Holds one absence reason owned by a client account: a code, a description and an Action saying
 * whether a day with this reason is counted and paid. Identity for equals and hashCode rests only
 * on the numeric id. The UUID is carried separately and set by the public constructor or setUuid.
 * Only id and ver have protected setters.
 */
package com.fenritix.anid.web.model.recorded;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.io.Serializable;
import java.util.UUID;

public class AbsentReason implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Three outcomes for a day marked with this reason, from not counted at all to counted and paid.
   */
  public enum Action {
    DAY_NOT_COUNTED, DAY_COUNTED_NOT_PAID, DAY_COUNTED_AND_PAID
  }

  protected AbsentReason() {
  }

  public AbsentReason(final UUID uuid) {
    this.uuid = uuid;
  }

  /**
   * Compares only getId(); two reasons whose ids are both null are equal, whatever their code or
   * UUID.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (!(obj instanceof AbsentReason)) {
      return false;
    } else {
      final AbsentReason other = (AbsentReason) obj;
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

  public ClientAccount getAccount() {
    return this.account;
  }

  public Action getAction() {
    return this.action;
  }

  public String getCode() {
    return this.code;
  }

  public String getDescription() {
    return this.description;
  }

  public Integer getId() {
    return this.id;
  }

  public UUID getUuid() {
    return this.uuid;
  }

  public int getVer() {
    return this.ver;
  }

  /**
   * Example: id 7 gives 31 * 1 + 7 = 38, and a null id gives 31, so equal ids always hash alike as
   * equals requires.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
    return result;
  }

  public void setAccount(final ClientAccount account) {
    this.account = account;
  }

  public void setAction(final Action action) {
    this.action = action;
  }

  public void setCode(final String code) {
    this.code = code;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  protected void setId(final Integer id) {
    this.id = id;
  }

  public void setUuid(final UUID uuid) {
    this.uuid = uuid;
  }

  protected void setVer(final int ver) {
    this.ver = ver;
  }

  private ClientAccount account;

  private Action action;

  private String code;

  private String description;

  private Integer id;

  private UUID uuid;

  private int ver;

}
