/*
 * Shows one employee, chosen by the "partner_id" fragment argument, and lists their fingerprint
 * and face attachments together in one AttachmentAdapter. Fingerprints are read straight from the
 * finger table, and a background job is queued for any that lack an image. Faces arrive through a
 * CursorLoader, which replaces every face item on each delivery. Event-bus handlers keep the list
 * and header in step with fingerprint, face and partner changes. Selecting attachments opens an
 * action mode that archives them or makes a face the profile picture, and menu items launch
 * enrolment, editing and face capture, whose results return through onActivityResult.
 */
package com.fenritix.anid.app.employees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.fingerprint2.FingerTemplate;
import app.model.FaceImageRecord;
import app.model.FaceImageUid;
import app.model.FingerPrintRecord;
import app.model.FingerPrintUid;
import app.model.PartnerRecord2;
import app.network.NetworkUtils;
import com.squareup.otto.Subscribe;
import db.FingerPosition;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.BaseFragment;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.common.SelectionAdapter;
import com.fenritix.anid.app.common.help.HelpActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.DBContentProvider;
import com.fenritix.anid.app.face.capture.FaceCaptureActivity;
import com.fenritix.anid.app.face.capture.FaceReviewActivity;
import com.fenritix.anid.app.fingers.app.enroll.FingerEnrollActivity;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.app.fingers.service.jobs.QueryBRImagesJob;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class EmployeeDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SelectionAdapter.CountListener {

	/**
	 * Re-read from the database before each edit, so updates write the current record and not a
	 * stale copy.
	 */
	private PartnerRecord partner;
	/**
	 * Holds the records as listed, including those marked removed; populateViews uses its size for
	 * the fingerprint verification row.
	 */
	private List<FingerPrintPojo> fingerPrints;
	private OrgNodePojo orgNode = null;
	/**
	 * Replaced on every populateViews, which drops all earlier items and selection.
	 */
	private AttachmentAdapter attachmentAdapter;
	/**
	 * Set by each face cursor delivery and read by updateFaceSection.
	 */
	private int faceCount;
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		bindFaceCursor(loader, data);
	}
	
	/**
	 * Builds the login line; for example, user "u1" with role R and suspension reason "x" gives
	 * "u1 R SUSPENDED: x", and a null user gives "(no login access)".
	 */
	public static String describeUser(UserPojo user) {
		String username = "(no login access)";
		if( user != null ) {
			username = user.getUserName() + " " + user.getRole().name();
			if( user.isSuspended() )
				username += " SUSPENDED: " + user.getSuspenseReason();
		}
		return username;	
	}
	
	/**
	 * Overwrites every displayed field of the item, so it serves both for new items and for
	 * refreshing an existing item in place in onBrUpdated; minutiae count and quality are cast to
	 * int before being joined into the label.
	 */
	private static void bindFingerPrint(FingerPrintPojo r, AttachmentItem i) {
		i.setUuid(r.getUuid());
		i.setKind(AttachmentItem.ItemKind.FINGER);
		if( r.getImage() != null )
			i.setImage(r.getImage());
		else
			i.setImage((byte[])null);
		i.setIconRes(R.drawable.fingerprint_2);
		i.setFingerPosition(FingerPosition.fromValue(r.getFingerPos()));
		i.setFingerTemplate(new FingerTemplate(r.getSafisIsoTemplate(), FingerTemplate.TemplateFormat.SOURCEAFIS_ISO));
		i.setLabel1("Finger");
		i.setLabel2("m: " + (int) r.getSafisMinutiaeCnt() + " q: " + (int) r.getQuality() + " s: " + r.getScanner()); 
	}
	
	/** Finds an Item for an uuid, ItemKind
	 * 
	 * @param ik ItemKind
	 * @param uuid UUID
	 * @return the matching item, or null if there is none
	 */
	private synchronized AttachmentItem findItem(AttachmentItem.ItemKind ik, UUID uuid) {
		// Linear scan over the adapter; an item matches only when both uuid and kind agree, and
		// item uuids must be non-null for the equals call.
		for( int i = 0; i < attachmentAdapter.getCount(); i++ ) {
			AttachmentItem pi = attachmentAdapter.getItem(i);
			if( pi.getUuid().equals(uuid) && pi.getKind() == ik )
				return pi;
		}
		return null;
	}
	
	/**
	 * Runs at creation, after finger enrolment returns and on partner updates, rebuilding the
	 * whole screen; partner must be loaded before the loader query uses its id, and the new
	 * adapter must exist before fingerprints are added to it.
	 */
	private void populateViews() {
		partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, 
				getArguments().getLong("partner_id"));
		loadProfilePicture();
		Long orgNodeId = AppDatabase.getInstance().getOrgNodeLinkTable().findCurrentOrgNodeId(partner.getId());
		if( orgNodeId != null ) {
			orgNode = AppDatabase.getInstance().getOrgNodeTable().findById(OrgNodePojo.class, orgNodeId);
		}
		UserPojo user = partner.getUserId() != null ? 
				AppDatabase.getInstance().getUserTable().findById(UserPojo.class, partner.getUserId().longValue()) : null;
		String username = describeUser(user);
		String ids = partner.concatIds();
	
		((TextView)getActivity().findViewById(R.id.employee_name)).setText(partner.getName());
		((TextView)getActivity().findViewById(R.id.employee_ids)).setText(ids);
		((TextView)getActivity().findViewById(R.id.employee_team)).setText(
				orgNode != null ? orgNode.getName() : "");
		((TextView)getActivity().findViewById(R.id.employee_username)).setText(username);
	
		attachmentAdapter = new AttachmentAdapter(getActivity());
		attachmentAdapter.getListeners().add(this);
		((ListView)getActivity().findViewById(R.id.employee_attachment_list)).setAdapter(attachmentAdapter);
		
		loadFingerPrints();
		sortItems();
		
		// On repopulation loader 0 already exists, so initLoader reuses it and redelivers any
		// loaded cursor, which refills the faces into the fresh adapter.
		getLoaderManager().initLoader(0, null, this);
		// Uses the faceCount from the last face delivery; it is 0 before the first one arrives.
		updateFaceSection();
		
		// Here clock-in counts fingerprints, PIN or no-verify; faces are shown separately through
		// updateFaceSection.
		boolean canClockIn = false;
		if( fingerPrints.size() == 0 ) {
			getActivity().findViewById(R.id.employee_verification_finger).setVisibility(View.GONE);
		} else {
			getActivity().findViewById(R.id.employee_verification_finger).setVisibility(View.VISIBLE);
			canClockIn = true;
		}
		if( partner.getPin() == null || partner.getPin().isEmpty() ) {
			getActivity().findViewById(R.id.employee_verification_pin).setVisibility(View.GONE);
		} else {
			canClockIn = true;
			getActivity().findViewById(R.id.employee_verification_pin).setVisibility(View.VISIBLE);
		}
		if( partner.isAllowNoVerify() ) {
			canClockIn = true;
			getActivity().findViewById(R.id.employee_verification_without).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.employee_verification_without).setVisibility(View.GONE);
		}
		if( partner.isAskProject() ) {
			getActivity().findViewById(R.id.employee_ask_project).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.employee_ask_project).setVisibility(View.GONE);
		}
		if( canClockIn ) {
			getActivity().findViewById(R.id.employee_verification_cantclockin).setVisibility(View.GONE);
		} else {
			getActivity().findViewById(R.id.employee_verification_cantclockin).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removed records are skipped, and the uuids of records without an image are gathered so one
	 * QueryBRImagesJob on the application executor fetches them all.
	 */
	private void loadFingerPrints() {
		// Load stored fingerprints
		fingerPrints = AppDatabase.getInstance().getFingerTable().listByPartner(partner.getId(), false);		
		List<UUID> fingerImagesNeeded = new ArrayList<UUID>();
		for( FingerPrintPojo r : fingerPrints ) {
			if( r.isRemoved() )
				continue;
			AttachmentItem pi = new AttachmentItem();
			bindFingerPrint(r, pi);
			attachmentAdapter.add(pi);
			if( r.getImage() == null ) {
				fingerImagesNeeded.add(r.getUuid());
			}
		}
		if( fingerImagesNeeded.size() > 0 ) {
			AnIDApplication.executor.execute(
					new QueryBRImagesJob(new Comms(getActivity()), fingerImagesNeeded));
		}
	}
	
	/**
	 * Either no profile id or no stored bytes for it shows the default ic_face drawable.
	 */
	private void loadProfilePicture() {
		byte []imageBytes = partner.getProfilePictureId() != null ?
				AppDatabase.getInstance().getFaceImageTable().getPicture(partner.getProfilePictureId()) : null;
		if( imageBytes != null ) {
			InputStream inStream = new ByteArrayInputStream(imageBytes);
			Bitmap bitmap = BitmapFactory.decodeStream(inStream);
			((ImageView)getActivity().findViewById(R.id.employee_face)).setImageBitmap(bitmap);
		} else {
			((ImageView)getActivity().findViewById(R.id.employee_face)).setImageResource(R.drawable.ic_face);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are populated before subscribing, because the event handlers need partner and
		// attachmentAdapter to exist.
		populateViews();
		EventBusFacade.subscribe(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is finger enrolment and reloads on result code 1; request code 2 is face
		// capture, whose captured faces are handed with the partner id to FaceReviewActivity for
		// saving.
		if( requestCode == 1 && resultCode == 1 ) {
			populateViews();
		} else if( requestCode == 2 && resultCode == Activity.RESULT_OK ) {
			Intent intent = new Intent(getActivity(), FaceReviewActivity.class);
			intent.putExtra("partner_id_to_save", partner.getId());
			intent.putExtra("faces_captured_list", 
				data.getSerializableExtra("result_faces_captured_list"));
			startActivity(intent);
		}
	}
	
	@Subscribe
	public synchronized void onBrRemoved(FingerPrintUid uid) {
		// A uuid that is not in this list, such as another partner's fingerprint, finds nothing
		// and is ignored.
		AttachmentItem ai = findItem(AttachmentItem.ItemKind.FINGER, uid.getUuid());
		if( ai != null ) {
			attachmentAdapter.remove(ai);
		}
	}

	@Subscribe
	public synchronized void onBrUpdated(FingerPrintRecord uid) {
		// Re-reads the record instead of using the event, then acts only on this partner's
		// fingerprints: a shown one is removed or rebound in place, and an unknown one that is not
		// removed is added and the list re-sorted.
		FingerPrintPojo fp = AppDatabase.getInstance().getFingerTable().findByUuid(
				FingerPrintPojo.class, uid.getUuid());
		// The partner id is unboxed, so the ids are compared as values.
		if( fp != null && fp.getPartnerId() == partner.getId().longValue() ) {
			AttachmentItem ai = findItem(AttachmentItem.ItemKind.FINGER, uid.getUuid());
			if( ai != null ) {
				if( fp.isRemoved() ) {
					attachmentAdapter.remove(ai);
				} else {
					bindFingerPrint(fp, ai);
					attachmentAdapter.notifyDataSetChanged();
				}
			} else if(!fp.isRemoved()) {
				AttachmentItem attachmentItem = new AttachmentItem();
				bindFingerPrint(fp, attachmentItem);
				attachmentAdapter.add(attachmentItem);
				sortItems();
			}
		}
	}

	@Subscribe
	public synchronized void onFaceRemoved(FaceImageUid uid) {
		// Any face change rebuilds all face items through the loader and reloads the profile
		// picture, since the changed face may be the profile one; events are not filtered by
		// partner.
		getLoaderManager().restartLoader(0, null, this);
		loadProfilePicture();
	}

	@Subscribe
	public synchronized void onFaceUpdated(FaceImageRecord picture) {
		getLoaderManager().restartLoader(0, null, this);
		loadProfilePicture();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Column indices follow the projection in onCreateLoader: 0 uuid, 1 thumbnail, 2 captureDate;
	 * an empty cursor leaves isAfterLast true, so the loop is skipped, faceCount stays 0 and the
	 * face row is hidden.
	 */
	public void bindFaceCursor(Loader<Cursor> loader, Cursor data) {
	
		int id = loader.getId();
		data.moveToFirst();
		switch( id ) {
		case 0:
		{
			Date captureDate;	
			// Every delivery holds the full set of faces, so old face items are cleared first to
			// avoid duplicates while fingerprint items stay.
			removeItemsOfType(AttachmentItem.ItemKind.FACE);
			faceCount = 0;
			while( !data.isAfterLast() ) {
				String sdate = data.getString(2);
				if( sdate != null )
					captureDate = CursorValues.parseDateTime(sdate);
				else
					captureDate = null;

				UUID uuid = CursorValues.getUuid(data, 0);
				AttachmentItem pi = new AttachmentItem(uuid,
						data.getBlob(1), " Face", 
						" " + (sdate == null ? "null" : DateFormat.getInstance().format(captureDate)),
						captureDate);
				attachmentAdapter.add(pi);
				faceCount++;
				data.moveToNext();
			}
			sortItems();
			updateFaceSection();
			break;
		}
		default:
			// Only loader id 0 is ever started, in populateViews and the face event handlers.
			throw new RuntimeException("Unimplemented loader: " + id);	
		}
		
	}
	
	/**
	 * Non-null only while the selection action bar is showing; onDestroyActionMode resets it.
	 */
	private ActionMode actionMode;			
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.employee_details_br_selected_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The menu inflated at creation never needs changing, so false reports no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch( item.getItemId() ) {
			case R.id.employee_details_br_delete:
				// Without enrol permission nothing happens and the action mode stays open.
				if( UserSession.canEnroll(getActivity()) ) {
					final Set<AttachmentItem> toDelete = attachmentAdapter.getSelectedItems();
					new AlertDialog.Builder(getActivity())
						.setTitle("Delete " + toDelete.size() + " attachments?")
						.setMessage("The selected resources will be marked as 'Archived' and disappear from devices.")
						.setNegativeButton("Cancel", null)
						.setPositiveButton("Delete now", new DialogInterface.OnClickListener() {
					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean updatedProfile = false;
								partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class,
										partner.getId());
								// Iterates a copy so changes to the selection set during the
								// database updates cannot disturb the loop; items are only flagged
								// removed, not deleted.
								for( AttachmentItem ai : new ArrayList<AttachmentItem>(toDelete) ) {
									switch( ai.getKind() ) {
									case FACE:
									{
										FaceImagePojo fi = AppDatabase.getInstance().getFaceImageTable()
												.findByUuid(FaceImagePojo.class, ai.getUuid());
										fi.setRemoved(true);
										AppDatabase.getInstance().getFaceImageTable().update(fi);
										// Deleting the current profile face clears the partner's
										// picture id; setDefaultProfilePicture then runs once
										// after the loop rather than per item.
										if( fi.getUuid().equals(partner.getProfilePictureId()) ) {
											partner.setProfilePictureId(null);
											AppDatabase.getInstance().getPartnerTable().update(partner);
											updatedProfile = true;
										}
										break;
									}
									case FINGER:
									{
										FingerPrintPojo fi = AppDatabase.getInstance().getFingerTable()
												.findByUuid(FingerPrintPojo.class, ai.getUuid());
										fi.setRemoved(true);
										AppDatabase.getInstance().getFingerTable().update(fi);
										break;
									}
									default:
										throw new RuntimeException("Unimplemented: " + ai.getKind());
									}
								}
								if( updatedProfile )
									AppDatabase.getInstance().getPartnerTable().setDefaultProfilePicture(partner.getId());
								// Finishing the mode runs onDestroyActionMode, which clears the
								// selection.
								if( actionMode != null )
									actionMode.finish();
							}
						})
						.create().show();
				}
				break;
			case R.id.employee_details_face_make_profile:
				// The mode is closed whether or not makeFaceProfile accepted the selection.
				makeFaceProfile();
				if( actionMode != null )
					actionMode.finish();
				break;
			default:
				return false;
			}
		
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			attachmentAdapter.clearSelection();
			attachmentAdapter.notifyDataSetChanged();
			actionMode = null;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, 
			final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.employee_details_fragment, null);
		// Without this call onCreateOptionsMenu would not be invoked for this fragment.
		setHasOptionsMenu(true);
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.employee_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the subscribe in onActivityCreated so the bus stops calling a destroyed
		// fragment.
		EventBusFacade.unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch( id ) {
		case 0:
		{
			// Selects this partner's faces not flagged removed, ordered by capture date; the
			// projection order fixes the column indices bindFaceCursor reads.
			return new CursorLoader(getActivity(), DBContentProvider.facesUri, 
					new String[] {
					"uuid",
					"thumbnail", 
					"captureDate"},
					"partnerId=? AND removed=0", 
					new String[] {
					"" + partner.getId()
					}, "captureDate");
		}
		default:
			throw new RuntimeException("Unimplemented loader: " + id); 
		}
	}

	/**
	 * Accepts exactly one selected item that is a face; two faces, or one fingerprint, show the
	 * hint dialog instead.
	 */
	private void makeFaceProfile() {
		Set<AttachmentItem> selected = attachmentAdapter.getSelectedItems();
		if( selected.size() == 1 && selected.iterator().next().getKind() == 
				AttachmentItem.ItemKind.FACE ) {
			partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, partner.getId());
			partner.setProfilePictureId(selected.iterator().next().getUuid());
			AppDatabase.getInstance().getPartnerTable().update(partner);
		} else {
			new AlertDialog.Builder(getActivity())
				.setMessage(R.string.face_make_profile_hint)
				.create().show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
		case R.id.menu_employee_new_finger:
			if( UserSession.canEnroll(getActivity()) ) {
				Intent intent = new Intent(getActivity(), FingerEnrollActivity.class);
				intent.putExtra("partner_id", partner.getId());
				// Request code 1 matches the enrolment branch in onActivityResult.
				startActivityForResult(intent, 1);
			}
			return true;
		case R.id.menu_employee_edit:
			// Editing needs both a network connection and permission; it is started without a
			// result, so changes come back through onPartnerUpdated.
			if ( NetworkUtils.checkConnected(getActivity()) && UserSession
					.canEditEmployee(getActivity()) ) {
				Intent intent2 = new Intent(getActivity(), EmployeeEditActivity.class);
				intent2.putExtra("partner_id", partner.getId());
				startActivity(intent2);
			}
			return true;
		case R.id.menu_employee_new_face:
		{		
			if( UserSession.canEditEmployee(getActivity()) ) {
				Intent intent = new Intent(getActivity(), FaceCaptureActivity.class);
				// Asks for a single face; request code 2 routes the result to FaceReviewActivity.
				intent.putExtra("arg_faces_to_capture", 1);
				intent.putExtra("arg_title", getString(R.string.face_capture_title));
				startActivityForResult(intent, 2);
			}
			return true;
		}
		case R.id.menu_employee_scan_document:
		{
			new AlertDialog.Builder(getActivity())
			.setMessage("Document scanning and submission is not implemented yet. " +
					"Next releases might have it soon.")
			.create().show();
			return true;
		}
		case R.id.menu_help:
			startActivity(HelpActivity.createIntent(getActivity()));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}
	
	@Subscribe
	public synchronized void onPartnerUpdated(PartnerRecord2 partnerRec) {
		// Only an update to the shown partner triggers the full rebuild in populateViews.
		if(partnerRec.getId() == partner.getId().longValue())
			populateViews();
	}

	@Override
	public void onCountChanged(int count) {
		// The first selection starts the action mode and a count of zero finishes it; while it is
		// open the title shows the count, for example "3" with three items selected.
		if( count > 0 ) {
			if( actionMode == null )
				actionMode = getActivity().startActionMode(actionModeCallback);
		} else if( actionMode != null )
			actionMode.finish();
		if( actionMode != null )
			actionMode.setTitle(Integer.toString(count));
	}
	
	private void updateFaceSection() {
		getActivity().findViewById(R.id.employee_verification_face)
			.setVisibility(faceCount > 0 ? View.VISIBLE : View.GONE);
	}
	
	private synchronized void removeItemsOfType(AttachmentItem.ItemKind kind) {
		int i = 0;
		// The index advances only when nothing was removed, because removal shifts the next item
		// into slot i.
		while( i < attachmentAdapter.getCount() ) {
			AttachmentItem pi = attachmentAdapter.getItem(i);
			if( pi.getKind() == kind )
				attachmentAdapter.remove(pi);
			else
				i++;
		}
	}
	
	// Fingerprints first, ordered by finger position; then faces by capture date
	private void sortItems() {
		attachmentAdapter.sort(new Comparator<AttachmentItem>() {

			@Override
			public int compare(AttachmentItem lhs, AttachmentItem rhs) {
				// The initial -1 is overwritten in every branch.
				int cmp = -1;
				if( lhs.getKind() == AttachmentItem.ItemKind.FINGER && rhs.getKind() == AttachmentItem.ItemKind.FACE )
					cmp = -1;
				else if( lhs.getKind() == AttachmentItem.ItemKind.FACE && rhs.getKind() == AttachmentItem.ItemKind.FINGER )
					cmp = 1;
				else if( lhs.getKind() == AttachmentItem.ItemKind.FINGER ) {
					// Finger positions compare by their code, so a lower code sorts first.
					cmp = lhs.getFingerPosition().getCode() - rhs.getFingerPosition().getCode();
				} else if( lhs.getDate() == null || rhs.getDate() == null ) {
					// Faces without a date sort before dated ones; for example, faces with no
					// date, a later date and an earlier date end up as no date, earlier, later.
					cmp = lhs.getDate() == null ? (rhs.getDate() == null ? 0 : -1) : 1;
				} else {
					cmp = lhs.getDate().compareTo(rhs.getDate());
				}
				return cmp;
			}
		});
	}
	
}
