/*
 * Lets the user pick one of the months the server has reports for, then fetches that month's
 * headcount report and shares it as an .xls file. onCreateDialog starts an asynchronous request
 * for the months and returns the dialog at once, so the spinner starts empty and is filled when
 * the response arrives. The Share button parses the selected label back into a YearMonth. It then
 * requests the report and hands a successful response to ExportShareTask. Every failure is shown
 * in a separate error AlertDialog.
 */
package export;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import okhttp3.ResponseBody;

import time.DateFormatter;
import time.DatePatterns;
import time.YearMonth;

import format.MonthFormatter;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.security.ClientAccount;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HeadcountDialog extends DialogFragment
{
	private static final String TAG = HeadcountDialog.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Spinner spinner = new Spinner(getActivity());

		// This request is sent again every time the dialog is created, and its callback may run
		// after the dialog is already visible.
		com.fenritix.anid.app.AnIDApplication.restClient.reportApi.getAvailableMonths().enqueue(new Callback<List<Date>>()
		{
			@Override
			public void onResponse(Call<List<Date>> call, Response<List<Date>> response)
			{
				// The fragment may have been detached before the response arrives; without an
				// activity there is nothing to fill or show, so the response is dropped.
				if (getActivity() == null)
					return;
				if (response.isSuccessful())
				{
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item);
					// Sorting a copy leaves the response body's own list untouched.
					ArrayList<Date> dates = new ArrayList<>(response.body());
					Collections.sort(dates, new Comparator<Date>()
					{
						@Override
						public int compare(Date date, Date date2)
						{
							return compareDates(date, date2);
						}

						public int compareDates(Date date, Date date2)
						{
							// Arguments are reversed, so the order is newest first. For example,
							// months in the order Jan, Mar, Feb become Mar, Feb, Jan. The spinner
							// selects the first item by default, which is the latest month.
							return date2.compareTo(date);
						}
					});
					for (Date date : dates)
					{
						// The label is built by formatting the date with the MONTH_YEAR pattern
						// and then passing that through MonthFormatter. The Share handler parses
						// the label back with MonthFormatter.parse, so both sides must agree on
						// this format.
						adapter.add(
								MonthFormatter.getInstance().format(
									new DateFormatter(date.getTime()).withPattern(DatePatterns.MONTH_YEAR).format()));
					}

					spinner.setAdapter(adapter);
				}
				else
				{
					Log.e(TAG, response.message());
					new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage(response.message()).create().show();
				}
			}

			@Override
			public void onFailure(Call<List<Date>> call, Throwable t)
			{
				// Failures are logged even when detached; the dialog needs an attached activity.
				Log.e(TAG, Log.getStackTraceString(t));
				if (getActivity() == null)
					return;
				new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage(t.getMessage()).create().show();
			}
		});

		return new AlertDialog.Builder(getActivity())
				.setTitle("Headcount (monthly)")
				.setView(spinner)
			.setPositiveButton("Share", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// The selection is null while the spinner has no items, either because
						// months are still loading or because loading failed, so the click does
						// nothing.
						String options = (String) spinner.getSelectedItem();
						if (options == null)
							return;
						final YearMonth selectedMonth = MonthFormatter.getInstance().parse(options);
						// The activity is captured now so that the report callbacks can still
						// build dialogs and the share task after this listener returns.
						final Context context = getActivity();

						if (context == null)
							throw new RuntimeException("context is null");

						// The device's default locale is sent with the month so the server can
						// localise the report.
						com.fenritix.anid.app.AnIDApplication.restClient.reportApi
								.getHeadcount(selectedMonth.getYear(), selectedMonth.getMonth(), Locale.getDefault())
								.enqueue(new Callback<ResponseBody>()
								{
									@Override
									public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
									{
										if (response.isSuccessful())
										{
											// The account id is read from the "Account" entry of
											// the local JSON store.
											String accountId = AppDatabase.getInstance().getJsonStoreTable()
													.get("Account", ClientAccount.class).getAccountId();
											// The name is "Headcount_" plus account id plus the
											// spinner label. It is used both as the file name
											// prefix and, with ".xls" appended, as the share
											// subject.
											String fileName = String.format("Headcount_%s_%s", accountId, options);
											// The response is passed only after its success was
											// checked above, which ExportShareTask requires.
											new ExportShareTask(context, fileName, ".xls",
													"application/vnd.ms-excel", fileName + ".xls").execute(response);
										}
										else
										{
											new AlertDialog.Builder(context)
													.setTitle("Error")
													.setMessage(response.message())
													.create()
													.show();
										}
									}

									@Override
									public void onFailure(Call<ResponseBody> call, Throwable t)
									{
										new AlertDialog.Builder(context)
												.setTitle("Error")
												.setMessage(t.getMessage())
												.create()
												.show();
									}
								});
					}
				})
				.create();
	}
}
