/*
 * Runs the face clock-in screen as a small mode machine. The idle layouts offer a QR scan or a
 * name or id lookup, or, in self-only sessions, a check-in or check-out button for the current
 * partner; the verify modes show a stop layout while the camera runs. A decoded QR code or a
 * picked identity sets the claimed partner and starts face verification, which points the
 * recognizer fragment at that partner and feeds each camera frame into a MatchAggregator. When the
 * aggregator yields a result, a confirm dialog opens, sometimes after a project is chosen in
 * ProjectSelectActivity; when it gives up, a reject dialog offers an approval request. Mode,
 * picker flags, claimed identity, last activity and the pending project-select result are carried
 * across recreation through the saved-state bundle.
 */
package com.fenritix.anid.app.face.clockin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.camera.FaceCameraFragment;
import com.fenritix.anid.app.face.capture.FaceCaptureActivity;
import com.fenritix.anid.app.teams.ProjectSelectActivity;
import com.fenritix.anid.web.model.session.WorkSessionCalculator;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.opencv.core.Mat;

import app.face.FaceImage2;
import app.imaging.ImageEncoder;
import app.recognition.FrameResult;
import app.recognition.MatchAggregator;
import app.recognition.SearchResult;

public class FaceClockInFragment extends Fragment
	implements FaceCameraFragment.FrameListener, FaceConfirmDialog.ClockInListener, IdentityPickerDialog.IdentitySelectListener
{
	/**
	 * The SELF_ONLY modes serve sessions where only the logged-in partner clocks in. resetToIdle
	 * returns VERIFY_FACE_SELF_ONLY to IDLE_SELF_ONLY and every other mode to IDLE.
	 */
	private enum ClockInMode {IDLE, SCAN_QRCODE, VERIFY_FACE, IDLE_SELF_ONLY, VERIFY_FACE_SELF_ONLY}

	/**
	 * These flags record why the identity picker was opened, so that onIdentitySelected can route
	 * the chosen id.
	 */
	private boolean forApproval = false;
	private boolean forFaceVerifyStart = false;

	private LinearLayout startLayout;
	private LinearLayout startLayoutSelfOnly;
	private LinearLayout stopLayout;
	private Button checkinSelfOnlyButton;
	private Button checkoutSelfOnlyButton;
	private TextView inSinceSelfOnlyText;
	private ImageView stopImage;
	private TextView verifyText;
	private ClockInMode mode;
	private FaceCameraFragment faceCameraFragment;
	private FaceRecognizerFragment recognizerFragment;
	private MatchAggregator matchAggregator;

	/**
	 * Holds the match result while ProjectSelectActivity runs under request code 2;
	 * onActivityResult consumes it and clears it whatever the result code.
	 */
	private FrameResult aiResultForProjectSelect;
	/**
	 * claimedIdentity is the partner being verified. lastActivity is that partner's latest
	 * activity, or null when there is none or the latest one was a CHECKOUT.
	 */
	private PartnerRecord claimedIdentity;
	private PartnerActivity lastActivity;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// From API 23 the Context overload performs the check, so this overload returns early to
		// keep it to a single run.
		if (Build.VERSION.SDK_INT >= 23)
			return;

		checkHostActivity(activity);
	}

	@TargetApi(23)
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		checkHostActivity(context);
	}

	/**
	 * Throws unless the host is AnIDMainActivity, because the dialog helpers below cast
	 * getActivity() to that class.
	 */
	private void checkHostActivity(Context context)
	{
		if (!AnIDMainActivity.class.isInstance(context))
			throw new IllegalArgumentException("Has to be certain class");
	}

	@Override
	public void onCheckedIn()
	{
		// Refreshing the views reloads the self-only check-in/out state, and clearing the
		// aggregator keeps old frames out of the next scan.
		updateModeViews();
		if (matchAggregator != null)
			matchAggregator.reset();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.face_ckin, container, false);
		setHasOptionsMenu(true);

		// Create face camera (display fragment)
		faceCameraFragment = (FaceCameraFragment)getFragmentManager().findFragmentByTag("faceCameraFragment");
		// Looking up by tag first reuses a fragment the FragmentManager already holds instead of
		// adding a second one.
		if (faceCameraFragment == null)
		{
			faceCameraFragment = new FaceCameraFragment();
			getFragmentManager().beginTransaction().add(R.id.face_camera_view_fragment, faceCameraFragment, "faceCameraFragment").commit();
		}

		recognizerFragment = (FaceRecognizerFragment)getFragmentManager().findFragmentByTag("recognizerFragment");
		if (recognizerFragment == null)
		{
			recognizerFragment = new FaceRecognizerFragment();
			// The recognizer fragment is added without a container, so it is reached only through
			// its tag.
			getFragmentManager().beginTransaction().add(recognizerFragment, "recognizerFragment").commit();
		}

		startLayout = (LinearLayout)root.findViewById(R.id.face_start_layout);
		startLayoutSelfOnly = (LinearLayout)root.findViewById(R.id.face_start_layout_self_only);
		stopLayout = (LinearLayout)root.findViewById(R.id.face_stop_layout);
		Button startQrButton = (Button)root.findViewById(R.id.face_scan_qr_code);
		Button startIdButton = (Button)root.findViewById(R.id.face_scan_id_or_name);
		Button stopButton = (Button)root.findViewById(R.id.face_scan_stop_btn);
		stopImage = (ImageView)root.findViewById(R.id.face_stop_image);
		verifyText = (TextView)root.findViewById(R.id.face_verify_text);
		checkinSelfOnlyButton = (Button)root.findViewById(R.id.face_ckin_self_only);
		checkoutSelfOnlyButton = (Button)root.findViewById(R.id.face_ckout_self_only);
		inSinceSelfOnlyText = (TextView)root.findViewById(R.id.face_in_since_self_only);

		startQrButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startQrScan();
			}
		});

		startIdButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showIdentityPicker(false, true);
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetToIdle();
			}
		});
		checkinSelfOnlyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startFaceVerifySelfOnly();
			}
		});
		checkoutSelfOnlyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startFaceVerifySelfOnly();
			}
		});

		// Restores every field that onSaveInstanceState writes, under the same keys. matchAggregator
		// stays null until a face verification first creates it.
		if (savedInstanceState != null)
		{
			mode = (ClockInMode)savedInstanceState.getSerializable("mode");
			matchAggregator = (MatchAggregator)savedInstanceState.getSerializable("matchAi");
			forApproval = savedInstanceState.getBoolean("forApproval");
			forFaceVerifyStart = savedInstanceState.getBoolean("forFaceVerifyStart");
			claimedIdentity = (PartnerRecord)savedInstanceState.getSerializable("claimedIdentity");
			lastActivity = (PartnerActivity)savedInstanceState.getSerializable("lastActivity");
			aiResultForProjectSelect = (FrameResult)savedInstanceState.getSerializable("aiResultForProjectSelect");
		}
		else
		{
			// In self-only sessions the claimed identity is fixed to the current partner;
			// startFaceVerifySelfOnly and loadLastActivity both throw when it is null.
			if (UserSession.isSelfOnlyClockIn2(getActivity()))
			{
				mode = ClockInMode.IDLE_SELF_ONLY;
				claimedIdentity = UserSession.getCurrentPartner(getActivity());
			}
			else
			{
				mode = ClockInMode.IDLE;
				claimedIdentity = null;
			}
		}

		// Needs mode set and, for IDLE_SELF_ONLY, a non-null claimedIdentity.
		updateModeViews();

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("mode", mode);
		outState.putSerializable("matchAi", matchAggregator);
		outState.putBoolean("forApproval", forApproval);
		outState.putBoolean("forFaceVerifyStart", forFaceVerifyStart);
		outState.putSerializable("claimedIdentity", claimedIdentity);
		outState.putSerializable("lastActivity", lastActivity);
		outState.putSerializable("aiResultForProjectSelect", aiResultForProjectSelect);
	}

	@Override
	public void onDestroy()
	{
		if (faceCameraFragment != null && faceCameraFragment.isResumed())
		{
			getFragmentManager().beginTransaction().remove(faceCameraFragment).commit();
		}
		super.onDestroy();
	}

	/**
	 * Returns true when this frame ended the scan, with either a match or a rejection, and false
	 * to keep scanning. matchAggregator must already exist; the face-verify starters create it before
	 * the camera runs in FACE mode.
	 */
	@Override
	public boolean onFaceFound(final Mat frame, Mat gray, Mat mask)
	{
		// The search result for the masked face is recorded alongside the frame. buildResult
		// returns null until the aggregated frames settle on a match.
		SearchResult searchResult = recognizerFragment.recognize(mask);

		matchAggregator.addFrame(frame, gray, mask, searchResult);
		FrameResult result = matchAggregator.buildResult();
		if (result != null)
		{
			// Got a match
			resetToIdle();

			// The partner row for the best match id must exist, because profile is dereferenced at
			// once. An open work session supplies its project and task; without one, a partner
			// flagged to ask for a project goes through ProjectSelectActivity first.
			final PartnerRecord profile = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, result.getBestMatch().getId());
			WorkSessionPojo session = AppDatabase.getInstance().getWorkSessionTable().findOpenSession(profile.getId());
			if (session != null)
			{
				showConfirmDialog(result, session.getProjectId(), session.getTask());
			}
			else
			{
				if (profile.isAskProject())
				{
					// Need to get project
					aiResultForProjectSelect = result;
					startActivityForResult(new Intent(getActivity(), ProjectSelectActivity.class), 2);
				}
				else
				{
					showConfirmDialog(result, null, null);
				}
			}

			return true;
		}
		else if (matchAggregator.isReady() || searchResult.getComparisons() == 0)
		{
			// No match
			resetToIdle();

			// Nothing obvious, directing user to identity screen
			showRejectDialog();
			return true;
		}

		// Returning false keeps the camera delivering frames.
		return false;
	}

	@Override
	public void onNotMe(FrameResult frameResult)
	{
		// Both flags are false here, so the picked id is scored against the frames already
		// aggregated rather than starting a new scan.
		showIdentityPicker(false, false);
	}

	@Override
	public void onQrCodeDecoded(String id)
	{
		try
		{
			// Only a numeric payload naming a known partner starts verification. Non-numeric text
			// or an unknown id is ignored, and the mode stays SCAN_QRCODE.
			long ident = Long.parseLong(id);
			PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, ident);
			if (partner != null)
			{
				startFaceVerify(partner);
			}
		}
		catch (NumberFormatException nfe)
		{
		}
	}

	@Override
	public void onIdentitySelected(long identity)
	{
		// Long.MIN_VALUE is the id of the placeholder row that IdentityPickerDialog offers when
		// nothing matches.
		if (identity == Long.MIN_VALUE)
		{
			startEmployeeRegistration();
		}
		else
		{
			claimedIdentity = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, identity);
			if(claimedIdentity == null)
			{
				throw new IllegalArgumentException("claimedIdentity is null");
			}

			// forFaceVerifyStart is set by the id-or-name button and starts a live verification.
			// With both flags false, the picker came from "not me" and the id is checked against
			// the current aggregator.
			if(forFaceVerifyStart)
			{
				startFaceVerify(claimedIdentity);
			}
			else if (forApproval)
			{
				throw new RuntimeException("Not sure what this case is");
			}
			else
			{
				// A null result means the recorded frames do not support this partner, which leads
				// to the reject dialog.
				FrameResult partnerResult = matchAggregator.buildResultFor(identity);

				if(partnerResult != null)
				{
					showConfirmDialog(partnerResult, null, null);
				}
				else
				{
					showRejectDialog();
				}
			}
		}
	}

	private void loadLastActivity()
	{
		// Throws before querying when no partner is claimed.
		if(claimedIdentity == null)
			throw new IllegalArgumentException("claimedIdentity is null");

		lastActivity = AppDatabase.getInstance().getPartnerActivityTable().findLatestForPartner(claimedIdentity.getId());
		// Any latest activity other than CHECKOUT counts as being clocked in. That decides which
		// of the check-in and check-out buttons shows.
		if (lastActivity != null)
		{
			if (lastActivity.getType() == PartnerActivity.ActivityType.CHECKOUT)
			{
				lastActivity = null;
			}
		}
	}

	private void updateModeViews()
	{
		// Each mode sets layout visibility. The VERIFY modes read claimedIdentity for the name in
		// the prompt, and any other mode throws.
		switch (mode)
		{
			case IDLE:
				startLayout.setVisibility(View.VISIBLE);
				startLayoutSelfOnly.setVisibility(View.GONE);
				stopLayout.setVisibility(View.GONE);
				break;
			case IDLE_SELF_ONLY:
				startLayout.setVisibility(View.GONE);
				startLayoutSelfOnly.setVisibility(View.VISIBLE);
				stopLayout.setVisibility(View.GONE);

				loadLastActivity();
				checkinSelfOnlyButton.setVisibility(lastActivity == null ? View.VISIBLE : View.GONE);
				checkoutSelfOnlyButton.setVisibility(lastActivity != null ? View.VISIBLE : View.GONE);
				if (lastActivity == null)
				{
					inSinceSelfOnlyText.setText("");
				}
				else
				{
					// The format receives the hours WorkSessionCalculator computes from the
					// check-in time to now, followed by that check-in time.
					inSinceSelfOnlyText.setText(String.format(Locale.US, getString(R.string.in_for_x_hours), WorkSessionCalculator.calculateHours(lastActivity.getDateTime(), new Date()), lastActivity.getDateTime()));
				}

				break;
			case SCAN_QRCODE:
				startLayout.setVisibility(View.GONE);
				startLayoutSelfOnly.setVisibility(View.GONE);
				stopLayout.setVisibility(View.VISIBLE);
				stopImage.setImageResource(R.drawable.ic_qrcode_scan);
				verifyText.setText(getString(R.string.scan_qr_code));
				break;
			case VERIFY_FACE:
				startLayout.setVisibility(View.GONE);
				startLayoutSelfOnly.setVisibility(View.GONE);
				stopLayout.setVisibility(View.VISIBLE);
				stopImage.setImageResource(R.drawable.ic_face_scan);
				verifyText.setText(String.format(Locale.US, getString(R.string.face_verifying), claimedIdentity.getName()));
				break;
			case VERIFY_FACE_SELF_ONLY:
				startLayoutSelfOnly.setVisibility(View.GONE);
				stopLayout.setVisibility(View.VISIBLE);
				stopImage.setImageResource(R.drawable.ic_face_scan);
				verifyText.setText(String.format(Locale.US, getString(R.string.face_verifying), claimedIdentity.getName()));
				break;
			default:
				throw new RuntimeException("Unimplemented: " + mode);
		}
	}

	private void showIdentityPicker(boolean againstWeakMatches, boolean isFaceVerifyStart)
	{
		// Clears claimedIdentity so that a new one comes only from onIdentitySelected.
		forApproval = againstWeakMatches;
		forFaceVerifyStart = isFaceVerifyStart;
		claimedIdentity = null;

		DialogFragment newFragment = new IdentityPickerDialog();
		newFragment.show(getFragmentManager(), "face_identity_fragment");
	}

	private void showConfirmDialog(FrameResult result, Long orgNodeId, String task)
	{
		// Needs matchAggregator non-null, because its best frame is encoded as a scaled JPEG for
		// the activity record. The aggregator is reset only after the dialog has been built from
		// the result.
		PartnerActivity paf = ClockInRecordFactory.createMatchedActivity((AnIDMainActivity)getActivity(), result, ImageEncoder.encodeScaledJpeg(matchAggregator.getBestImage()));
		paf.setActivityOrgNodeId(orgNodeId);
		paf.setTask(task);
		DialogFragment newFragment = FaceConfirmDialog.newInstance(result, recognizerFragment.getRecognizer(), paf, false);
		newFragment.show(getFragmentManager(), "face_confirm_fragment");
		matchAggregator.reset();
	}

	private void showRejectDialog()
	{
		// Needs claimedIdentity set. NoMatchDialogFragment.newInstance copies the aggregator's
		// best data before the reset below clears it.
		PartnerActivity paf = ClockInRecordFactory.createPartnerActivity((AnIDMainActivity)getActivity(), claimedIdentity.getId(), null, matchAggregator);
		DialogFragment newFragment = NoMatchDialogFragment.newInstance(matchAggregator, claimedIdentity.getId(), paf);
		newFragment.show(getFragmentManager(), "face_reject_fragment");
		matchAggregator.reset();
	}

	private void startQrScan()
	{
		mode = ClockInMode.SCAN_QRCODE;
		updateModeViews();
		// The aggregator is only reset here, not created: in QR mode the camera reports decoded
		// text to onQrCodeDecoded instead of frames.
		if (matchAggregator != null)
			matchAggregator.reset();
		faceCameraFragment.setDetectionMode(FaceCameraFragment.DetectionMode.QRCODE);
		faceCameraFragment.setCameraRunning(true);
	}

	private void startFaceVerify(final PartnerRecord partner)
	{
		// Posted to the UI thread because it changes views and camera state. The aggregator is
		// created here on first use so that onFaceFound finds it in FACE mode.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mode = ClockInMode.VERIFY_FACE;
				claimedIdentity = partner;
				recognizerFragment.setPartnerId(partner.getId());
				if (matchAggregator != null)
					matchAggregator.reset();
				else
					matchAggregator = new MatchAggregator();
				faceCameraFragment.setDetectionMode(FaceCameraFragment.DetectionMode.FACE);
				faceCameraFragment.setCameraRunning(true);
				updateModeViews();
			}
		});
	}

	private void startFaceVerifySelfOnly()
	{
		// Checked before posting, so a missing self-only partner fails on the calling thread.
		if(claimedIdentity == null)
			throw new IllegalArgumentException("claimedIdentity is null");

		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mode = ClockInMode.VERIFY_FACE_SELF_ONLY;
				recognizerFragment.setPartnerId(claimedIdentity.getId());
				if (matchAggregator != null)
					matchAggregator.reset();
				else
					matchAggregator = new MatchAggregator();
				faceCameraFragment.setDetectionMode(FaceCameraFragment.DetectionMode.FACE);
				faceCameraFragment.setCameraRunning(true);
				updateModeViews();
			}
		});
	}

	private void resetToIdle()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Stops the camera before switching mode, so no further frames reach onFaceFound
				// once idle.
				if (faceCameraFragment.isRunning())
					faceCameraFragment.setCameraRunning(false);
				if(mode == ClockInMode.VERIFY_FACE_SELF_ONLY)
				{
					mode = ClockInMode.IDLE_SELF_ONLY;
				}
				else
				{
					mode = ClockInMode.IDLE;
				}
				updateModeViews();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.i_am_new, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void startEmployeeRegistration()
	{
		Intent i = new Intent(getActivity(), FaceCaptureActivity.class);
		i.putExtra("arg_title", getString(R.string.emp_reg_req_title));
		// Asks for exactly one face; case 1 of onActivityResult reads only the first one.
		i.putExtra("arg_faces_to_capture", 1);
		startActivityForResult(i, 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			case R.id.i_am_new:
			{
				handled = true;
				startEmployeeRegistration();
				break;
			}
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 1:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// Passes the first captured face, plus an unmatched activity built from its
					// thumbnail, to EmpRegRequestActivity. A face without a thumbnail is an error.
					List<FaceImage2> guids = (List<FaceImage2>)data.getSerializableExtra("result_faces_captured_list");
					byte[] thumb = guids.get(0).getPojo().getThumbnail();
					if (thumb == null)
						throw new IllegalStateException();

					PartnerActivity pa = ClockInRecordFactory.createUnmatchedActivity((AnIDMainActivity)getActivity(), thumb);

					Intent i = new Intent(getActivity(), EmpRegRequestActivity.class);
					i.putExtra("arg_face_to_persist", (Serializable)guids.get(0));
					i.putExtra("arg_partner_activity_to_persist", pa);
					startActivity(i);
				}
				break;
			}
			case 2:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// Long.MIN_VALUE marks a missing project id, which is treated as an error. The
					// stored match result then goes to the confirm dialog with the chosen project
					// and task.
					long orgNodeId = data.getLongExtra("ret_selected_orgnode_id", Long.MIN_VALUE);
					String task = data.getStringExtra("ret_selected_task");
					if (orgNodeId == Long.MIN_VALUE)
						throw new IllegalStateException();
					showConfirmDialog(aiResultForProjectSelect, orgNodeId, task);
				}
				// Cleared on cancel as well, so a stale result is never reused.
				aiResultForProjectSelect = null;
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
