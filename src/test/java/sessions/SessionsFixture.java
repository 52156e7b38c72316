package sessions;

import android.preference.PreferenceManager;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.TimeZone;
import java.util.UUID;

/** Test set-up shared by the work-session tests. */
public final class SessionsFixture {
	private SessionsFixture() {
	}

	/** The database the app opened on start, with the default work-hour spec. */
	public static AppDatabase openDatabase() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Loaders and tasks run their background part at once, on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppDatabase db = AppDatabase.getInstance();
		db.getJsonStoreTable().put("WorkHourSpec", new WorkHourSpec(UUID.randomUUID()));
		return db;
	}

	public static PartnerRecord partner(long id, String name) {
		PartnerRecord partner = new PartnerRecord();
		partner.setId(id);
		partner.setName(name);
		partner.setExternalId("E" + id);
		AppDatabase.getInstance().getPartnerTable().save(partner);
		return partner;
	}

	/** Logs the user in as AuthenticationActivity leaves it: a users row and the authUser/authUserPartId preferences. */
	public static void login(String username, UserRole role, long partnerId) {
		partner(partnerId, username);
		UserPojo user = new UserPojo();
		user.setId(partnerId);
		user.setUserName(username);
		user.setPartnerId(partnerId);
		user.setRole(role);
		AppDatabase.getInstance().getUserTable().save(user);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("authUser", username).putLong("authUserPartId", partnerId).commit();
	}
}
