/*
 * Shows an image from raw encoded bytes in a dialog. newInstance stores the bytes in the argument
 * bundle, which the framework keeps across recreation. onCreateView decodes the bytes into a
 * Bitmap and puts it in the layout's image view.
 */
package app.views;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenritix.anid.app.R;

/**
 * Usage example:
 * <code>ImageDialogFragment.newInstance(someByteArray).show(getFragmentManager(), "TAG");</code>
 */
public class ImageDialogFragment extends DialogFragment {

    public static ImageDialogFragment newInstance(byte[] imageData) {
        ImageDialogFragment fragment = new ImageDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreateView.
        bundle.putByteArray("image", imageData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.image_view, container);
        byte[] imageData = getArguments().getByteArray("image");
        assert imageData != null;
        ImageView image = (ImageView) root.findViewById(R.id.image);
        // BitmapFactory returns null for bytes it cannot decode, which leaves the image view
        // empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        image.setImageBitmap(bitmap);
        return root;
    }
}
