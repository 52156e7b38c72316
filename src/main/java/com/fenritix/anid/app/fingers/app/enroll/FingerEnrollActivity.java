/*
 * Runs a wizard that enrolls one finger for the employee whose id arrives as the "partner_id"
 * extra. The flow is: select a finger, scan it, wait for matching, then either stop at
 * ALREADY_ENROLLED when another print matches, or go on to a test scan and a confirm step.
 * Confirming saves the print and finishes with RESULT_FIRST_USER. After each step change,
 * showStepFragment and updateControls set the fragment, progress, buttons and scanner state.
 * Scanner results arrive as event-bus events while the activity is started. The step, finger, scan
 * result and test score survive recreation through the saved-state bundle.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import app.fingerprint2.FingerMatcher;
import app.fingerprint2.FingerMatcher.MatchCandidate;
import app.fingerprint2.FingerTemplate;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.ProgressWaitFragment;
import com.fenritix.anid.app.common.help.HelpActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.app.FingerScanFragment.Operation;
import com.fenritix.anid.app.fingers.app.FingerScannerManager;
import com.fenritix.anid.app.fingers.app.scan.CaptureCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.app.fingers.app.scan.MatchCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.app.fingers.app.scan.StatusChangedEvent;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import db.FingerPosition;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class FingerEnrollActivity extends Activity implements FingerPositionSelectFragment.FingerSelectionListener {
  /**
   * Each step carries a progress bar value and a label. Declaration order is not flow order:
   * ALREADY_ENROLLED is an end state at 100. SCAN and SCAN_PROCESS reuse the SELECT_FINGER label.
   */
  private enum EnrollStep {
    SELECT_FINGER(20, R.string.finger_select), SCAN(40, R.string.finger_select), SCAN_PROCESS(45, R.string.finger_select),
    ALREADY_ENROLLED(100, R.string.finger_cannot_enroll_already_in_use), TEST(75, R.string.finger_test),
    CONFIRM(95, R.string.finger_all_ok);

    private final int progress;
    private final int labelRes;

    EnrollStep(int progress, int labelRes) {
      this.progress = progress;
      this.labelRes = labelRes;
    }

    public int getLabelRes() {
      return labelRes;
    }

    public int getProgress() {
      return progress;
    }
  }

  private ProgressBar progressBar;
  private TextView stepDescView;
  private Button restartButton;
  private Button okButton;

  private TextView scanErrorView;
  private EnrollStep step = EnrollStep.SELECT_FINGER;
  /**
   * UNKNOWN_FINGER means nothing is selected yet. Both advance and the OK button refuse to leave
   * SELECT_FINGER while it holds.
   */
  private FingerPosition selectedFinger = FingerPosition.UNKNOWN_FINGER;
  /**
   * This is the score from matching the test scan against the enrolled template. It is stored as a
   * short, so 37.8 becomes 37.
   */
  private float testScore;
  private ScanResult scanResult;
  /**
   * This is not saved in the bundle because onCreate reads it from the intent every time.
   */
  private long partnerId;

  private void saveFingerprint(Context context, ScanResult result, long partnerId, int selectedFingerPos,
                               short testScore) {
    // Remove the existing fingerprints for this position and any unknown-finger ones
    List<FingerPrintPojo> pojos = AppDatabase.getInstance().getFingerTable().listByPartner(partnerId, Boolean.FALSE);
    for (FingerPrintPojo pojo : pojos) {
      // For example, if the selected code is 3 and the partner has prints at 3, at 5 and at the
      // unknown position, the prints at 3 and unknown are marked removed and the print at 5 is
      // kept.
      if (pojo.getFingerPos() != FingerPosition.UNKNOWN_FINGER.getCode() && pojo.getFingerPos() != selectedFingerPos) {
        continue;
      }

      pojo.setRemoved(true);
      AppDatabase.getInstance().getFingerTable().update(pojo);
    }

    FingerTemplate template = result.getTemplate();
    // CONFIRM is reachable only after scannerProcessorDone accepted a result with a template, so
    // template is non-null when the fields below read it.
    byte[] encodedTemplate = result.getTemplate() == null ? null : result.getTemplate().getTemplate();

    FingerPrintPojo pojo = new FingerPrintPojo(UUID.randomUUID(), // uuid
        Boolean.FALSE,
        Boolean.FALSE,
        partnerId, // partnerId
        null,
        result.getImage().toPng(), // image
        testScore,
        (short) template.getMaxMinutiae(),
        template.getFlags(),
        (short) template.getMinutiaTotal(),
        encodedTemplate, // template
        false,
        result.getScannerName(),
        null,
        selectedFingerPos // fingerPos
    );
    AppDatabase.getInstance().getFingerTable().insert(pojo);
    // Sync is requested right after the insert so the new print and the removals are sent without
    // waiting.
    AnIDApplication.requestImmediateSync(context);
  }

  private void advance() {
    if (step == EnrollStep.SELECT_FINGER) {
      if (selectedFinger == FingerPosition.UNKNOWN_FINGER) {
        return;
      }
      step = EnrollStep.SCAN;
    } else if (step == EnrollStep.SCAN) {
      step = EnrollStep.SCAN_PROCESS;
    } else if (step == EnrollStep.SCAN_PROCESS) {

      //Filter out the results for the current employee and current finger location from the
      //matching candidates.
      if (scanResult.getCandidates() != null && (scanResult.getCandidates().size() > 0)) {
        // A match against this employee's own print at the selected position is not a conflict,
        // because saving replaces that print. For example, with candidates (this partner, code 3)
        // and (another partner, code 1) and finger 3 selected, the first is removed and the second
        // leads to ALREADY_ENROLLED. This edits the list that AlreadyEnrolledFragment later reads.
        for (Iterator<MatchCandidate> i = scanResult.getCandidates().iterator();
             i.hasNext();) {
          MatchCandidate match = i.next();
          if (match.getPojo().getPartnerId() == this.partnerId &&
              match.getPojo().getFingerPos() == this.selectedFinger.getCode()) {
            i.remove();
          }
        }
      }

      if (scanResult.getCandidates() == null || (scanResult.getCandidates().size() == 0)) {
        step = EnrollStep.TEST;
      } else {
        step = EnrollStep.ALREADY_ENROLLED;
      }
    } else if (step == EnrollStep.TEST) {
      step = EnrollStep.CONFIRM;
    } else if (step == EnrollStep.CONFIRM) {
      saveFingerprint(this, scanResult, partnerId, selectedFinger.getCode(), (short) testScore);
      setResult(Activity.RESULT_FIRST_USER);
      finish();
    }
    showStepFragment();
    updateControls();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A restored step keeps its fragment, because showStepFragment below returns early when a
    // fragment of the matching type is already present.
    if (savedInstanceState != null) {
      step = EnrollStep.valueOf(savedInstanceState.getString("current_step"));
      selectedFinger = FingerPosition.valueOf(savedInstanceState.getString("selected_finger"));
      scanResult = (ScanResult) savedInstanceState.getSerializable("scanner_result");
      testScore = savedInstanceState.getFloat("test_score");
    }
    setContentView(R.layout.finger_enroll_activity);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setTitle("Enroll Finger");

    Intent intent = getIntent();
    // Long.MIN_VALUE is the default when the extra is missing.
    partnerId = intent.getLongExtra("partner_id", Long.MIN_VALUE);
    PartnerRecord record = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, partnerId);

    ((TextView) findViewById(R.id.employee_name)).setText(record.getName());
    stepDescView = (TextView) findViewById(R.id.finger_enroll_step_desc);
    progressBar = (ProgressBar) findViewById(R.id.finger_select_wizard_progress);
    restartButton = (Button) findViewById(R.id.finger_enroll_restart_button);
    restartButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        restart();
      }
    });
    okButton = (Button) findViewById(R.id.finger_enroll_ok_button);
    okButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        advance();
      }
    });
    scanErrorView = (TextView) findViewById(R.id.finger_enroll_scan_error);
    showStepFragment();
    updateControls();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.help_menu, menu);

    return true;
  }

  @Override
  public void onFingerSelected(FingerPosition finger) {
    this.selectedFinger = finger;
    updateControls();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue = true;
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      break;
    case R.id.menu_help:
      startActivity(HelpActivity.createIntent(this));
      break;
    default:
      retValue = super.onOptionsItemSelected(item);
    }
    return retValue;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("current_step", step.name());
    outState.putString("selected_finger", selectedFinger.name());
    outState.putSerializable("scanner_result", scanResult);
    outState.putFloat("test_score", testScore);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    // The subscription runs only between onStart and onStop, so scanner events are not delivered
    // while the activity is stopped.
    EventBusFacade.subscribe(this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    EventBusFacade.unsubscribe(this);
    super.onStop();
  }

  private void showStepFragment() {
    Fragment frag = getFragmentManager().findFragmentById(R.id.main_fragment);
    switch (step) {
    case SELECT_FINGER: {
      if (FingerPositionSelectFragment.class.isInstance(frag)) {
        return;
      }
      Bundle args = new Bundle();
      args.putString("selected_finger_pos", selectedFinger.name());
      args.putLong("partner_id", partnerId);
      // This counts the partner's prints at the unknown position, which saveFingerprint marks
      // removed when a finger is enrolled.
      args.putInt("unknown_finger_cnt", AppDatabase.getInstance().getFingerTable().countUnknownFingerByPartner(partnerId));
      frag = new FingerPositionSelectFragment();
      frag.setArguments(args);
      break;
    }
    case SCAN: {
      if (FingerScanFragment.class.isInstance(frag)) {
        return;
      }
      Bundle args = new Bundle();
      args.putString("finger_position", selectedFinger.name());
      frag = new FingerScanFragment();
      frag.setArguments(args);
      break;
    }
    case SCAN_PROCESS: {
      if (ProgressWaitFragment.class.isInstance(frag)) {
        return;
      }
      frag = new ProgressWaitFragment();
      break;
    }
    case ALREADY_ENROLLED: {
      if (AlreadyEnrolledFragment.class.isInstance(frag)) {
        return;
      }
      Bundle args = new Bundle();
      args.putSerializable("scanner_result", scanResult);
      frag = new AlreadyEnrolledFragment();
      frag.setArguments(args);
      break;
    }
    case TEST: {
      if (FingerTestFragment.class.isInstance(frag)) {
        return;
      }
      Bundle args = new Bundle();
      args.putString("finger_position", selectedFinger.name());
      args.putSerializable("scanner_result", scanResult);
      frag = new FingerTestFragment();
      frag.setArguments(args);
      break;
    }
    case CONFIRM: {
      if (FingerConfirmFragment.class.isInstance(frag)) {
        return;
      }
      Bundle args = new Bundle();
      args.putString("finger_position", selectedFinger.name());
      args.putSerializable("scanner_result", scanResult);
      args.putFloat("test_score", testScore);
      frag = new FingerConfirmFragment();
      frag.setArguments(args);
      break;
    }
    default:
      throw new RuntimeException("Unimplemented: " + step);
    }
    FragmentTransaction tx = getFragmentManager().beginTransaction();
    tx.replace(R.id.main_fragment, frag);
    tx.commit();
    // The scanner is on only in SCAN, SCAN_PROCESS and TEST. The early returns above skip this
    // call, so when the fragment already matches the step, the scanner state is left as it was.
    FingerScannerManager.getInstance().setEnabled(
        step == EnrollStep.SCAN || step == EnrollStep.SCAN_PROCESS || step == EnrollStep.TEST);
  }

  private void updateControls() {
    stepDescView.setText(step.getLabelRes());
    progressBar.setProgress(step.getProgress());
    if (step == EnrollStep.SELECT_FINGER) {
      restartButton.setVisibility(View.GONE);
    } else {
      restartButton.setVisibility(View.VISIBLE);
    }
    // The OK button appears only in SELECT_FINGER and CONFIRM. The other steps move on through
    // scanner events.
    if (step == EnrollStep.SELECT_FINGER) {
      okButton.setVisibility(View.VISIBLE);
      okButton.setText(R.string.finger_scan_btn);
      boolean enabled = selectedFinger != FingerPosition.UNKNOWN_FINGER;
      okButton.setEnabled(enabled);
    } else if (step == EnrollStep.CONFIRM) {
      // Minimum test score needed to allow enrollment
      if (testScore >= 25.3F) {
        // For example, a score of 25.3 shows the enroll button, while 25.2 hides it and leaves
        // only restart.
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.finger_enroll_btn);
      } else {
        okButton.setVisibility(View.GONE);
      }
    } else {
      okButton.setVisibility(View.GONE);
    }
    // The error view is hidden on every update, so callers that need it show it after calling this
    // method, as scannerProcessorDone does.
    scanErrorView.setVisibility(View.GONE);
  }

  private void restart() {
    // testScore is not reset here, because TEST overwrites it before CONFIRM can be reached again.
    step = EnrollStep.SELECT_FINGER;
    selectedFinger = FingerPosition.UNKNOWN_FINGER;
    scanResult = null;
    showStepFragment();
    updateControls();
  }

  @Subscribe
  public void scannerDone(CaptureCompletedEvent e) {
    // A capture without an error is sent to the match thread marked for enrollment. Its
    // MatchCompletedEvent then moves the wizard on from SCAN_PROCESS.
    if (step == EnrollStep.SCAN) {
      ScanResult result = e.getScanResult();
      if (result.getErrorMessage() == null) {
        result.setMatchSettings(Operation.ENROLL);
        result.setMatched(true);
        FingerprintMatchThread.getInstance(this).submit(result);
      }
      advance();
    } else if (step == EnrollStep.TEST) {
      // The test capture's template is scored against the template accepted in SCAN_PROCESS. If no
      // template can be extracted, the wizard stays in TEST and shows the scan error.
      ScanResult result = e.getScanResult();
      FingerMatcher.extractTemplate(result);
      if (e.getScanResult().getTemplate() != null) {
        testScore = FingerMatcher.score(scanResult.getTemplate(), result.getTemplate());
        advance();
      } else {
        scanErrorView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Subscribe
  public void scannerProcessorDone(MatchCompletedEvent e) {
    // Matches arriving in any other step are ignored. A result without a template sends the wizard
    // back to SCAN with the error shown.
    if (step == EnrollStep.SCAN_PROCESS) {
      if (e.getScanResult().getTemplate() != null) {
        scanResult = e.getScanResult();
        advance();
      } else {
        step = EnrollStep.SCAN;
        showStepFragment();
        updateControls();
        scanErrorView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Subscribe
  public void scannerProgressUpdate(StatusChangedEvent e) {
    // The status text is shown only when the manager has a row for this scanner.
    FingerScannerManager.ScannerRowView progress = FingerScannerManager.getInstance().getRowFor(e.getScanner());
    if (progress != null) {
      progress.setStatus(e.getStatusText());
    }
  }
}
