package worksession;

import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.session.IWorkSession;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.Date;
import java.util.List;

/**
 * What WorkSessionRunner needs from storage; implemented by app.database.tables.WorkSessionSource.
 */
public interface WorkSessionPort {
	/** The partner's current team, or null. */
	Long getOrgNodeId(long partnerId);

	/** The partner's session begun today and still open, or null. */
	WorkSessionPojo getSession(long partnerId);

	/** The partner's sessions begun in [from, to), in begin order. */
	List<IWorkSession> getSessions(long partnerId, Date from, Date to);

	WorkHourSpec getWorkHourSpec();

	WorkSessionPojo createSession();

	void saveActivity(PartnerActivity record);

	void saveSession(WorkSessionPojo session);
}
