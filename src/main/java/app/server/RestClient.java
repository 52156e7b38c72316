/*
 * Builds one OkHttp client whose interceptor adds the session headers to each outgoing request,
 * wraps it in a Retrofit instance with a Jackson converter and a main-thread callback executor,
 * and creates six service proxies from it that callers use through the public final fields. All
 * setup happens in the constructor, and the proxies share that one client. The session values are
 * read for each request rather than at construction, so a later log-in changes the headers without
 * rebuilding the client.
 */
package app.server;

import android.os.Handler;
import android.os.Looper;

import com.fenritix.anid.web.model.licensing.Subscription;
import com.fenritix.anid.web.service.pojo.GooglePurchasePojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's Retrofit services under one base URL (see UrlBuilder). Every request carries the
 * session of the SessionProvider as the headers authToken and mobileDeviceId; callbacks run on the
 * main thread.
 */
public class RestClient {

	public static final String HEADER_AUTH_TOKEN = "authToken";
	public static final String HEADER_MOBILE_DEVICE_ID = "mobileDeviceId";

	/**
	 * Retrofit turns each annotated method into a request whose path is resolved against the base
	 * URL.
	 */
	public interface DeviceApi {
		@Deprecated
		@GET("device/mobileDeviceId")
		Call<Long> getMobileDeviceId(@Query("androidId") String androidId);
	}

	public interface ReportApi {
		@GET("report/months")
		Call<List<Date>> getAvailableMonths();

		@GET("report/headcount")
		Call<ResponseBody> getHeadcount(@Query("year") int year, @Query("month") int month, @Query("locale") Locale locale);
	}

	public interface AccountService {
		@POST("account/recoverPassword")
		Call<Void> recoverPassword(@Query("username") String username);

		@POST("account/signup")
		Call<Void> signUp(@Query("username") String username, @Query("password") String password);
	}

	public interface PartnerService {
		@POST("partner/register")
		Call<PartnerRecord> registerPartner(@Body PartnerRecord partner);
	}

	public interface LogService {
		@GET("subscription")
		Call<Subscription> subscriptionCall();
	}

	public interface PurchaseService {
		@GET("purchase/google")
		Call<List<GooglePurchasePojo>> googlePurchaseList();

		@POST("purchase/google")
		Call<Void> googlePurchaseAdd(@Body GooglePurchasePojo purchase);

		/**
		 * {orderId} is filled from the argument, which Retrofit URL-encodes as a path segment.
		 */
		@POST("purchase/google/{orderId}/cancelled")
		Call<Void> googlePurchaseCancelled(@Path("orderId") String orderId);
	}

	public final DeviceApi deviceApi;
	public final ReportApi reportApi;
	public final AccountService accountService;
	public final PartnerService partnerService;
	public final LogService log;
	public final PurchaseService purchaseService;

	public RestClient(String baseUrl, final SessionProvider sessionProvider) {
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
			@Override
			public okhttp3.Response intercept(Chain chain) throws IOException {
				// header() replaces any value already set under this name, so a request never
				// carries two tokens.
				Request.Builder request = chain.request().newBuilder()
						.header(HEADER_AUTH_TOKEN, sessionProvider.getAuthToken());
				// The device id header is added only when the provider has one; before the first
				// log-in it is null and the request goes out without it.
				Long mobileDeviceId = sessionProvider.getMobileDeviceId();
				if (mobileDeviceId != null)
					request.header(HEADER_MOBILE_DEVICE_ID, mobileDeviceId.toString());
				return chain.proceed(request.build());
			}
		}).build();

		// callbackExecutor(mainThread::post) makes Retrofit run enqueue callbacks on the UI
		// thread, so callbacks can update views directly.
		final Handler mainThread = new Handler(Looper.getMainLooper());
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client)
				.callbackExecutor(mainThread::post)
				.addConverterFactory(JacksonConverterFactory.create(ServerClient.mapper))
				.build();

		// Relative paths such as "report/months" resolve under baseUrl only if it ends with "/".
		// Retrofit rejects a base URL without it, and UrlBuilder.build always appends one.
		deviceApi = retrofit.create(DeviceApi.class);
		reportApi = retrofit.create(ReportApi.class);
		accountService = retrofit.create(AccountService.class);
		partnerService = retrofit.create(PartnerService.class);
		log = retrofit.create(LogService.class);
		purchaseService = retrofit.create(PurchaseService.class);
	}
}
