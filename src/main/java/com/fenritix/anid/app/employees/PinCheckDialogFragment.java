/*
 * Shows a dialog asking for a partner's PIN. When the typed text equals the stored PIN, it
 * publishes a PinVerifiedEvent on the event bus; otherwise it shows a wrong-PIN message. Callers
 * create it with newInstance, which stores the partner id in the arguments that onCreateDialog
 * reads to load the partner.
 */
package com.fenritix.anid.app.employees;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import java.util.Locale;

/**
 * Popup dialog for entering a partner's PIN for identity verification.
 * Publishes a PinVerifiedEvent when the entered PIN matches.
 */
public class PinCheckDialogFragment extends DialogFragment {

    private PartnerRecord partner;
    private EditText pinInput;

	public PinCheckDialogFragment() {
	}

    public static PinCheckDialogFragment newInstance(long partnerId) {
        PinCheckDialogFragment fragment = new PinCheckDialogFragment();
        Bundle args = new Bundle();
        // Keeping the id in the arguments lets it survive fragment recreation.
        args.putLong("partnerId", partnerId);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The partner is reloaded from the local table every time the dialog is built.
		partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, 
				getArguments().getLong("partnerId"));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.pin_check_dlg, null);
		pinInput = (EditText)view.findViewById(R.id.pinCheckPin);
		// The phone input type brings up a digit-oriented keypad.
		pinInput.setInputType(InputType.TYPE_CLASS_PHONE);
		pinInput.setText("");
		builder.setView(view).
			setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// This is an exact string comparison: "1234" matches only a stored "1234", and
					// leading zeros and spaces count.
					if (pinInput.getText().toString().equals(partner.getPin())) {
						EventBusFacade.publish(new PinVerifiedEvent(partner.getId()));
					}
					else {
						new AlertDialog.Builder(getActivity()).setMessage(R.string.wrong_pin).create().show();
					}
				}
			}).
			setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				    PinCheckDialogFragment.this.getDialog().cancel();
				}
			});
		// The title includes the partner's name.
		builder.setTitle(String.format(Locale.US, getString(R.string.pin_for_s), partner.getName()));
		return builder.create();
	}
}
