/*
 * Writes the body of one successful HTTP response to a file in the app's private files area on a
 * background thread, then offers that file to other apps. AsyncTask runs doInBackground and then
 * writeResponseToFile off the UI thread. The returned File is passed to onPostExecute, which calls
 * shareFile on the UI thread. Write failures are logged and rethrown unchecked, so no share
 * happens after a failed write. Log entries are tagged with HeadcountDialog's simple name.
 */
package export;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportShareTask extends AsyncTask<Response<ResponseBody>, String, File>
{
	private static final String TAG = HeadcountDialog.class.getSimpleName();

	private final Context context;
	private final String subject;
	private final String mimeType;
	private final String fileNamePrefix;
	private final String fileExtension;

	@SafeVarargs
	@Override
	protected final File doInBackground(Response<ResponseBody>... params)
	{
		return writeResponseToFile(params);
	}

	@Override
	protected void onPostExecute(File file)
	{
		shareFile(file);
	}

	public ExportShareTask(Context context, String fileNamePrefix, String fileExtension, String mimeType, String subject)
	{
		this.context = context;
		this.fileNamePrefix = fileNamePrefix;
		this.fileExtension = fileExtension;
		this.mimeType = mimeType;
		this.subject = subject;
	}

	@SafeVarargs
	protected final File writeResponseToFile(Response<ResponseBody>... requests)
	{
		// Exactly one response is accepted per run; null or several raise
		// IllegalArgumentException.
		if (requests == null || requests.length > 1)
			throw new IllegalArgumentException("Should process only one response at a time");

		Response<ResponseBody> response = requests[0];

		// The caller must check success first, because only a successful body is the file content.
		if (!response.isSuccessful())
			throw new IllegalArgumentException("Response had to be verified successful before calling");

		try
		{
			File dir = new File(context.getFilesDir(), "shared_files");
			//noinspection ResultOfMethodCallIgnored
			dir.mkdir();
			// The name is prefix plus extension, for example "Headcount_A1_label" + ".xls".
			// Repeating an export with the same name truncates and overwrites the earlier file.
			File file = new File(dir.getAbsolutePath() + "/" + fileNamePrefix + fileExtension);
			file.deleteOnExit();

			FileOutputStream outputStream = new FileOutputStream(file);
			try
			{
				// bytes() reads the whole body into memory and consumes it, so a response can be
				// written only once.
				outputStream.write(response.body().bytes());
			}
			finally
			{
				// Closing in finally releases the stream even when the write throws.
				outputStream.close();
			}

			return file;
		}
		catch (IOException e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
			throw new RuntimeException(e);
		}
	}

	protected void shareFile(File file)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(mimeType);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// FileProvider turns the private path into a content URI for the receiving app.
		// getUriForFile only maps files under paths configured for this authority.
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(context, "com.fenritix.anid.fileprovider", file));

		try
		{
			context.startActivity(shareIntent);
		}
		catch (ActivityNotFoundException ex)
		{
			// When no app can handle the send intent, the exception message is shown in a dialog
			// instead of crashing.
			new AlertDialog.Builder(context).setTitle("Error").setMessage(ex.getMessage()).create().show();
		}
	}
}
