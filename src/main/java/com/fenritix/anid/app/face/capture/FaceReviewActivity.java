/*
 * Lets the user review the faces from a capture session and save them for one partner. It requires
 * a partner id and a non-empty face list in the intent. It shows each face's bitmap in the
 * FacesRowFragment and, on save, assigns the partner id to every face, sets the partner's default
 * profile picture, requests an immediate sync and closes.
 */
package com.fenritix.anid.app.face.capture;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;

import java.util.List;

import app.face.FaceImage2;

public class FaceReviewActivity extends Activity {

	private static final String TAG = FaceReviewActivity.class.getSimpleName();

	public static final String ARG_PARTNER_ID = "partner_id_to_save";
	public static final String ARG_FACES_CAPTURED_LIST = "faces_captured_list";

	private long partnerId;
	private List<FaceImage2> capturedFaces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Long.MIN_VALUE marks a missing partner id, so a missing extra triggers the exception
		// below.
		partnerId = getIntent().getLongExtra(ARG_PARTNER_ID, Long.MIN_VALUE);
		capturedFaces = (List<FaceImage2>)getIntent().getSerializableExtra(ARG_FACES_CAPTURED_LIST);
		if (partnerId == Long.MIN_VALUE) {
			throw new IllegalArgumentException("parnterId is not provided");
		} else if (capturedFaces.size() == 0) {
			throw new IllegalArgumentException("no faces provided");
		}

		setContentView(R.layout.face_review);
		ActionBar actionbar = getActionBar();
		assert actionbar != null;
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.review_face);

		FacesRowFragment facesRowFragment = (FacesRowFragment)getFragmentManager().findFragmentById(R.id.faces_row_fragment);
		// FacesRowFragment accepts 1 to 8 faces, so a list longer than 8 throws here.
		facesRowFragment.setFacesToShow(capturedFaces.size());
		for (int i = 0; i < capturedFaces.size(); i++) {
			FaceImage2 facePojo = capturedFaces.get(i);
			// Slot i shows face i, so the order of the row matches the order of the captured list.
			facesRowFragment.setFaceBitmap(i, facePojo.getBitmap());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				val = true;
				break;

			case R.id.menu_save:
				// The partner assignment and setDefaultProfilePicture share one transaction. endTransaction
				// sits in finally, so the transaction is closed even when a step throws.
				AppDatabase.getInstance().getDatabase().beginTransaction();
				try {
					for (FaceImage2 faceImage2 : capturedFaces) {
						faceImage2.setPartnerId(partnerId);
					}
					AppDatabase.getInstance().getPartnerTable().setDefaultProfilePicture(partnerId);
					AppDatabase.getInstance().getDatabase().setTransactionSuccessful();
				} finally {
					AppDatabase.getInstance().getDatabase().endTransaction();
				}
				// The sync request comes after endTransaction, once the partner assignment and the
				// default picture have been committed or rolled back.
				AnIDApplication.requestImmediateSync(getApplicationContext());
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
