/*
 * Pairs a left and a right palm view and marks which fingers already have fingerprints. The
 * constructor first sets every finger to a placemark, then marks each record's position as present
 * on the view for its side. Records whose side is neither LEFT nor RIGHT change neither view.
 * setSelectedFinger passes the same position to both views, and invalidateViews redraws them.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import com.fenritix.anid.app.fingers.widget.FingerPositionView;
import com.fenritix.anid.app.fingers.widget.FingerPositionView.FingerStatus;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import db.FingerPosition;
import db.FingerSide;

import java.util.List;

public class EnrollPalmViews {
  private final FingerPositionView leftView;
  private final FingerPositionView rightView;

  public EnrollPalmViews(FingerPositionView leftView, FingerPositionView rightView,
      List<FingerPrintPojo> fingerprintRecords) {
    this.leftView = leftView;
    this.rightView = rightView;
    leftView.setPalm(FingerSide.LEFT);
    rightView.setPalm(FingerSide.RIGHT);
    // The placemark reset comes first, so fingers without a record keep the placemark after the
    // loop.
    leftView.setAllFingerStatuses(FingerStatus.PLACEMARK);
    rightView.setAllFingerStatuses(FingerStatus.PLACEMARK);
    for (FingerPrintPojo rec : fingerprintRecords) {
      FingerPosition fingerPos = FingerPosition.fromCode(rec.getFingerPos());
      if (fingerPos.getSide() == FingerSide.LEFT) {
        leftView.setFingerStatus(fingerPos, FingerStatus.FP_PRESENT);
      } else if (fingerPos.getSide() == FingerSide.RIGHT) {
        rightView.setFingerStatus(fingerPos, FingerStatus.FP_PRESENT);
      }
    }
  }

  public FingerPositionView getLeftView() {
    return leftView;
  }

  public FingerPositionView getRightView() {
    return rightView;
  }

  public void invalidateViews() {
    leftView.invalidate();
    rightView.invalidate();
  }

  public void setSelectedFinger(FingerPosition fingerPos) {
    leftView.setSelectedFingerPos(fingerPos);
    rightView.setSelectedFingerPos(fingerPos);
  }
}
