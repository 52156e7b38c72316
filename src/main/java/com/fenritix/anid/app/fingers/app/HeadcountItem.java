/*
 * Holds one team's id, name and five counts. They are set once in the constructor and are only
 * read afterwards, through getters.
 */
package com.fenritix.anid.app.fingers.app;

import java.io.Serializable;

public class HeadcountItem implements Serializable {
  private int activeCount, absentCount, seenCount, allCount, errorCount;
  private String teamName;
  private Long teamId;

  /**
   * The parameter order differs from the field order: all, absent, seen, active, error. Swapping
   * two int arguments still compiles, so callers must keep this order.
   */
  public HeadcountItem(Long teamId, String teamName, int allCount, int absentCount, int seenCount, int activeCount, int errorCount) {
    this.teamId = teamId;
    this.teamName = teamName;
    this.allCount = allCount;
    this.absentCount = absentCount;
    this.seenCount = seenCount;
    this.activeCount = activeCount;
    this.errorCount = errorCount;
  }

  public int getAbsentCount() {
    return absentCount;
  }

  public int getActiveCount() {
    return activeCount;
  }

  public int getAllCount() {
    return allCount;
  }

  public int getErrorCount() {
    return errorCount;
  }

  public int getSeenCount() {
    return seenCount;
  }

  public Long getTeamId() {
    return teamId;
  }

  public String getTeamName() {
    return teamName;
  }
}
