/*
 * Downloads an app package from a given link into the app's files area, shows its progress, then
 * opens the system installer on it or shows a failure dialog. onCreateView wires the views and
 * starts a DownloadTask only when the static activeTask is empty, so a retained fragment whose
 * view is rebuilt does not download twice. The task reports percentages through onProgressUpdate
 * into the fragment's current views. When still attached, onPostExecute launches the install
 * intent through a FileProvider URI and finishes the activity. Cancelling sets the task's flag and
 * clears activeTask, and a mandatory upgrade hides the cancel button.
 */
package com.fenritix.anid.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenritix.anid.app.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class UpgradeFragment extends Fragment {

    public static synchronized UpgradeFragment newInstance(String newVersion, String updateLink, boolean isUpgradeRequired) {
        instance = new UpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("newVersion", newVersion);
        bundle.putString("updateLink", updateLink);
        bundle.putBoolean("updateRequired", isUpgradeRequired);
        instance.setArguments(bundle);
        return instance;
    }

    private static final String TAG = UpgradeFragment.class.getSimpleName();

    private static UpgradeFragment instance = null;
    /**
     * Shared across instances so a download outlives the view being rebuilt; cleared on cancel and
     * when a task finishes.
     */
    private static DownloadTask activeTask = null;

    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;

    public class DownloadTask extends AsyncTask<Void, Integer, String> {
        private Activity activity;
        private UpgradeFragment fragment;

        /**
         * Volatile because it is set from the UI thread and read by the download loop on the
         * background thread.
         */
        private volatile boolean cancelled = false;
        /**
         * Content length from the server, or -1 when it is unknown.
         */
        private int totalBytes;
        private String version;
        private String downloadUrl;

        public DownloadTask(UpgradeFragment fragment, String version, String downloadUrl) {
            this.fragment = fragment;
            this.activity = fragment.getActivity();
            this.version = version;
            this.downloadUrl = downloadUrl;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        protected String doInBackground(Void... ignored) {
            // The package is kept in the app's own shared_files folder, which no other app can
            // write, and the installer reads it through the FileProvider.
            File dir = new File(activity.getFilesDir(), "shared_files");
            dir.mkdir();
            String destination = dir.getPath() + "/" + "AnID.latest.apk";

            HttpURLConnection connection = null;
            InputStream is = null;
            OutputStream output = null;
            try {
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Asking for an uncompressed body keeps the content length equal to the bytes
                // read, so the percentage is meaningful.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                totalBytes = connection.getContentLength();
                publishProgress(0);

                is = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(destination);

                long total = 0;

                final byte data[] = new byte[1024];
                int count = is.read(data);
                // Cancelling stops the loop at the next read; the partial file is still returned,
                // but onPostExecute ignores it.
                while (!cancelled && count != -1) {
                    total += count;
                    // The multiplication is done in long to avoid overflow; e.g. 512000 of 1024000
                    // bytes gives 50, and an unknown length keeps reporting 0.
                    final int percentDone = totalBytes > 0 ? (int)((total * 100) / totalBytes) : 0;
                    publishProgress(percentDone);

                    output.write(data, 0, count);

                    count = is.read(data);
                }

                output.flush();
                output.close();
                is.close();

                // An empty body counts as failure and falls through to return null.
                if (total > 0) {
                    return destination;
                }
            } catch (Exception e) {
                Log.e(TAG, "Well that didn't work out so well...");
                Log.e(TAG, Log.getStackTraceString(e));
            } finally {
                closeQuietly(output);
                closeQuietly(is);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String destination) {
            // The activity is fetched again because the retained fragment may now belong to a
            // newer activity than the one captured at construction.
            activity = fragment != null ? fragment.getActivity() : null;
            // A cancelled download shows nothing; only a null destination, from an error or an
            // empty body, brings up the failure dialog.
            if (!cancelled && destination != null) {
                Intent promptInstall = new Intent();
                promptInstall.setAction(Intent.ACTION_VIEW);
                promptInstall.setDataAndType(FileProvider.getUriForFile(activity, "com.fenritix.anid.fileprovider", new File(destination)), "application/vnd.android.package-archive");
                // The installer gets temporary read access to the URI, since the file lies in
                // private storage.
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (fragment != null && activity != null) {
                    activity.startActivity(promptInstall);
                    activity.finish();
                }
            } else if (destination == null && fragment != null && activity != null) {
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.upgrade_failed)
                        .setMessage(R.string.upgrade_failed_please_contact_us)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }
                        })
                        .show();
            }
            UpgradeFragment.activeTask = null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (fragment != null && UpgradeFragment.this.getActivity() != null) {
                // Title and size are set on each update so they also reach views rebuilt after
                // recreation.
                fragment.titleView.setText(String.format(Locale.US, getString(R.string.upgrade_downloading_x), version));
                if (totalBytes > 0) {
                    fragment.messageView.setText(String.format(Locale.US, getString(R.string.upgrade_downloading_size_x), totalBytes));
                }
                // Progress values run from 0 to 100 as computed in doInBackground.
                fragment.progressBar.setProgress(progress[0]);
            }
        }
    }

    /**
     * Swallows close failures so cleanup in finally cannot replace the task's result with an
     * exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only flags the task; the running download ends at its next read and its result is ignored.
     */
    private void cancelTask() {
        if (activeTask != null) {
            Log.d(TAG, "Cancelling Task");
            activeTask.cancel();
            activeTask = null;
        }
    }

    private synchronized void cancelAndFinish() {
        cancelTask();
        getActivity().finish();
    }

    public UpgradeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its arguments across configuration changes, so onCreateView runs
        // again on the same fragment while the download carries on.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Stops any download when the fragment is really destroyed rather than retained.
        cancelTask();
        super.onDestroy();
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String version = getArguments().getString("newVersion");
        String downloadUrl = getArguments().getString("updateLink");
        boolean updateRequired = getArguments().getBoolean("updateRequired");

        View rootView = inflater.inflate(R.layout.upgrade_activity, container, false);
        titleView = (TextView) rootView.findViewById(R.id.upgrade_text1);
        messageView = (TextView) rootView.findViewById(R.id.upgrade_text2);
        progressBar = (ProgressBar) rootView.findViewById(R.id.upgrade_progressBar);

        View cancelBtn = rootView.findViewById(R.id.upgrade_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAndFinish();
            }
        });
        // A mandatory upgrade hides the cancel button; an optional one hides the text saying that
        // cancelling is not allowed.
        if (updateRequired) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.upgrade_cancel_not_allowed_txt).setVisibility(View.GONE);
        }

        // An existing task keeps running and reports into the views just found, since it writes
        // through this fragment's fields.
        if (activeTask == null) {
            messageView.setText(R.string.upgrade_connecting);
            assert version != null;
            assert downloadUrl != null;
            activeTask = new DownloadTask(this, version, downloadUrl);
            activeTask.execute();
        }

        return rootView;
    }
}
