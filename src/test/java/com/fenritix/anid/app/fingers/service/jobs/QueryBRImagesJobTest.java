/*
 * Checks that QueryBRImagesJob fills in the image of a finger stored locally without one. The
 * server store gets a finger with image bytes under a uuid, at its current revision. The local
 * table gets the same uuid with only a template. Running the job for that uuid, through a Comms
 * built on a plain activity, must copy the server's bytes into the local row.
 */
package com.fenritix.anid.app.fingers.service.jobs;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.graphics.Point;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import db.DecodedTemplate;
import db.Minutia;
import db.MinutiaType;
import db.TemplateEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QueryBRImagesJobTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInFixture.start();
		StandInFixture.signIn("super", "super-pw");
	}

	@After
	public void tearDown() {
		StandInFixture.stop();
	}

	@Test
	public void fillsAMissingFingerImageFromTheServer() {
		UUID uuid = UUID.randomUUID();
		FingerPrintPojo onServer = new FingerPrintPojo();
		onServer.setUuid(uuid);
		onServer.setPartnerId(14);
		onServer.setImage(new byte[] {4, 5, 6});
		server.getStore().fingers.put(uuid, onServer, server.getStore().getRevision());
		FingerPrintPojo local = new FingerPrintPojo();
		local.setUuid(uuid);
		local.setPartnerId(14);
		// The local row gets an encoded template but no image. Its single minutia at (12, 340)
		// lies inside the 256 by 360 template size.
		DecodedTemplate template = new DecodedTemplate();
		template.width = 256;
		template.height = 360;
		template.minutiae.add(new Minutia(new Point(12, 340), (byte) 200, MinutiaType.Bifurcation));
		local.setSafisIsoTemplate(new TemplateEncoder().encode(template));
		AppDatabase.getInstance().getFingerTable().store(local);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// run() is called directly on the test thread instead of being scheduled, so the table is
		// read only after it returns.
		new QueryBRImagesJob(new Comms(activity), Collections.singletonList(uuid)).run();

		assertArrayEquals(new byte[] {4, 5, 6},
				AppDatabase.getInstance().getFingerTable().findByUuid(FingerPrintPojo.class, uuid).getImage());
	}
}
