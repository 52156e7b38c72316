/*
 * Serves the work session logic through WorkSessionPort by delegating each call to a table
 * obtained from the AppDatabase singleton, plus one JSON store entry for the work hour settings.
 * It keeps no state of its own.
 */
package app.database.tables;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.session.IWorkSession;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import worksession.WorkSessionPort;

public class WorkSessionSource implements WorkSessionPort{


    @Override
    public Long getOrgNodeId(long partnerId) {
        return AppDatabase.getInstance().getOrgNodeLinkTable().findCurrentOrgNodeId(partnerId);
    }

    @Override
    public WorkSessionPojo getSession(long partnerId) {
        return  AppDatabase.getInstance().getWorkSessionTable().findOpenSession(partnerId);
    }

    @Override
    public List<IWorkSession> getSessions(long partnerId, Date from, Date to) {
        // The double cast through the raw List is unchecked and relies on every element that
        // listInRange returns implementing IWorkSession.
        return (List<IWorkSession>) (List) AppDatabase.getInstance().getWorkSessionTable().listInRange(partnerId, from, to);
    }

    @Override
    public WorkHourSpec getWorkHourSpec() {
        return AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec",WorkHourSpec.class);
    }

    @Override
    public WorkSessionPojo createSession() {
        // The new session only gets a random UUID and is not stored until saveSession writes it
        // with insertOrReplace.
        return new WorkSessionPojo(UUID.randomUUID());
    }

    @Override
    public void saveActivity(PartnerActivity record) {
        AppDatabase.getInstance().getPartnerActivityTable().insert(record);
    }

    @Override
    public void saveSession(WorkSessionPojo session) {
        AppDatabase.getInstance().getWorkSessionTable().insertOrReplace(session);
    }
}
