/*
 * Fetches fingerprint records by UUID from the server and copies their images into local records
 * that have none. run sends the user name, ANDROID_ID and auth token held by Comms together with
 * the ID list. A null reply or an IOException ends the job quietly, without a retry.
 */
package com.fenritix.anid.app.fingers.service.jobs;

import app.server.ServerClient;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.params.QueryBRsOut;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class QueryBRImagesJob implements Runnable {

    private static final String TAG = QueryBRImagesJob.class.getSimpleName();
    private final Comms comms;
    private final List<UUID> brIds;

    public QueryBRImagesJob(Comms comms, List<UUID> brIds) {
        this.comms = comms;
        this.brIds = brIds;
    }

    @Override
    public void run() {
        QueryBRsOut in;
        try {
            in = ServerClient.getInstance().queryBRs(
                    comms.getUsername(),
                    comms.getAndroidId(),
                    comms.getAuthToken(),
                    brIds);
            if (null == in)
                return;
        } catch (IOException e) {
            return;
        }

        for (FingerPrintPojo remoteBR : in.getBrs()) {
            // fetch image in database, set it, and update the db record
            FingerPrintPojo br = AppDatabase.getInstance().getFingerTable().findByUuid(
                    FingerPrintPojo.class, remoteBR.getUuid());
            // Only an empty local image is filled, so an image already stored on the device is
            // never overwritten by the server copy.
            if (br.getImage() == null) {
                br.setImage(remoteBR.getImage());
                AppDatabase.getInstance().getFingerTable().update(br);
            }
        }
    }

}
