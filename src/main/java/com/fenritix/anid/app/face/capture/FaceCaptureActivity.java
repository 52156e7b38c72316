/*
 * Runs a face-capture session. Faces reported by the camera fragment are passed to the retained
 * trainer fragment while the toggle is on. When the requested count is reached, the records are
 * built in the background and returned to the caller as the activity result. The camera runs only
 * while the activity is resumed.
 */
package com.fenritix.anid.app.face.capture;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.fenritix.anid.app.BaseActivity;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.face.camera.FaceCameraFragment;

import java.io.Serializable;
import java.util.List;

import app.face.FaceImage2;

import org.opencv.core.Mat;

public class FaceCaptureActivity extends BaseActivity implements FaceCameraFragment.FrameListener {

	public static final String ARG_NO_OF_FACES_TO_CAPTURE = "arg_faces_to_capture";

	private int facesToCapture;

	private ToggleButton captureToggle;
	private CaptureTrainerFragment trainerFragment;

	private FaceCameraFragment cameraFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Integer.MIN_VALUE marks a missing extra, so both the face count and the "arg_title"
		// extra must be supplied or onCreate throws.
		facesToCapture = getIntent().getIntExtra(ARG_NO_OF_FACES_TO_CAPTURE, Integer.MIN_VALUE);
		String title = getIntent().getStringExtra("arg_title");

		if (facesToCapture == Integer.MIN_VALUE) {
			throw new IllegalArgumentException("ARG_NO_OF_FACES_TO_CAPTURE is not specified");
		} else if (title == null) {
			throw new IllegalArgumentException("ARG_TITLE is null");
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.face_capture);
		ActionBar actionbar = getActionBar();
		assert actionbar != null;
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(title);

		// CAMERA FRAGMENT
		cameraFragment = (FaceCameraFragment)getFragmentManager().findFragmentByTag("faceCameraFragment");
		// Fragments are looked up by tag first, so after recreation the existing camera and the
		// retained trainer, with its captured faces, are reused instead of duplicated.
		if (cameraFragment == null) {
			cameraFragment = new FaceCameraFragment();
			getFragmentManager().beginTransaction().add(R.id.face_camera_view_fragment, cameraFragment, "faceCameraFragment").commit();
		}

		// TRAINER FRAGMENT
		trainerFragment = (CaptureTrainerFragment)getFragmentManager().findFragmentByTag("capture_faces_trainer_fragment");
		if (trainerFragment == null) {
			trainerFragment = new CaptureTrainerFragment();
			getFragmentManager().beginTransaction().add(trainerFragment, "capture_faces_trainer_fragment").commit();
		}

		captureToggle  = (ToggleButton)findViewById(R.id.face_capture_toggle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraFragment.setCameraRunning(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraFragment.setCameraRunning(false);
	}

	// -- OpenCV Callbacks --------------------------------------------------------------------------------------------

	@Override
	public synchronized boolean onFaceFound(Mat matRgba, Mat matBw, Mat matFace) {

		// Called from the camera side for each detected face. Capturing happens only while the
		// toggle is checked and the target is not yet met; tryCapture may still reject the face.
		if (captureToggle.isChecked() && trainerFragment.getCapturedFaces().size() < facesToCapture) {
			trainerFragment.tryCapture(matBw, matFace);

			// Equality is reached on exactly one capture: later frames fail the size check until
			// buildRecords empties the list, and by then onPreExecute has unchecked the toggle.
			if (trainerFragment.getCapturedFaces().size() == facesToCapture) {
				// AsyncTask is started from the UI thread, and its onPreExecute touches the toggle
				// and the progress UI.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						new AsyncTask<Void, Void, List<FaceImage2>>() {

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								captureToggle.setChecked(false);
								showProgress(R.string.face_capture_processing_msg);
							}

							@Override
							protected List<FaceImage2> doInBackground(Void... voids) {
								// Runs off the UI thread, because encoding images and extracting
								// templates for every face is heavier work.
								return trainerFragment.buildRecords();
							}

							@Override
							protected void onPostExecute(List<FaceImage2> faceImages2s) {
								super.onPostExecute(faceImages2s);
								hideProgress();
								Intent intent = new Intent();
								// The caller gets the built FaceImage2 list under
								// "result_faces_captured_list" with RESULT_OK.
								intent.putExtra("result_faces_captured_list", (Serializable) faceImages2s);
								setResult(RESULT_OK, intent);
								finish();
							}
						}.execute();
					}
				});
				// True tells the camera fragment that the target count was reached on this frame.
				return true;
			}
		}
		return false;
	}

	@Override
	public void onQrCodeDecoded(String qrCode) {
		throw new RuntimeException("Unimplemented " + this.getClass().getCanonicalName() + ".onQrCodeCaptured()");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				val = true;
				break;

			default:
				val = super.onOptionsItemSelected(item);
				break;
		}
		return val;
	}
}
