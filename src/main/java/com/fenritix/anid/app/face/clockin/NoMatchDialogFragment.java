/*
 * Shows the face that failed to match together with a clock-in summary, and lets the user cancel
 * or submit a ClockInRequest for approval. newInstance copies the aggregator's best gray face,
 * best whole frame and serialized template into the arguments, so the caller can reset the
 * aggregator right afterwards. onCreateView requires every argument, builds the pending request
 * from them, draws the whole frame as a bitmap and formats a message from the claimed partner and
 * the activity type.
 */
package com.fenritix.anid.app.face.clockin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import java.util.Locale;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import app.matrix.MatHolder;
import app.imaging.ImageEncoder;
import app.recognition.MatchAggregator;

public class NoMatchDialogFragment extends DialogFragment
{
	public static NoMatchDialogFragment newInstance(MatchAggregator matchAggregator, Long partnerId, PartnerActivity pa)
	{
		NoMatchDialogFragment f = new NoMatchDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("bestFace", new MatHolder(matchAggregator.getBestGray()));
		args.putSerializable("bestWholeFrame", new MatHolder(matchAggregator.getBestImage()));
		args.putByteArray("bestHistogram", ImageEncoder.serializeTemplate(matchAggregator.getBestTemplate()));
		args.putLong("claimedIdentity", partnerId);
		args.putSerializable("partnerActivity", pa);
		f.setArguments(args);
		return f;
	}

	/**
	 * Built in onCreateView from the arguments and set to null once it has been submitted.
	 */
	ClockInRequest pendingApproval;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Remove top title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MatHolder bestFace = (MatHolder)getArguments().getSerializable("bestFace");
		MatHolder bestWholeFrame = (MatHolder)getArguments().getSerializable("bestWholeFrame");
		byte[] bestHistogram = getArguments().getByteArray("bestHistogram");
		// Long.MIN_VALUE is the default for a missing id. A missing id, like any other missing
		// argument, throws below.
		long claimedIdentity = getArguments().getLong("claimedIdentity", Long.MIN_VALUE);
		PartnerActivity paf = (PartnerActivity)getArguments().getSerializable("partnerActivity");

		if (bestFace == null)
			throw new IllegalArgumentException();
		if (bestWholeFrame == null)
			throw new IllegalArgumentException();
		if (bestHistogram == null)
			throw new IllegalArgumentException();
		if (claimedIdentity == Long.MIN_VALUE)
			throw new IllegalArgumentException();
		if (paf == null)
			throw new IllegalArgumentException();

		// The best face goes into the request twice, as a thumbnail and as a PNG, together with
		// the template bytes.
		pendingApproval = ClockInRequest.create(paf
			, ImageEncoder.encodeThumbnail(bestFace.get())
			, ImageEncoder.encodePng(bestFace.get())
			, bestHistogram);

		View root = inflater.inflate(R.layout.face_ckin_no_matches, container);

		Mat m = bestWholeFrame.get();
		if (m != null)
		{
			ImageView iv = (ImageView)root.findViewById(R.id.employee_face);
			// The bitmap is sized to the frame because Utils.matToBitmap needs a bitmap with the
			// Mat's exact width and height.
			Bitmap bitmap = Bitmap.createBitmap(m.width(), m.height(), Bitmap.Config.RGB_565);
			Utils.matToBitmap(m, bitmap);
			iv.setImageBitmap(bitmap);
		}

		root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		root.findViewById(R.id.btn_request_approval).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pendingApproval.submit();
				pendingApproval = null;

				// Should be on UI
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog ad = new AlertDialog.Builder(getActivity())
								.setMessage(R.string.face_ckin_approval_sent_msg)
								.create();
						ad.show();
					}
				});
				dismiss();
			}
		});


		// The claimed id must exist in the partner table. Only CHECKIN and CHECKOUT activities
		// produce a message.
		PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, claimedIdentity);
		String msg;
		switch(paf.getType())
		{
			case CHECKIN:
				msg = String.format(Locale.US, getString(R.string.x_checking_in_at_y), partner.getName(), paf.getDateTime());
				break;
			case CHECKOUT:
				// A checkout message reports the request's total hours, while a check-in message
				// reports the activity's date and time.
				msg = String.format(Locale.US, getString(R.string.x_checking_out_after_y_hours), partner.getName(), pendingApproval.getTotalHours());
				break;
			default:
				throw new RuntimeException("Unimplemented: " + paf.getType());
		}
		((TextView)root.findViewById(R.id.face_ckin_no_matches_message)).setText(msg);

		return root;
	}

	@Override
	public void onDestroyView()
	{
		// For a retained instance, clearing the dismiss message stops the dialog from being
		// dismissed when its view is destroyed during recreation.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
