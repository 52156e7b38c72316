/*
 * Queries DBContentProvider through the application's content resolver, both for whole URIs and
 * with an id appended, against rows set up before each test. The rows are one partner with a
 * fingerprint, a face image, a user and a team link, plus two teams where 10 is an archived child
 * of 9. Each result is flattened to text of the form count, then the first row's values, split by
 * "|". One string comparison therefore checks both the row count and the computed columns.
 */
package com.fenritix.anid.app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FaceImageType;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;

import db.DecodedTemplate;
import db.TemplateEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.UUID;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DBContentProviderTest {

    /**
     * The face image's row id is whatever insert returned, so the by-id query uses it instead of a
     * fixed number.
     */
    private long faceRowid;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppDatabase db = AppDatabase.getInstance();
        PartnerRecord partner = new PartnerRecord();
        partner.setId(5L);
        partner.setExternalId("E5");
        partner.setSecondaryId("S5");
        partner.setName("Ann");
        db.getPartnerTable().save(partner);
        // Alpha (9) is a live team without a parent, and Beta (10) has parent 9 with its archived
        // flag set.
        db.getOrgNodeTable().save(new OrgNodePojo(9L, false, false, OrgNodePojo.OrgNodeType.TEAM, "Alpha", "/9", null, false, null));
        db.getOrgNodeTable().save(new OrgNodePojo(10L, false, false, OrgNodePojo.OrgNodeType.TEAM, "Beta", "/9/10", 9L, true, null));
        OrgNodeLinkPojo link = new OrgNodeLinkPojo();
        link.setId(1L);
        link.setPartnerId(5L);
        link.setOrgNodeId(9L);
        // The link began a day before now, so it is current and makes Alpha the partner's team.
        link.setEffFrom(new Date(System.currentTimeMillis() - 86400000L));
        db.getOrgNodeLinkTable().save(link);
        UserPojo user = new UserPojo();
        user.setId(3L);
        user.setUserName("ann");
        user.setPartnerId(5L);
        db.getUserTable().save(user);
        FingerPrintPojo finger = new FingerPrintPojo();
        finger.setUuid(UUID.randomUUID());
        finger.setPartnerId(5);
        finger.setSafisIsoTemplate(new TemplateEncoder().encode(new DecodedTemplate()));
        db.getFingerTable().insert(finger);
        FaceImagePojo face = new FaceImagePojo(UUID.randomUUID());
        face.setPartnerId(5);
        face.setImageType(FaceImageType.values()[0]);
        faceRowid = db.getFaceImageTable().insert(face);
    }

    /** Count of rows, then the first row's values of the given columns, as text. */
    private static String query(Uri uri, String... columns) {
        // The projection is exactly the given columns, so index i reads columns[i]. With no
        // columns, only the count is returned, and moveToFirst is then harmless.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, null);
        StringBuilder result = new StringBuilder().append(c.getCount());
        c.moveToFirst();
        for (int i = 0; i < columns.length; i++) {
            result.append('|').append(c.getString(i));
        }
        c.close();
        return result.toString();
    }

    @Test
    public void eachUriAnswersWithItsComputedColumns() {
        // The partner list reports 1 finger, 1 face, the external and secondary ids joined with "
        // / ", and the current team's name.
        assertEquals("1|1|1|E5 / S5|Alpha", query(DBContentProvider.partnerUri, "fingers", "faces", "ids", "cur_team_name"));
        assertEquals("1|Ann", query(ContentUris.withAppendedId(DBContentProvider.partnerUri, 5), "name"));
        assertEquals("2", query(DBContentProvider.orgNodeUri));
        // Alpha has one member, partner 5, and one sub-team, Beta. Its removed_txt is empty, while
        // the archived team 10 shows "(archived)".
        assertEquals("1|Alpha|1|1|", query(ContentUris.withAppendedId(DBContentProvider.orgNodeUri, 9), "name", "members", "sub_teams", "removed_txt"));
        assertEquals("1|(archived)", query(ContentUris.withAppendedId(DBContentProvider.orgNodeUri, 10), "removed_txt"));
        assertEquals("1", query(DBContentProvider.usersUri));
        assertEquals("1|ann", query(ContentUris.withAppendedId(DBContentProvider.usersUri, 3), "username"));
        assertEquals("1", query(DBContentProvider.facesUri));
        assertEquals("1|5", query(ContentUris.withAppendedId(DBContentProvider.facesUri, faceRowid), "partnerId"));
    }
}
