/*
 * Shows a captured face to an administrator and registers a new partner from the entered name and
 * secondary id through the REST partner service. The face and a PartnerActivity arrive as
 * serializable intent extras. On a successful response, one database transaction saves the
 * returned partner, writes its id into the PartnerActivity and submits a ClockInRequest built from
 * the face's thumbnail, image and template. An immediate sync is then requested and a dialog shows
 * the new external id. Failed calls and unsuccessful responses show an error dialog instead.
 */
package com.fenritix.anid.app.face.clockin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.capture.FacesRowFragment;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.face.FaceImage2;

import java.util.Locale;

/**
 * Activity for showing captured person to Administrator and proposing employee
 * registration
 */
public class EmpRegRequestActivity extends Activity {

	private FaceImage2 faceRecord;
	private EditText nameField;
	private EditText secondaryIdField;
	private PartnerActivity partnerActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		faceRecord = (FaceImage2) getIntent().getSerializableExtra("arg_face_to_persist");
		partnerActivity = (PartnerActivity) getIntent().getSerializableExtra("arg_partner_activity_to_persist");

		// Only the face extra is checked here; the partner activity is first dereferenced later,
		// inside the response callback.
		if (faceRecord == null)
			throw new IllegalArgumentException();

		setContentView(R.layout.employee_registration_request);

		ActionBar actionBar = getActionBar();
		assert actionBar != null;
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.emp_reg_req_title));

		nameField = findViewById(R.id.name);
		secondaryIdField = findViewById(R.id.secondaryId);

		FacesRowFragment faceRowFragment = (FacesRowFragment) getFragmentManager().findFragmentById(
				R.id.faces_row_fragment);
		// The row is set to one face, and the captured bitmap goes into slot 0.
		faceRowFragment.setFacesToShow(1);
		faceRowFragment.setFaceBitmap(0, faceRecord.getBitmap());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
			case R.id.menu_save: {
				// An empty name sets the error on the field and returns without any network call,
				// so the screen stays open.
				if (nameField.getText().length() == 0) {
					nameField.setError(getString(R.string.mandatory));
					return true;
				}

				PartnerRecord pr = new PartnerRecord();
				pr.setName(nameField.getText().toString());
				pr.setSecondaryId(secondaryIdField.getText().toString());

				AnIDApplication.restClient.partnerService.registerPartner(pr).enqueue(new Callback<PartnerRecord>() {
					@Override
					public void onResponse(Call<PartnerRecord> t, Response<PartnerRecord> response) {
						if (response.isSuccessful()) {
							// The partner row and the clock-in event share one transaction. If
							// anything in the try block throws, endTransaction runs without
							// setTransactionSuccessful, and both writes roll back.
							AppDatabase.getInstance().getDatabase().beginTransaction();
							try {
								AppDatabase.getInstance().getPartnerTable().save(response.body());
								// The activity must not already carry a partner id; if it does,
								// the exception aborts the transaction before the new partner is
								// committed.
								if (partnerActivity.getPartnerId() != null)
									throw new IllegalStateException();
								partnerActivity.setPartnerId(response.body().getId());
								ClockInRequest.createInstance(partnerActivity,
										faceRecord.getPojo().getThumbnail(),
										faceRecord.getPojo().getImage(),
										faceRecord.getPojo().getTemplate()).submit();
								AppDatabase.getInstance().getDatabase().setTransactionSuccessful();
							}
							finally {
								AppDatabase.getInstance().getDatabase().endTransaction();
							}

							// Sync is requested only after endTransaction, so it runs after the
							// rows are committed.
							AnIDApplication.requestImmediateSync(getApplicationContext());

							new AlertDialog.Builder(EmpRegRequestActivity.this)
									.setMessage(
											String.format(Locale.US, getString(R.string.emp_reg_success_id_confirm),
													response.body().getExternalId()))
									.setOnCancelListener(
											new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
													finish();
												}
											})
									.create()
									.show();
						}
						else {
							new AlertDialog.Builder(EmpRegRequestActivity.this).setMessage(
									"ERR: " + response.message()).create().show();
						}
					}

					@Override
					public void onFailure(Call<PartnerRecord> t, Throwable error) {
						new AlertDialog.Builder(EmpRegRequestActivity.this).setMessage(
								"ERR: " + error.getMessage()).create().show();
					}
				});
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
