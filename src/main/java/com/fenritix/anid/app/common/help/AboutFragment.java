/*
 * Shows an about screen: the layout is inflated first, then once the hosting activity exists its
 * title, version and release-notes text views are filled, the notes coming from a raw resource
 * read fully into a string.
 */
package com.fenritix.anid.app.common.help;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.util.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AboutFragment extends Fragment {

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups go through the activity, so they search its whole view hierarchy, which
        // holds this fragment's inflated layout by this point.
        TextView textView = (TextView) getActivity().findViewById(R.id.textTitle);
        textView.setText(AppInfo.getAppLabel(getActivity()));

        textView = (TextView) getActivity().findViewById(R.id.textVersion);
        textView.setText(AppInfo.getVersionName(getActivity()));

        textView = (TextView) getActivity().findViewById(R.id.textReleaseNotes);
        textView.setText(readRawResource(R.raw.release_notes));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    /**
     * Copies the resource into memory one byte at a time and decodes it with the platform default
     * charset; on an IOException the exception message is returned, so that text is shown in place
     * of the notes.
     */
    private String readRawResource(final int resId) {
        final InputStream input = getResources().openRawResource(resId);
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try {
            int i = input.read();
            while (i != -1) {
                buffer.write(i);
                i = input.read();
            }

            input.close();
        } catch (final IOException e) {
            return e.getMessage();
        }

        return buffer.toString();
    }
}
