/*
 * Shows up to eight face thumbnails in a fixed row of image slots from the faces_row layout. Slot
 * views are collected in onCreateView, so setFacesToShow and setFaceBitmap work only after the
 * view exists. Callers first choose how many slots are visible, then fill each one by index.
 */
package com.fenritix.anid.app.face.capture;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenritix.anid.app.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FacesRowFragment extends Fragment {

	private int facesToShow = 8;

	private List<ImageView> faceViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.faces_row, container, false);
		
		// A fixed list in layout order: index 0 is face_row_01 and index 7 is face_row_08.
		faceViews = Arrays.asList(
				(ImageView)view.findViewById(R.id.face_row_01),
				(ImageView)view.findViewById(R.id.face_row_02),
				(ImageView)view.findViewById(R.id.face_row_03),
				(ImageView)view.findViewById(R.id.face_row_04),
				(ImageView)view.findViewById(R.id.face_row_05),
				(ImageView)view.findViewById(R.id.face_row_06),
				(ImageView)view.findViewById(R.id.face_row_07),
				(ImageView)view.findViewById(R.id.face_row_08)
				);
		
		return view;
	}
	
	public void setFacesToShow(int facesToShow) {
		if (facesToShow <= 0 || facesToShow > 8) {
			throw new IllegalArgumentException(String.format(Locale.US, "facesToShow > 0 && facesToShow <= %d", 8));
		}
		this.facesToShow = facesToShow;
		for (int i = 0; i < faceViews.size(); i++) {
			// GONE removes the unused slots from the layout. For example, facesToShow = 3 shows
			// slots 0 to 2 and collapses slots 3 to 7.
			faceViews.get(i).setVisibility(i < facesToShow ? View.VISIBLE : View.GONE);
		}
	}

	public void setFaceBitmap(int pos, Bitmap bitmap) {
		// pos is a zero-based slot index from 0 to 7; any other value throws
		// IndexOutOfBoundsException from the list.
		faceViews.get(pos).setImageBitmap(bitmap);
	}
}
