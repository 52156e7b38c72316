/*
 * Shifts work-session dates between device-local wall time and UTC wall time before upload and
 * after download. The Date overloads keep the clock fields and swap only the zone. The pojo
 * overloads rewrite beginAt, endAt, day and month of every session in place.
 */
package com.fenritix.anid.app.fingers.service;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.fenritix.anid.web.service.pojo.params.SynchIn;
import com.fenritix.anid.web.service.pojo.params.SynchOut;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.Date;

public class SynchDateConverter {

    public static final DateTimeZone serverTz = DateTimeZone.UTC;

    public static Date toServer(Date dt) {
        // For example, in a UTC+2 zone, 10:00 local (08:00Z) becomes 10:00Z, and fromServer turns
        // 10:00Z back into 10:00 local; null passes through unchanged.
        return dt == null ? null : new DateTime(dt)
            .withZone(DateTimeZone.getDefault())
            .withZoneRetainFields(serverTz)
            .toDate();
    }

    public static Date fromServer(Date dt) {
        return dt == null ? null : new DateTime(dt)
            .withZone(serverTz)
            .withZoneRetainFields(DateTimeZone.getDefault())
            .toDate();
    }

    public static void toServer(SynchIn raw) {
        for (WorkSessionPojo r : raw.getClientWorkSession()) {
            r.setBeginAt(toServer(r.getBeginAt()));
            r.setEndAt(toServer(r.getEndAt()));
            r.setDay(toServer(r.getDay()));
            r.setMonth(toServer(r.getMonth()));
        }
    }

    public static void fromServer(SynchOut out) {
        for (WorkSessionPojo r : out.getServerNewOrUpdatedSessions()) {
            r.setBeginAt(fromServer(r.getBeginAt()));
            r.setEndAt(fromServer(r.getEndAt()));
            r.setDay(fromServer(r.getDay()));
            r.setMonth(fromServer(r.getMonth()));
        }
    }


}
