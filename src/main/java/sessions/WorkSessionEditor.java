/*
 * Each public method loads a session by uuid and rejects it if its state flags are wrong. It then
 * rewrites begin and end ids, times and flags. After that it either saves the session locally with
 * a table update or runs it through a WorkSessionRunner, calling start before finish. The fixed
 * flag marks a manual edit. reopenSession reverses a fix, a delete or a merge, and it uses
 * findMergedSibling to locate the session a merge removed.
 */
package sessions;

import app.database.tables.WorkSessionSource;

import worksession.WorkSessionRunner;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Static edits to a session's begin, end, fixed, merged and removed state. The changed session is
 * pushed through WorkSessionRunner.
 */
public final class WorkSessionEditor
{
	/**
	 * Closes an open session at endedAt. If endedAt lies before the stored begin, the stored begin
	 * becomes the end and endedAt becomes a begin with no activity id. For example, begin 09:00
	 * with id B and endedAt 08:00 give 08:00 to 09:00 with begin id null and end id B.
	 */
	public static void fixSession(UUID sessionId, Date endedAt)
	{
		WorkSessionPojo session = AppDatabase.getInstance().getWorkSessionTable().findByUuid(WorkSessionPojo.class, sessionId);

		// Only a session with no end activity can be fixed; the message text stands as written.
		if (session.getEndId() != null)
			throw new IllegalArgumentException("endId is null");
		if (session.isFixed())
			throw new IllegalArgumentException("session already fixed");

		if (endedAt.before(session.getBeginAt()))
		{
			session.setEndAt(session.getBeginAt());
			session.setEndId(session.getBeginId());
			session.setBeginId(null);
			session.setBeginAt(endedAt);
		}
		else
		{
			// In this branch the end keeps a null endId, which reopenSession relies on to tell
			// this case apart.
			session.setEndAt(endedAt);
		}
		session.setFixed(true);

		WorkSessionRunner job = new WorkSessionRunner(session, new WorkSessionSource());
		job.start();
		job.finish();
	}

	/**
	 * Finds the session a merge removed: it must be merged, removed and fixed, have a begin or end
	 * id equal to aid or bid, and not be id itself. Ids are embedded as SQL literals instead of
	 * bind arguments. Zero or several matches both raise IllegalStateException.
	 */
	private static WorkSessionPojo findMergedSibling(UUID id, UUID aid, UUID bid)
	{
		String aidString = CursorValues.toSqlLiteral(aid);
		String bidString = CursorValues.toSqlLiteral(bid);
		String q = String.format(
			"merged=1 AND removed=1 AND fixed=1 AND " +
			"(beginId in (%s,%s) OR " +
			"endId in (%s,%s)) AND " +
			"uuid != %s", aidString, bidString, aidString, bidString, CursorValues.toSqlLiteral(id));
		List<WorkSessionPojo> candidates = AppDatabase.getInstance().getWorkSessionTable().queryRecords(WorkSessionPojo.class, q, null);
		if (candidates.size() != 1)
			throw new IllegalStateException("more than one records found");
		return candidates.get(0);
	}

