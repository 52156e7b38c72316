/*
 * Asks a recognised person to confirm a clock-in or clock-out. newInstance packs the recognition
 * result, the recogniser, the PartnerActivity and a not-me flag into the fragment arguments.
 * onCreateView unpacks them, starts a WorkSessionRunner for the activity, and loads the
 * best-matched partner, its project and task, and its profile picture from the local database. It
 * then shows either check-in, or check-out with clocked hours, depending on the runner's state.
 * Both buttons call confirmCheckIn, which finishes the runner and notifies the host activity; the
 * host must implement ClockInListener.
 */
package com.fenritix.anid.app.face.clockin;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.opencv.algo.FaceRecognizer;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import app.recognition.FrameResult;
import app.database.tables.WorkSessionSource;
import worksession.WorkSessionRunner;

import java.io.ByteArrayInputStream;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class FaceConfirmDialog extends DialogFragment {

	/**
	 * aiResult, faceModel and clockTracker are filled in onCreateView, so confirmCheckIn and the
	 * click handlers depend on the view having been created.
	 */
	private FrameResult aiResult;
	private FaceRecognizer faceModel;
	private ClockInListener listener;
	private WorkSessionRunner clockTracker;

	/**
	 * Host callbacks: onNotMe hands back the result the user rejected, and onCheckedIn fires only
	 * after the runner has been finished.
	 */
	public interface ClockInListener {
		void onNotMe(FrameResult aiResult);

		void onCheckedIn();
	}

	public static FaceConfirmDialog newInstance(FrameResult aiResult, FaceRecognizer faceModel,
			PartnerActivity partnerActivity, boolean showNotMeBtn) {
		FaceConfirmDialog frag = new FaceConfirmDialog();
		Bundle args = new Bundle();
		args.putSerializable("aiResult", aiResult);
		args.putSerializable("lbph", faceModel);
		args.putSerializable("partnerActivity", partnerActivity);
		args.putBoolean("showNotMeBtn", showNotMeBtn);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * On API 23 and later the Context overload also runs and attaches the listener, so this check
	 * limits each attach to one call.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			attachListener(activity);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		attachListener(context);
	}

	private void attachListener(Context context) {
		// Fails at attach time if the host does not implement ClockInListener, rather than at the
		// first button press.
		if (!ClockInListener.class.isInstance(context))
			throw new RuntimeException("Caller context " + context.getClass().getName() + " has to implement "
					+ ClockInListener.class.getSimpleName());
		listener = (ClockInListener) context;
	}

	/**
	 * Both buttons land here with no direction passed in. saveIfNotSure gets the result and model
	 * first, and the best match's face uuid is set on the runner's PartnerActivity before finish.
	 */
	private void confirmCheckIn() {
		ClockInCaptureHelper.saveIfNotSure(aiResult, faceModel);
		clockTracker.getPartnerActivity().setFaceId(aiResult.getBestMatch().getUuid());
		clockTracker.finish();
		listener.onCheckedIn();
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read here, so each time the view is recreated, a new WorkSessionRunner is
		// built and started.
		aiResult = (FrameResult) getArguments().getSerializable("aiResult");
		faceModel = (FaceRecognizer) getArguments().getSerializable("lbph");
		boolean showNotMeBtn = getArguments().getBoolean("showNotMeBtn");
		PartnerActivity partnerActivity = (PartnerActivity) getArguments().getSerializable(
				"partnerActivity");
		assert partnerActivity != null;
		clockTracker = new WorkSessionRunner(partnerActivity, new WorkSessionSource());
		clockTracker.start();

		// Requires a non-null best match whose partner row exists locally, since its name and ids
		// are read right after.
		PartnerRecord employee = AppDatabase.getInstance().getPartnerTable()
				.findById(PartnerRecord.class, aiResult.getBestMatch().getId());

		View rootView = inflater.inflate(R.layout.face_ckin_confirm, container);
		((TextView) rootView.findViewById(R.id.employee_name)).setText(employee.getName());

		((TextView) rootView.findViewById(R.id.employee_ids)).setText(employee.concatIds());

		// For example, node "Warehouse" with task "Inventory" gives "Warehouse / Inventory". A
		// null or empty task gives just "Warehouse", and no node id leaves the label empty.
		String projectLabel = "";
		if (partnerActivity.getActivityOrgNodeId() != null) {
			OrgNodePojo projectNode = AppDatabase.getInstance().getOrgNodeTable()
					.findById(OrgNodePojo.class, partnerActivity.getActivityOrgNodeId());
			if (partnerActivity.getTask() != null && !partnerActivity.getTask().isEmpty()) {
				projectLabel = String.format(Locale.US, "%s / %s", projectNode.getName(),
						partnerActivity.getTask());
			}
			else {
				projectLabel = projectNode.getName();
			}
		}
		((TextView) rootView.findViewById(R.id.project_and_task)).setText(projectLabel);

		if (employee.getProfilePictureId() != null) {
			byte[] photoBlob = AppDatabase.getInstance().getFaceImageTable().getPicture(
					employee.getProfilePictureId());

			// A missing blob leaves whatever image the layout declares.
			if (photoBlob != null) {
				((ImageView) rootView.findViewById(R.id.employee_face))
						.setImageBitmap(BitmapFactory
								.decodeStream(new ByteArrayInputStream(photoBlob)));
			}
		}

		getDialog().setTitle(R.string.face_ckin_confirm_dlg_title);

		rootView.findViewById(R.id.checkin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmCheckIn();
			}
		});

		rootView.findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmCheckIn();
			}
		});

		// When the option is off, the button is hidden rather than left visible with no handler.
		if (showNotMeBtn) {
			rootView.findViewById(R.id.face_confirm_btn_not_me).setOnClickListener(new View
					.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onNotMe(aiResult);
					dismiss();
				}
			});
		}
		else {
			rootView.findViewById(R.id.face_confirm_btn_not_me).setVisibility(View.GONE);
		}

		// Not clocked in yet: offer check-in only; otherwise offer check-out and show hours
		if (clockTracker.isClockedOut()) {
			rootView.findViewById(R.id.checkout).setVisibility(View.GONE);
			rootView.findViewById(R.id.clocked_hours).setVisibility(View.GONE);
		}
		else {
			// Hours come from the runner's work record total, converted to double for the string
			// resource's format argument.
			rootView.findViewById(R.id.checkin).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.clocked_hours)).setText(
					getResources().getString(R.string.clocked_hours,
							clockTracker.getWorkRecord().getHours().getTotal().doubleValue()));
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// For a retained dialog, clearing the dismiss message stops the dialog being dismissed
		// when its view is destroyed on recreation.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
