/*
 * Robolectric tests of the employee details screen's attachment list. Each test first has
 * StandInFixture start, sign in as admin and sync the local database. Each test then inserts rows
 * straight into AppDatabase tables, opens a Details activity for partner 15 and reads the
 * ListView's adapter. It waits on the row count, because the list fills only after setup returns.
 * The first test also drives the contextual action bar kept by Details to set a profile picture
 * and to delete a face, and checks both results in the database.
 */
package com.fenritix.anid.app.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Point;
import android.view.ActionMode;
import android.widget.ListView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FaceImageType;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import db.DecodedTemplate;
import db.Minutia;
import db.MinutiaType;
import db.TemplateEncoder;

import java.util.Date;
import java.util.UUID;

import server.StandInFixture;

@RunWith(RobolectricTestRunner.class)
public class EmployeeDetailsFragmentTest {

    /** Keeps the action mode (CAB) that the fragment starts. */
    public static class Details extends EmployeeDetailsActivity {
        /**
         * Null until the fragment starts a CAB. The tests read it only after tapping an attachment
         * image, then invoke its menu items.
         */
        ActionMode mode;

        /**
         * Stores the mode so that menu actions can be fired directly with performIdentifierAction,
         * without a rendered bar.
         */
        @Override
        public void onActionModeStarted(ActionMode mode) {
            this.mode = mode;
        }
    }

    @Before
    public void signIn() throws Exception {
        StandInFixture.start();
        StandInFixture.signIn("admin", "admin-pw");
        StandInFixture.syncLocalDb();
    }

    @After
    public void tearDown() {
        StandInFixture.stop();
    }

    /**
     * The 15 matches the partner id passed to createIntent, so these rows show up in the screen's
     * list. captured may be null, which the second test uses to check where undated faces sort.
     */
    private static void face(UUID uuid, Date captured) {
        AppDatabase.getInstance().getFaceImageTable().insert(new FaceImagePojo(uuid, 15, null, false, new Date(),
                null, FaceImageType.RGBA, null, captured));
    }

    @Test
    public void listsPrintsThenFacesMakesAProfilePictureAndDeletesAFace() throws Exception {
        UUID older = UUID.randomUUID();
        UUID newer = UUID.randomUUID();
        // The newer face is inserted first. The expected order, older before newer, therefore
        // cannot come from insertion order, only from the capture dates.
        face(newer, new Date(2000000000000L));
        face(older, new Date(1000000000000L));
        FingerPrintPojo finger = new FingerPrintPojo();
        finger.setUuid(UUID.randomUUID());
        finger.setPartnerId(15);
        finger.setFingerPos(2);
        // A template with a single minutia that lies inside its 256 by 360 bounds, encoded so the
        // finger row carries a template.
        DecodedTemplate template = new DecodedTemplate();
        template.width = 256;
        template.height = 360;
        template.minutiae.add(new Minutia(new Point(12, 340), (byte) 200, MinutiaType.Bifurcation));
        finger.setSafisIsoTemplate(new TemplateEncoder().encode(template));
        AppDatabase.getInstance().getFingerTable().insert(finger);

        Details details = Robolectric.buildActivity(Details.class,
                EmployeeDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), 15)).setup().get();
        ListView list = (ListView) details.findViewById(R.id.employee_attachment_list);
        // Three rows: the finger first, then the faces in ascending capture date.
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(AttachmentItem.ItemKind.FINGER, ((AttachmentItem) list.getAdapter().getItem(0)).getKind());
        assertEquals(older, ((AttachmentItem) list.getAdapter().getItem(1)).getUuid());
        assertEquals(newer, ((AttachmentItem) list.getAdapter().getItem(2)).getUuid());

        // Tapping the image of row 2, the newer face, selects it and starts the CAB that
        // details.mode keeps.
        list.getAdapter().getView(2, null, list).findViewById(R.id.attachment_image).performClick();
        details.mode.getMenu().performIdentifierAction(R.id.employee_details_face_make_profile, 0);
        assertEquals(newer, AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, 15).getProfilePictureId());
        // The partner's change rebuilds the list.
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 3);

        // Row 1 is still the older face after the rebuild. Choosing delete opens a confirmation
        // dialog, and its positive button must be clicked before anything is removed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.attachment_image).performClick();
        details.mode.getMenu().performIdentifierAction(R.id.employee_details_br_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 2);
        // Deletion marks the row removed instead of dropping it, so findByUuid still returns it.
        assertTrue(AppDatabase.getInstance().getFaceImageTable().findByUuid(FaceImagePojo.class, older).isRemoved());
    }

    @Test
    public void listsAFaceWithoutACaptureDateFirst() throws Exception {
        UUID undated = UUID.randomUUID();
        UUID dated = UUID.randomUUID();
        face(dated, new Date(1000000000000L));
        // Inserted after the dated face yet expected first, so a face with no capture date sorts
        // before any dated one.
        face(undated, null);

        Details details = Robolectric.buildActivity(Details.class,
                EmployeeDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), 15)).setup().get();
        ListView list = (ListView) details.findViewById(R.id.employee_attachment_list);
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(undated, ((AttachmentItem) list.getAdapter().getItem(0)).getUuid());
        assertEquals(dated, ((AttachmentItem) list.getAdapter().getItem(1)).getUuid());
    }
}
