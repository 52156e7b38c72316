/*
 * Shows the existing fingerprint that a new scan matched: the employee's name and ids, the finger
 * name, the match score, the new scan image and the stored image of the matched print. The stored
 * image is read from the local finger table. If it is missing, onActivityCreated starts a
 * QueryBRImagesJob for that uuid. When a FingerPrintRecord event for the same uuid arrives on the
 * event bus, showImage reads the table again. The event-bus subscription lasts from onAttach to
 * onDetach.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import app.model.FingerPrintRecord;

import app.fingerprint2.FingerMatcher.MatchCandidate;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.EncodedImage;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.app.fingers.service.jobs.QueryBRImagesJob;
import com.fenritix.anid.app.fingers.widget.FingerView;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import db.FingerPosition;

import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

public class AlreadyEnrolledFragment extends Fragment {

  /**
   * This is the uuid of the matched stored print. It is set in onCreateView and used both to
   * filter events and to look up the image.
   */
  private UUID uuid;
  /**
   * Set by onCreateView, which runs before onActivityCreated. This way the job is started only
   * once, after the activity exists.
   */
  private boolean imageLoadPending = false;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (imageLoadPending) {
      AnIDApplication.executor.execute(new QueryBRImagesJob(new Comms(getActivity()), Collections
          .singletonList((uuid))));
      imageLoadPending = false;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    EventBusFacade.subscribe(this);
    super.onAttach(activity);
  }

  @Subscribe
  public void onBrUpdated(FingerPrintRecord event) {
    // Events for other prints are ignored.
    if (!event.getUuid().equals(uuid)) {
      return;
    }
    showImage(getView());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ScanResult result = (ScanResult) getArguments().getSerializable("scanner_result");
    // The candidate list must hold at least one entry, or get(0) throws. FingerEnrollActivity
    // shows this fragment only when candidates remain after it filters them.
    MatchCandidate bestMatch = result.getCandidates().get(0);
    PartnerRecord employeeRecord = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class,
        bestMatch.getPojo().getPartnerId());
    View view = inflater.inflate(R.layout.finger_already_enrolled, null);

    // Empty or null ids are skipped. For example, name "Ann", external id "E12" and an empty
    // secondary id give "Ann E12 Finger " followed by the uuid.
    String existingEmployee = employeeRecord.getName();
    if ((employeeRecord.getExternalId() != null) && !employeeRecord.getExternalId().isEmpty()) {
      existingEmployee += " " + employeeRecord.getExternalId();
    }
    if ((employeeRecord.getSecondaryId() != null) && !employeeRecord.getSecondaryId().isEmpty()) {
      existingEmployee += " " + employeeRecord.getSecondaryId();
    }
    existingEmployee += " Finger " + bestMatch.getPojo().getUuid();

    TextView employeeView = (TextView) view.findViewById(R.id.finger_existing_employee);
    employeeView.setText(existingEmployee);

    String[] fingerNames = getResources().getStringArray(R.array.finger_names);
    TextView fingerView = (TextView) view.findViewById(R.id.finger_existing_finger_name);
    // The position code is used directly as an index into finger_names, so every code must fall
    // within that array.
    String fingerName = fingerNames[FingerPosition.fromCode(bestMatch.getPojo().getFingerPos()).getCode()];
    fingerView.setText(fingerName);

    TextView scoreView = (TextView) view.findViewById(R.id.finger_score);
    scoreView.setText(String.format(Locale.US, "%s", bestMatch.getScore()));

    FingerView fingerView1 = (FingerView) view.findViewById(R.id.finger_view);
    fingerView1.setBitmap(result.getImage().toBitmap());

    uuid = bestMatch.getPojo().getUuid();

    FingerPrintPojo br = AppDatabase.getInstance().getFingerTable().findByUuid(FingerPrintPojo.class, uuid);
    // Without a stored image, fetch it once the activity is created
    if (br.getImage() == null) {
      imageLoadPending = true;
    } else {
      showImage(view);
      imageLoadPending = false;
    }
    return view;
  }

  @Override
  public void onDetach() {
    EventBusFacade.unsubscribe(this);
    super.onDetach();
  }

  private void showImage(View view) {
    // Reads the row again on each call, so an image stored by the job appears when the event
    // arrives. A row with no image shows a null bitmap.
    FingerPrintPojo br = AppDatabase.getInstance().getFingerTable().findByUuid(FingerPrintPojo.class, uuid);
    Bitmap bitmap = (br.getImage() != null ? EncodedImage.decodeBitmap(br.getImage()) : null);
    FingerView fv = (FingerView) view.findViewById(R.id.finger_view_existing);
    fv.setBitmap(bitmap);
  }

}
