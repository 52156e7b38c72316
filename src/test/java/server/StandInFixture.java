package server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.server.ServerClient;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.service.AbstractService;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.web.service.pojo.AuthResult;
import com.fenritix.anid.web.service.pojo.JsonStorePojo;
import com.fenritix.anid.web.service.pojo.params.AuthenticateIn;
import com.fenritix.anid.web.service.pojo.params.AuthenticateOut;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * For Robolectric tests: the stand-in server on a free loopback port with the app pointed at it
 * (general_server_url), a user of stubs/server/data.json signed in the way AuthenticationActivity
 * does it, and the local tables filled by synch passes of ConnectionService.
 */
public final class StandInFixture {

	private static StandInServer server;

	private StandInFixture() {}

	/**
	 * Starts a fresh stand-in and points general_server_url at it: ServerClient reads it on every
	 * call, and AnIDApplication rebuilds its RestClient when it changes. The device gets its
	 * ANDROID_ID, as every Android device has one.
	 */
	public static StandInServer start() throws Exception {
		return start(new File(StandInServer.DEFAULT_DATA_FILE));
	}

	public static StandInServer start(File dataFile) throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		server = StandInServer.start(0, dataFile);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("general_server_url", server.getUrl()).commit();
		return server;
	}

	public static void stop() {
		server.stop();
	}

	/**
	 * Signs in as AuthenticationActivity does on AUTHENTICATED (preferences, user saved). It also
	 * stores the user's rights hash, as the first synch would before it restarts the app.
	 */
	public static AuthenticateOut signIn(String username, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AuthenticateOut out = ServerClient.getInstance().authenticate(new AuthenticateIn(username, password, null,
				Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), null, Build.MANUFACTURER, Build.MODEL));
		if (out.getAuthResult() != AuthResult.AUTHENTICATED)
			throw new IllegalStateException("not signed in: " + out.getAuthResult());
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("authToken", out.getAuthToken())
				.putLong("mobileDeviceId", out.getMobileDeviceId())
				.putString("authUser", username)
				.putLong("authUserPartId", out.getAuthUser().getPartnerId())
				.commit();
		AppDatabase.getInstance().getUserTable().save(out.getAuthUser());
		JsonStorePojo rightsHash = new JsonStorePojo();
		rightsHash.setId("userRightsHash");
		rightsHash.setContentHash(out.getAuthUser().configHashCode());
		AppDatabase.getInstance().getJsonStoreTable().save(rightsHash);
		return out;
	}

	/**
	 * Binds ConnectionService as the main activity does (register a client), lets it synch, then
	 * shuts it down (one last pass) and waits until it has stopped. Returns the messages the
	 * client received, in order (copies).
	 */
	public static List<Message> syncLocalDb() throws Exception {
		ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
		Messenger messenger = new Messenger(service.onBind(new Intent()));
		final List<Message> received = new ArrayList<>();
		Message register = Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(Message.obtain(msg));
			}
		});
		messenger.send(register);
		waitFor(() -> received.stream().anyMatch(m -> m.what == ConnectionService.MSG_PROGRESS
				&& m.getData().getInt(ConnectionService.BUNDLE_PROGRESS_PERCENT) == ConnectionService.PROGRESS_OFF));
		messenger.send(Message.obtain(null, ConnectionService.MSG_SHUTDOWN));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		return received;
	}

	/** Idles the main looper until done (30 s at most). */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
