/*
 * Drives the fingerprint clock-in and identify screen: a button picks an operation, and
 * setOperation stores it in currentOperation and switches the shared FingerScannerManager on or
 * off. Captures arrive as event-bus events while the fragment is started: scannerDone tags each
 * capture with currentOperation and hands it to the match thread, and scannerProcessorDone applies
 * the match to the UI. A clock-in records a work session, updates the daily headcount registry and
 * adds a row to the results list. Clock-in can first route through project and task picker
 * activities using request codes 1 and 3, with pendingOperation holding the operation between
 * them.
 */
package com.fenritix.anid.app.fingers.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.BaseFragment;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBViewActivity;
import com.fenritix.anid.app.database.DBViewActivity.ViewMode;
import com.fenritix.anid.app.employees.EmployeeDetailsActivity;
import com.fenritix.anid.app.fingers.app.FingerScannerManager.ScannerRowView;
import com.fenritix.anid.app.fingers.app.scan.CaptureCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.app.fingers.app.scan.MatchCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.app.fingers.app.scan.ScannerStoppedEvent;
import com.fenritix.anid.app.fingers.app.scan.StatusChangedEvent;
import com.fenritix.anid.app.fingers.app.tasks.TaskSelectionActivity;
import com.fenritix.anid.app.fingers.widget.FingerView;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.BiometricRecordPojo;
import com.fenritix.anid.web.service.pojo.DailyHeadCountCalculator;
import com.fenritix.anid.web.service.pojo.LocationProxy;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo.EventType;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo.OrgNodeType;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import app.database.tables.WorkSessionSource;
import app.fingerprint2.FingerMatcher.MatchCandidate;
import app.fingerprint2.FingerTemplate;
import app.fingerprint.ScannerFinder;
import worksession.WorkSessionRunner;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class FingerScanFragment extends BaseFragment {

	/**
	 * Builds a SCANNER_ERROR event from the scan's timings, counts, scanner name and error
	 * message, and stores it in the logged event table. It returns the event so the caller can
	 * also show it as a result row; it is static and touches no fragment state.
	 */
	public static LoggedEventPojo logScannerError(ScanResult scanResult) {

		LoggedEventPojo pojo = new LoggedEventPojo(UUID.randomUUID(), EventType.SCANNER_ERROR, new Date(), null, //
				scanResult.getMatchCompares(), scanResult.getPopulation(), AnIDApplication.getVersionCode()) //
				.setScanner(scanResult.getScannerName()) //
				.setScanningTime(scanResult.getScanningTime()) //
				.setExtractTime(scanResult.getExtractTime()) //
				.setIdentifyTime(scanResult.getIdentifyTime()) //
				.setMessage(scanResult.getErrorMessage());

		AppDatabase.getInstance().getLoggedEventTable().insert(pojo);

		return pojo;
	}

	/**
	 * Each constant's label is appended after the stop button's text while that operation runs;
	 * NOOP means no scan is in progress and the scanner manager is off.
	 */
	public enum Operation {

		NOOP("-"), //
		CLOCKIN("Clock In / Out"), //
		ENROLL("Enrollment"), //
		IDENTIFY("Identification"), //
		VERIFY("Verification"); //

		private String label;

		Operation(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	private FingerView fingerView;
	private ImageView resultIndicator;
	private ListView resultsList;
	private ResultAdapter resultsAdapter;
	private TextView scoreText;
	private TextView qualityText;
	private TextView operationText;
	private Button stopButton;
	private Button activeOrgButton;
	private Button clockInButton;
	private Button identifyButton;
	private View debugLayout;
	private ListView teamStatsList;
	private HeadcountAdapter teamStatsAdapter;
	/**
	 * Holds CLOCKIN while the task picker (request code 3) is open, so the operation can start
	 * once a task comes back.
	 */
	private Operation pendingOperation = null;
	private boolean teamStatsMaximized = false;
	/**
	 * Stamped onto every capture in scannerDone and read again when the match returns, so a change
	 * here decides how an in-flight result is handled.
	 */
	private Operation currentOperation = Operation.NOOP;
	private OrgNodePojo activeOrg;
	private String activeTask;
	/**
	 * Drawable id of the current result icon, or -1 for none; saved as a long across rotation.
	 */
	private int resultIcon;
	/**
	 * Created lazily on the first beep and released in onDestroy.
	 */
	private ToneGenerator toneGenerator;

	/**
	 * Opens the database browser for one team, passing the view mode and team id as extras.
	 */
	private void openDbView(ViewMode viewMode, Long teamId) {
		Intent intent;
		intent = new Intent(getActivity(), DBViewActivity.class);
		intent.putExtra("SELECT_FROM_DB", viewMode);
		intent.putExtra("SELECT_TEAM_ID", teamId);
		startActivity(intent);
	}

	// hide the org node/concept ui goo
	private void resetActiveOrg() {
		// Clears both the org and the task, so the button text reads "No team assigned" before it
		// is hidden.
		setActiveOrg((OrgNodePojo) null, null);
		activeOrgButton.setVisibility(View.GONE);
	}

	/**
	 * Shows a message and returns false when the finger table has zero rows, since there would be
	 * nothing to match against.
	 */
	private boolean hasRecordsInDb() {
		if (AppDatabase.getInstance().getFingerTable().count() == 0) {

			getDrawerActivity().showMessage(getString(R.string.msg_no_recs_in_db));
			return false;
		}
		return true;
	}

	/** no scan precondition is currently checked. */
	private boolean isReadyToScan() {

		return true;
	}

	/**
	 * Passing -1 clears the indicator image without beeping.
	 */
	public void onClockInClicked(View view) {

		// clear the last result icon
		setResultIcon(-1, false);
		startOperation(Operation.CLOCKIN, true);
	}

	// start the selected operation, first asking for an (optional) location (org
	// node) to associate the event with if the partner requires it
	private void startOperation(final Operation operation, boolean askActivity) {

		// Each guard returns silently after any message it showed itself; the scanner is not
		// enabled unless every check passes.
		if (!isAuthenticated()) {

			return;
		} else if (!hasRecordsInDb()) {

			return;
		} else if (!isReadyToScan()) {

			return;
		}

		if (!UserSession.canClockIn(getActivity())) {

			return;
		}

		PartnerRecord partner = UserSession.getCurrentPartner(getActivity());
		if (partner == null) {

			return;
		}

		// keep going - start the preset operation
		if (!partner.isAskProject()) {
			// Without project selection the session's current org node becomes the active org and
			// scanning starts at once.
			showActiveOrg(UserSession.getCurrentOrgNode(getActivity()), operation, null);
			setOperation(operation);
		} else {
			// Project selection only exists for CLOCKIN: the picker's result comes back in
			// onActivityResult under request code 1, and any other operation throws.
			Intent intent = new Intent(getActivity(), DBViewActivity.class);
			intent.putExtra("SELECT_FROM_DB", ViewMode.ORGNODES);
			intent.putExtra("SELECT_ORGNODE_TYPE", OrgNodeType.PROJECT.ordinal());
			intent.putExtra("SELECT_MESSAGE", "Select which project/org to check into");
			if (operation == Operation.CLOCKIN) {
				startActivityForResult(intent, 1);
			} else {
				throw new RuntimeException("Unimplemented Operation: " + operation);
			}
		}
	}

	/**
	 * With no candidates it only shows the reject icon with a beep. Otherwise the first candidate
	 * is taken as the person identified and turned into a PartnerActivity tied to the active org,
	 * the active task and the current location. That activity feeds the work session runner, the
	 * main activity, the headcount registry and the results list.
	 */
	private void recordClockIn(Operation mode, ScanResult scanResult) {

		if (scanResult.getCandidates().size() == 0) {
			setResultIcon(R.drawable.icon_reject, true);
		} else {
			BiometricRecordPojo identifiedPojo = scanResult.getCandidates().get(0).getPojo();
			PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, identifiedPojo.getPartnerId());

			Date clockinTimestamp = new Date();

			// Clock-ins made with no active org are recorded with a null org id.
			Long orgNodeId = activeOrg == null ? null : activeOrg.getId();

			LocationProxy locationProxy = getMainActivity().getLocationProxy();

			PartnerActivity activity = new PartnerActivity(partner.getId(), UserSession.getCurrentPartnerId(getActivity()), orgNodeId, activeTask, //
					identifiedPojo.getUuid(), null, clockinTimestamp, //
					TimeZone.getDefault().getID(), //
					scanResult.getCandidates().get(0).getScore(), 0f, 0f, locationProxy, //
					scanResult.getScannerName(), scanResult.getScanningTime(), scanResult.getExtractTime(), scanResult.getIdentifyTime(), scanResult.getMatchCompares(), scanResult.getPopulation(), AnIDApplication.getVersionCode());

			// The second and third best scores are kept only when there were that many candidates;
			// for example, two candidates set score2 and leave score3 unset.
			if (scanResult.getCandidates().size() > 1) {
				activity.setScore2(scanResult.getCandidates().get(1).getScore());
			}
			if (scanResult.getCandidates().size() > 2) {
				activity.setScore3(scanResult.getCandidates().get(2).getScore());
			}

			// queue up work session
			WorkSessionRunner runner = new WorkSessionRunner(activity, new WorkSessionSource());
			// Start and finish run back to back in the same call, so each clock-in is handed to
			// the work session source at once.
			runner.start();
			runner.finish();

			getMainActivity().onActivityRecorded();

			// update team stat
			DailyHeadCountRegistry.recordActivity(activity.getActivityOrgNodeId(), //
					activity.getPartnerId().longValue(), activity.getUuid(), activity.getType());

			// Update results view
			resultsAdapter.addActivity(activity, true);

			setResultIcon(R.drawable.icon_check, false);
		}

		// update team stats
		refreshTeamStats(true);
	}

	/**
	 * Shows a short toast and returns false when the drawer activity reports no login.
	 */
	private boolean isAuthenticated() {

		if (!getDrawerActivity().isLoggedIn()) {
			Toast.makeText(getActivity(), "Authenticate first!", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Reads the "general_show_other_user_activities" preference, which is false when unset; it
	 * decides whether the results list also loads other users' activities.
	 */
	private boolean showOtherUserActivities() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("general_show_other_user_activities", false);
	}

	/**
	 * Only message 4 with a positive ACTIVITIES_SYNCHED count does work: it recalculates all team
	 * stats and reloads the results list. Any other message or a zero count is ignored.
	 */
	public void handleSyncMessage(Message msg) {
		switch (msg.what) {
			case 4:
				if (Integer.valueOf(msg.getData().getInt("ACTIVITIES_SYNCHED")) > 0) {
					refreshTeamStats(false);
					resultsAdapter.loadActivities(UserSession.getCurrentPartnerId(getActivity()), showOtherUserActivities());
				}
				break;
			default:
				break;
		}
	}

	// /////////////// CALLBACKS

	public void headcountAbsentClicked(View view) {
		// Each headcount handler expects the clicked view's tag to be the row's HeadcountItem and
		// opens the database view for that team in the matching mode.
		openDbView(ViewMode.TEAM_ABSENT, ((HeadcountItem) view.getTag()).getTeamId());
	}

	public void headcountActiveClicked(View view) {
		openDbView(ViewMode.TEAM_ACTIVE, ((HeadcountItem) view.getTag()).getTeamId());
	}

	public void headcountAllClicked(View view) {
		openDbView(ViewMode.TEAM_ALL, ((HeadcountItem) view.getTag()).getTeamId());
	}

	public void headcountErrorClicked(View view) {
		openDbView(ViewMode.TEAM_ERRORS, ((HeadcountItem) view.getTag()).getTeamId());
	}

	public void headcountSeenClicked(View view) {
		openDbView(ViewMode.TEAM_SEEN, ((HeadcountItem) view.getTag()).getTeamId());
	}

	/**
	 * Builds one line per candidate, showing the partner's external id, name, record uuid and
	 * score. The View button always opens the first candidate's partner. The list must not be
	 * empty, and scannerProcessorDone only calls this when candidates exist.
	 */
	private void showIdentifiedDialog(String title, List<MatchCandidate> matches) {

		String message = "";
		PartnerRecord firstPartner = null;
		PartnerRecord currentPartner = null;

		for (MatchCandidate match : matches) {
			BiometricRecordPojo pojo = match.getPojo();
			PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, pojo.getPartnerId());
			if (null == firstPartner) {
				firstPartner = partner;
			}
			if (!message.isEmpty()) {
				message += "\n";
			}
			message += partner.getExternalId() + " " + partner.getName() + " / " + pojo.getUuid() + " score: " + match.getScore();

			// Marks the dialog as special when any candidate belongs to the partner who is logged
			// in.
			if (pojo.getPartnerId() == UserSession.getCurrentPartnerId(getActivity()).longValue()) {
				currentPartner = partner;
			}
		}

		final long partnerId = firstPartner.getId();

		AlertDialog dlg = new AlertDialog.Builder(getActivity()) //
				.setTitle(title) //
				.setMessage(message) //
				.setNegativeButton("Ok", null) //
				.setPositiveButton("View", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(EmployeeDetailsActivity.createIntent(getActivity(), partnerId));
					}
				}).create();

		// AlertDialog buttons only exist after show(), so the icon and layout changes below must
		// follow this call.
		dlg.show();

		dlg.getButton(DialogInterface.BUTTON_POSITIVE).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_person), null, null, null);
		// When the logged-in partner is among the matches, the buttons switch to zero width with
		// weights 0.5, 1 and 0.5, so the space is shared by weight instead of by content.
		if (currentPartner != null) {
			((LinearLayout.LayoutParams) dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getLayoutParams()).weight = 0.5f;
			((LinearLayout.LayoutParams) dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getLayoutParams()).width = 0;
			((LinearLayout.LayoutParams) dlg.getButton(DialogInterface.BUTTON_NEUTRAL).getLayoutParams()).weight = 1f;
			((LinearLayout.LayoutParams) dlg.getButton(DialogInterface.BUTTON_NEUTRAL).getLayoutParams()).width = 0;
			((LinearLayout.LayoutParams) dlg.getButton(DialogInterface.BUTTON_POSITIVE).getLayoutParams()).weight = 0.5f;
			((LinearLayout.LayoutParams) dlg.getButton(DialogInterface.BUTTON_POSITIVE).getLayoutParams()).width = 0;
		}
	}

	public void onActiveOrgClicked(View view) {
		// currently does nothing
	}

	/**
	 * Unlike clock-in, identify needs no partner, permission or project check before the scanner
	 * is enabled.
	 */
	public void onIdentifyClicked(View view) {
		if (isAuthenticated() && hasRecordsInDb() && isReadyToScan()) {
			// start identify scanner
			setOperation(Operation.IDENTIFY);
		}
	}

	/**
	 * Joins the candidate scores in list order, so scores 42 and 17 give "42, 17"; a null or empty
	 * list gives an empty string.
	 */
	private String formatScores(List<MatchCandidate> minutiaeMatches) {
		String scores = "";
		if (minutiaeMatches != null) {
			for (MatchCandidate match : minutiaeMatches) {
				if (!scores.isEmpty()) {
					scores += ", ";
				}
				scores += match.getScore();
			}
		}
		return scores;
	}

	/**
	 * Always keeps the template, but stores the PNG image only when the stored Account has
	 * collect-failed-fingers set. With no Account record the image is dropped.
	 */
	private void logFingerNotRecognised(ScanResult scanResult) {

		byte[] imageData = scanResult.getImage() != null ? scanResult.getImage().toPng() : null;
		byte[] templateData = scanResult.getTemplate() != null ? scanResult.getTemplate().getRawData() : null;

		LoggedEventPojo pojo = new LoggedEventPojo(UUID.randomUUID(), EventType.FINGER_NOT_RECOGNISED, new Date(), null, //
				scanResult.getMatchCompares(), scanResult.getPopulation(), AnIDApplication.getVersionCode()) //
				.setScanner(scanResult.getScannerName()) //
				.setScanningTime(scanResult.getScanningTime()) //
				.setExtractTime(scanResult.getExtractTime()) //
				.setIdentifyTime(scanResult.getIdentifyTime()) //
				.setTemplate(templateData);

		ClientAccount account = AppDatabase.getInstance().getJsonStoreTable().get("Account", ClientAccount.class);

		if (account != null && account.isCollectFailedFingers()) {
			pojo.setImage(imageData);
		}

		AppDatabase.getInstance().getLoggedEventTable().insert(pojo);

		resultsAdapter.addRow(new ResultRow(pojo), true);
	}

	/**
	 * Besides storing the error event, adds it to the top of the results list.
	 */
	private void reportScanError(ScanResult scanResult) {
		LoggedEventPojo pojo = logScannerError(scanResult);
		resultsAdapter.addRow(new ResultRow(pojo), true);
	}

	// ///////////////////////////
	// Activity event handling
	// ///////////////////////////

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// hide the org node/concept ui associated with last selected task
		resetActiveOrg();

		if (savedInstanceState != null) {
			// update any UI changed by a rotate
			Bitmap image = (Bitmap) savedInstanceState.getParcelable("image");
			if (image != null) {
				fingerView.setBitmap(image);
			}
			qualityText.setText(savedInstanceState.getString("quality"));
			scoreText.setText(savedInstanceState.getString("scoretext"));
			// The icon id was saved as a long and is cast back to an int; -1 restores an empty
			// indicator.
			setResultIcon((int) savedInstanceState.getLong("idn_result_icon"), false);
			setOperation((Operation) savedInstanceState.getSerializable("operation"));
			// Must come after setOperation, because restoring NOOP calls resetActiveOrg and would
			// wipe a restored org and task.
			setActiveOrg((OrgNodePojo) savedInstanceState.getSerializable("active_org"), savedInstanceState.getString("active_task"));
		} else {
			// On a fresh start no operation runs, so the stop button stays hidden until
			// setOperation shows it.
			stopButton.setVisibility(View.GONE);
		}

		refreshTeamStats(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the project picker opened by startOperation; a cancelled pick leaves
		// the operation unstarted.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// read the selected org node rowid so it can be found in the db
				long projectId = data.getLongExtra("SELECTED_ITEM_ROWID", -1);

				OrgNodePojo org = AppDatabase.getInstance().getOrgNodeTable().findByRowId(OrgNodePojo.class, projectId);

				showActiveOrg(org, Operation.CLOCKIN, null);

				// When the project defines tasks, the button shows "TO BE SELECTED" and the task
				// picker opens under request code 3. Scanning starts only once a task is chosen
				// there.
				if (org.getTasksDef() != null && !org.getTasksDef().isEmpty()) {
					showActiveOrg(org, Operation.CLOCKIN, "TO BE SELECTED");
					pendingOperation = Operation.CLOCKIN;
					Intent intent = new Intent(getActivity(), TaskSelectionActivity.class);
					intent.putExtra("orgNodeId", org.getId());
					startActivityForResult(intent, 3);
				} else {
					setOperation(Operation.CLOCKIN);
				}
			}
		}
		// Request code 3 is the task picker: the chosen task name is kept with the active org,
		// then the held operation is started.
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {

				setActiveTask(data.getStringExtra("selectedTaskName"));

				setOperation(pendingOperation);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.finger_fragment, container, false);
		fingerView = (FingerView) view.findViewById(R.id.finger_view);
		resultsList = (ListView) view.findViewById(R.id.finger_results_list);
		// The results and headcount lists are wired here, before onActivityCreated and onStart,
		// which fill them.
		resultsAdapter = new ResultAdapter(getActivity(), R.layout.finger_action_result_row, 1);
		resultsList.setAdapter(resultsAdapter);
		teamStatsList = (ListView) view.findViewById(R.id.finger_team_stats_list);
		teamStatsAdapter = new HeadcountAdapter(getActivity(), R.layout.finger_team_status_row);
		teamStatsList.setAdapter(teamStatsAdapter);
		resultIndicator = (ImageView) view.findViewById(R.id.finger_result_indicator);
		qualityText = (TextView) view.findViewById(R.id.finger_quality);
		scoreText = (TextView) view.findViewById(R.id.text_identified_score);
		operationText = (TextView) view.findViewById(R.id.operationDescription);
		operationText.setText("");
		operationText.setVisibility(View.GONE);
		stopButton = (Button) view.findViewById(R.id.finger_button_stop);
		activeOrgButton = (Button) view.findViewById(R.id.finger_active_org);
		clockInButton = (Button) view.findViewById(R.id.clockIn);
		identifyButton = (Button) view.findViewById(R.id.identify);
		Button maximizeButton = (Button) view.findViewById(R.id.finger_team_stats_maximize_btn);

		maximizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMaximizeClicked(v);
			}
		});
		clockInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClockInClicked(v);
			}
		});
		identifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onIdentifyClicked(v);
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onStopClicked(v);
			}
		});
		activeOrgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActiveOrgClicked(v);
			}
		});

		qualityText.setText("");

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Turns the shared scanner manager off and drops its row views, then releases the match
		// thread, the Bluetooth scanner cache and the tone generator.
		FingerScannerManager.getInstance().setEnabled(false);
		FingerScannerManager.getInstance().clearRowViews();
		FingerprintMatchThread.release();
		ScannerFinder.clearBluetoothCache();
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (fingerView != null) {
			// Saves the displayed finger image together with the text, icon, operation, org and
			// task, so that onActivityCreated can rebuild the screen after rotation.
			outState.putParcelable("image", fingerView.getBitmap());
		}
		outState.putString("quality", qualityText.getText().toString());
		outState.putString("scoretext", scoreText.getText().toString());
		outState.putLong("idn_result_icon", resultIcon);
		outState.putSerializable("operation", currentOperation);
		outState.putSerializable("active_org", activeOrg);
		outState.putString("active_task", activeTask);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Event-bus handlers are live only between onStart and onStop, so captures that finish
		// while the fragment is stopped are not delivered here.
		EventBusFacade.subscribe(this);
		if (!getDrawerActivity().isDebugMode()) {
			debugLayout = getView().findViewById(R.id.debug_layout);
			debugLayout.setVisibility(View.GONE);
		} else {
			debugLayout = getView().findViewById(R.id.debug_layout);
			debugLayout.setVisibility(View.VISIBLE);
		}
		// Reloads the results list on each start and redraws the headcounts from cached registry
		// values without recalculating them.
		resultsAdapter.loadActivities(UserSession.getCurrentPartnerId(getActivity()), showOtherUserActivities());
		refreshTeamStats(true);
	}

	@Override
	public void onStop() {

		EventBusFacade.unsubscribe(this);
		super.onStop();
	}

	/**
	 * A maximized list fills its parent; otherwise more than three rows get a fixed 100dp height,
	 * which is 200 px at density 2.0, and three or fewer rows wrap their content.
	 */
	private void updateTeamStatsLayout() {

		if (teamStatsMaximized) {
			teamStatsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		} else if (teamStatsAdapter.getCount() > 3) {
			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
			teamStatsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height));
		} else {
			teamStatsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/** scanning process has completed - next step is extract and identification using an independent thread */
	@Subscribe
	public void scannerDone(CaptureCompletedEvent event) {

		// set the operation on the capture so it can be returned with the match
		ScanResult scanResult = event.getScanResult();
		// Tagging the result means the operation it was captured under travels with it through the
		// match thread.
		scanResult.setMatchSettings(currentOperation);

		// Only error-free captures go to matching; a failed capture is logged and shown at once.
		if (scanResult.getErrorMessage() == null) {

			// pass capture results directly to match thread for processing
			FingerprintMatchThread.getInstance(getActivity()).submit(scanResult);
		} else {

			reportScanError(scanResult);
		}
	}

	/** match processing has completed - apply outcome to ui */
	@Subscribe
	public void scannerProcessorDone(MatchCompletedEvent event) {

		// The match finishes on another thread and may arrive after the fragment is detached, so
		// the UI is not touched then.
		if (getActivity() == null) {
			return;
		}

		ScanResult scanResult = event.getScanResult();

		if (scanResult.getErrorMessage() != null) {

			reportScanError(scanResult);
		} else {

			// A match shows the check icon. Clock-in then records attendance and stays active for
			// the next person, while identify shows the matches and returns to NOOP.
			if (scanResult.getCandidates().size() > 0) {

				setResultIcon(R.drawable.icon_check, false);
				if (currentOperation == Operation.CLOCKIN) {

					recordClockIn(currentOperation, scanResult);
				} else if (currentOperation == Operation.IDENTIFY) {

					setOperation(Operation.NOOP);
					showIdentifiedDialog("Person identified", scanResult.getCandidates());
				}
			} else {

				// No match beeps. Clock-in logs the failed finger, identify returns to NOOP, and
				// any other operation only shows the icon.
				setResultIcon(R.drawable.icon_reject, true);
				if (currentOperation == Operation.CLOCKIN) {
					logFingerNotRecognised(scanResult);
				}
				if (currentOperation == Operation.IDENTIFY) {

					setOperation(Operation.NOOP);
				}
			}
		}

		// Runs for errors and matches alike, so the template stats, image and scores always
		// reflect the latest result.
		showScanResult(scanResult.getTemplate(), scanResult.getImage() == null ? null : scanResult.getImage().toBitmap(), formatScores(scanResult.getCandidates()));
	}

	/** update scanner status */
	@Subscribe
	public void scannerProgressUpdate(StatusChangedEvent event) {

		// Status text goes to the scanner's row only when the manager still has a row for that
		// scanner.
		ScannerRowView row = FingerScannerManager.getInstance().getRowFor(event.getScanner());
		if (row != null) {
			row.setStatus(event.getStatusText());
		}
	}

	/** scanner stopped */
	@Subscribe
	public void scannerStopped(ScannerStoppedEvent event) {

		FingerScannerManager.getInstance().removeScanner(event.getScanner(), getActivity());
	}

	// //////////////////////////////////
	// Gui Mechanics
	// //////////////////////////////////

	private void setActiveOrg(OrgNodePojo orgnode, String task) {

		this.activeOrg = orgnode;
		this.activeTask = task;

		// Org "North" with task "Dig" gives "Team: North / Dig"; no org with a null or empty task
		// gives "No team assigned".
		String taskName = task == null || task.isEmpty() ? "" : " / " + task;

		if (orgnode == null) {
			activeOrgButton.setText("No team assigned" + taskName);
		} else {
			activeOrgButton.setText("Team: " + orgnode.getName() + taskName);
		}
	}

	/**
	 * A negative id clears the image. A beep plays the acknowledgement tone on the notification
	 * stream at volume 100.
	 */
	private void setResultIcon(int resid, boolean beep) {

		if (resid >= 0) {
			resultIndicator.setImageResource(resid);
		} else {
			resultIndicator.setImageDrawable(null);
		}

		resultIcon = resid;

		if (beep) {
			if (toneGenerator == null) {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			}
			toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
		}
	}

	/**
	 * Toggles the clock-in and identify buttons together; setOperation hides them while an
	 * operation runs.
	 */
	private void setButtonsVisibility(int visibility) {
		clockInButton.setVisibility(visibility);
		identifyButton.setVisibility(visibility);
	}

	/**
	 * NOOP switches the scanner manager off, shows the action buttons, hides the stop button and
	 * clears the active org. Any other operation switches the scanner on, clears the last scan
	 * display, hides the action buttons and shows a stop button naming the operation.
	 */
	private void setOperation(Operation operation) {

		currentOperation = operation;

		operationText.setText("");
		operationText.setVisibility(View.GONE);

		FingerScannerManager.getInstance().setEnabled(operation != Operation.NOOP);

		if (operation == Operation.NOOP) {

			setButtonsVisibility(View.VISIBLE);

			stopButton.setVisibility(View.GONE);
			stopButton.setText(R.string.finger_button_stop_label);

			resetActiveOrg();
		} else {

			showScanResult((FingerTemplate) null, (Bitmap) null, "");

			setButtonsVisibility(View.GONE);

			stopButton.setVisibility(View.VISIBLE);
			stopButton.setText(getText(R.string.finger_button_stop_label) + " " + operation.getLabel());

			// Only clock-in shows the org button and the clock-in icon on the stop button; other
			// operations show no icon.
			if (operation == Operation.CLOCKIN) {
				stopButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ckinout_blue, 0, 0);
				activeOrgButton.setVisibility(View.VISIBLE);
			} else {
				stopButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Keeps the current org and only redraws the button text with the new task.
	 */
	private void setActiveTask(String name) {
		this.activeTask = name;
		setActiveOrg(this.activeOrg, this.activeTask);
	}

	private void showActiveOrg(OrgNodePojo org, Operation operation, String task) {
		activeOrgButton.setVisibility(View.VISIBLE);
		setActiveOrg(org, task);
	}

	/**
	 * The score text always gets the "score:" prefix; template stats show only when a template is
	 * present and are cleared otherwise.
	 */
	private void showScanResult(FingerTemplate template, Bitmap bitmap, String scores) {

		scoreText.setText("score:" + scores);

		if (template != null) {
			qualityText.setText("min:" + template.getMinutiaCount() //
					+ " G:" + (int) template.getFlags() //
					+ " cores:" + template.getWidth() //
					+ " dcores:" + template.getQuality() //
					+ " deltas:" + template.getHeight());
		} else {
			qualityText.setText("");
		}

		// Skips setBitmap when the same Bitmap object is already shown; passing null clears the
		// view.
		if (fingerView.getBitmap() != bitmap) {
			fingerView.setBitmap(bitmap);
		}
	}

	/**
	 * False recalculates every team in the registry first; true redraws from the values already
	 * held. Each row takes the team's id and name and the sizes of its all, absent, seen, active
	 * and error lists.
	 */
	private void refreshTeamStats(boolean keepExistingStats) {

		if (!keepExistingStats) {

			DailyHeadCountRegistry.refreshAll();
		}

		teamStatsAdapter.clear();

		for (DailyHeadCountCalculator calc : DailyHeadCountRegistry.getSortedCalculators()) {
			teamStatsAdapter.add(new HeadcountItem(calc.getTeamId(), calc.getTeamName(), calc.getAll().size(), calc.getAbsent().size(), calc.getSeen().size(), calc.getActive().size(), calc.getError().size()));
		}

		updateTeamStatsLayout();
	}

	// //////////////////////////////////
	// GUI Callbacks
	// //////////////////////////////////

	public void onStopClicked(View view) {

		// Stopping when no operation is running does nothing.
		if (currentOperation != Operation.NOOP) {

			setOperation(Operation.NOOP);
		}
	}

	public void onMaximizeClicked(View view) {

		// Each click flips between the full-height list and the count-based height.
		teamStatsMaximized = !teamStatsMaximized;
		updateTeamStatsLayout();
	}
}
