/*
 * Checks camera frames against the face records of a single partner, who is passed in as an intent
 * extra. onCreate rejects a missing or unknown partner, puts the camera into face-detection mode,
 * reuses or adds the retained recognizer fragment, points it at the partner, and restores the
 * match aggregator from saved state. Each detected face is searched and fed to the aggregator. The
 * activity then finishes with RESULT_OK, the built result and a JPEG audit frame; or it keeps
 * scanning; or it finishes with result code -2.
 */
package com.fenritix.anid.app.face.verify;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenritix.anid.app.BaseActivity;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.camera.FaceCameraFragment;
import com.fenritix.anid.app.face.clockin.FaceRecognizerFragment;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import app.imaging.ImageEncoder;

import java.util.Locale;

import org.opencv.core.Mat;

import app.recognition.FrameResult;
import app.recognition.MatchAggregator;
import app.recognition.SearchResult;

public class FaceVerifyActivity extends BaseActivity
    implements FaceCameraFragment.FrameListener {
  private static final String TAG = FaceVerifyActivity.class.getName();

  private FaceCameraFragment cameraFragment;

  /**
   * The boxed Long is stored through the Serializable overload, and getLongExtra reads it back as
   * a long. A null partnerId reads back as the default value, so onCreate throws.
   */
  public static Intent createIntent(Context context, Long partnerId) {
    Intent intent = new Intent(context, FaceVerifyActivity.class);
    intent.putExtra("arg_partner_id", partnerId);
    return intent;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Saving the aggregator keeps the frames collected so far when the activity is recreated;
    // onCreate reads it back under the same key.
    savedInstanceState.putSerializable("matchAi", matchAi);
  }

  private long partnerId;
  private FaceRecognizerFragment recognizerFragment;
  private MatchAggregator matchAi;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Long.MIN_VALUE marks an absent extra, so that one value cannot be used as a real partner id.
    partnerId = getIntent().getLongExtra("arg_partner_id", Long.MIN_VALUE);
    if (partnerId == Long.MIN_VALUE) {
      throw new IllegalArgumentException();
    }
    PartnerRecord partner =
        AppDatabase.getInstance()
            .getPartnerTable()
            .findById(PartnerRecord.class, partnerId);
    if (partner == null) {
      throw new IllegalStateException("partner does not exist: " + partnerId);
    }
    getWindow().addFlags(128);
    setContentView(R.layout.face_verify);
    ActionBar actionBar = getActionBar();
    assert actionBar != null;

    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(
        String.format(Locale.US, getString(R.string.face_verifying), partner.getName()));
    cameraFragment =
        (FaceCameraFragment)
            getFragmentManager().findFragmentById(R.id.face_camera_view_fragment);
    cameraFragment.setDetectionMode(FaceCameraFragment.DetectionMode.FACE);
    // The fragment is looked up by tag first, so after recreation the retained instance is reused
    // and a second one is not added.
    recognizerFragment = (FaceRecognizerFragment) getFragmentManager()
                      .findFragmentByTag("recognizerFragment");
    if (recognizerFragment == null) {
      recognizerFragment = new FaceRecognizerFragment();
      getFragmentManager()
          .beginTransaction()
          .add(recognizerFragment, "recognizerFragment")
          .commit();
    }
    // This runs on every create, including when the fragment is reused, so the target always
    // matches this intent's partner.
    recognizerFragment.setPartnerId(Long.valueOf(partnerId));
    if (savedInstanceState != null) {
      matchAi = (MatchAggregator) savedInstanceState.getSerializable("matchAi");
    } else {
      matchAi = new MatchAggregator();
    }
  }

  @Override
  public boolean onFaceFound(Mat rgbaFrame, Mat faceArea, Mat grayFrame) {
    // This value is returned to the camera fragment. It stays true in both branches that finish
    // the activity and becomes false only when scanning continues.
    boolean isTheseFrames = true;
    SearchResult result = recognizerFragment.recognize(grayFrame);
    matchAi.addFrame(rgbaFrame, faceArea, grayFrame, result);
    FrameResult frameResult = matchAi.buildResult();
    if (frameResult != null) {
      Intent intent = new Intent();
      intent.putExtra("ret_partner_id", partnerId);
      intent.putExtra("ret_ai_result", frameResult);
      intent.putExtra(
          "ret_audit_frame",
          ImageEncoder.encodeScaledJpeg(matchAi.getBestImage()));
      setResult(RESULT_OK, intent);
      finish();
    } else if (!matchAi.isReady() && result.getComparisons() != 0) {
      isTheseFrames = false;
    } else {
      Intent intent = new Intent();
      intent.putExtra("ret_partner_id", partnerId);
      setResult(-2, intent);
      finish();
    }
    return isTheseFrames;
  }

  @Override
  public void onQrCodeDecoded(String qrCode) {
    Log.d(TAG, "onQrCodeCaptured: " + qrCode);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The camera runs only between onResume and onPause.
    cameraFragment.setCameraRunning(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    cameraFragment.setCameraRunning(false);
  }
}