	public static void mergeSessions(UUID aUuid, UUID bUuid)
	{
		// The reference check covers both ids being null, and equals covers equal values in
		// different objects.
		if (aUuid == bUuid || (aUuid != null && aUuid.equals(bUuid)))
			throw new IllegalArgumentException("trying to merge session into itself");

		WorkSessionPojo aSession = AppDatabase.getInstance().getWorkSessionTable().findByUuid(WorkSessionPojo.class, aUuid);
		WorkSessionPojo bSession = AppDatabase.getInstance().getWorkSessionTable().findByUuid(WorkSessionPojo.class, bUuid);

		if (aSession.getEndId() != null)
			throw new IllegalStateException("session to merge already has an end");
		if (aSession.isFixed())
			throw new IllegalStateException("session to merge is already fixed");
		if (bSession.getEndId() != null)
			throw new IllegalStateException("session to merge into already has an end");
		if (bSession.isFixed())
			throw new IllegalStateException("session to merge into is already fixed");

		// b ends up spanning from the earlier begin to the later one. If a begins at 08:00 and b
		// at 09:00, b becomes 08:00 to 09:00. If a begins at 10:00 instead, b becomes 09:00 to
		// 10:00.
		if (aSession.getBeginAt().before(bSession.getBeginAt()))
		{
			bSession.setEndId(bSession.getBeginId());
			bSession.setEndAt(bSession.getBeginAt());
			bSession.setBeginId(aSession.getBeginId());
			bSession.setBeginAt(aSession.getBeginAt());
		}
		else
		{
			bSession.setEndId(aSession.getBeginId());
			bSession.setEndAt(aSession.getBeginAt());
		}

		// These are the exact flags findMergedSibling queries, so reopenSession can later find and
		// restore a.
		aSession.setRemoved(true);
		aSession.setMerged(true);
		aSession.setFixed(true);

		bSession.setFixed(true);

		// a is stored only locally. Only b goes through WorkSessionRunner.
		AppDatabase.getInstance().getWorkSessionTable().update(aSession);

		WorkSessionRunner job = new WorkSessionRunner(bSession, new WorkSessionSource());
		job.start();
		job.finish();
	}

	/**
	 * Marks the session removed and fixed and saves it locally only, without a WorkSessionRunner.
	 */
	public static void deleteSession(UUID sessionId)
	{
		WorkSessionPojo session = AppDatabase.getInstance().getWorkSessionTable().findByUuid(WorkSessionPojo.class, sessionId);

		if (session.getLocalDeleted())
			throw new IllegalStateException("session is already deleted locally");

		if (session.isFixed())
			throw new IllegalStateException("session is already fixed");

		session.setRemoved(true);
		session.setFixed(true);

		AppDatabase.getInstance().getWorkSessionTable().update(session);
	}

	/**
	 * Undoes a fix, delete or merge. A removed session is simply restored. A session with both ids
	 * is a merge survivor and is split from its sibling. A session with no begin id came from
	 * fixSession's early-end case. Any other session is a plain fix.
	 */
	public static void reopenSession(UUID sessionId)
	{
		WorkSessionPojo session = AppDatabase.getInstance().getWorkSessionTable().findByUuid(WorkSessionPojo.class, sessionId);
		if (!session.isFixed())
			throw new IllegalStateException("session is not fixed");

		if (session.isMerged())
			throw new IllegalStateException("session is merged");

		if (session.isRemoved())
		{
			session.setRemoved(false);
		}
		else if (session.getBeginId() != null && session.getEndId() != null)
		{
			WorkSessionPojo second = findMergedSibling(session.getUuid(), session.getBeginId(), session.getEndId());
			second.setRemoved(false);
			second.setFixed(false);
			second.setMerged(false);

			WorkSessionRunner mergedJob = new WorkSessionRunner(second, new WorkSessionSource());
			mergedJob.start();
			mergedJob.finish();

			// A sibling sharing the survivor's begin supplied the earlier begin in mergeSessions.
			// The survivor therefore returns to its original begin, which had been moved into the
			// end fields. Otherwise the sibling supplied the end, which is simply cleared.
			if (second.getBeginId().equals(session.getBeginId()))
			{
				session.setBeginId(session.getEndId());
				session.setBeginAt(session.getEndAt());
				session.setEndId(null);
				session.setEndAt(null);
			}
			else
			{
				session.setEndId(null);
				session.setEndAt(null);
			}
		}
		else if (session.getBeginId() == null)
		{
			// This reverses fixSession's early-end case: the stored end holds the original begin
			// and is moved back, and endedAt is discarded.
			session.setBeginId(session.getEndId());
			session.setBeginAt(session.getEndAt());
			session.setEndAt(null);
			session.setEndId(null);
		}
		else
		{
			// Here endId is already null because the cases with both ids or with no begin id are
			// handled above, so only the end time is cleared.
			session.setEndAt(null);
		}

		// Every branch reaches this point, including the restored deleted session, which now goes
		// through the runner even though deleteSession only saved it locally.
		session.setFixed(false);

		WorkSessionRunner job = new WorkSessionRunner(session, new WorkSessionSource());
		job.start();
		job.finish();
	}
}
