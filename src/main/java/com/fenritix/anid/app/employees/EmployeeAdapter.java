/*
 * Renders one list row per employee and lets the user select rows by tapping the face image, with
 * the selection itself kept by the SelectionAdapter base. Each row is inflated once, its child
 * views are cached in a ViewHolder stored as the row's tag, and later binds only refresh those
 * views. A bind shows the name, ids, team, username and a profile picture read from the face-image
 * table. It also shows fingerprint and face counts and icons for PIN, project prompt, no-verify
 * and being unable to clock in. getSelectedIds turns the current selection into partner ids.
 */
package com.fenritix.anid.app.employees;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.SelectionAdapter;
import com.fenritix.anid.app.database.AppDatabase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmployeeAdapter extends SelectionAdapter<EmployeeItem> {
	
	public EmployeeAdapter(Context c) {
		// getView inflates employees_row itself, so no row layout resource is handed to the base
		// adapter.
		super(c, 0);
	}
	
	/**
	 * Keeps the iteration order of getSelectedItems; an empty selection gives an empty list.
	 */
	public List<Long> getSelectedIds() {
		List<Long> ids = new ArrayList<Long>();
		for( EmployeeItem e : getSelectedItems() )
			ids.add(e.getPartnerId());
		return ids;
	}
	
	/**
	 * Holds the child views found once at inflation, so rebinding a recycled row skips repeated
	 * findViewById lookups.
	 */
	static private final class ViewHolder {
		private ImageView faceImage;
		private TextView nameText;
		private TextView idsText;
		private LinearLayout teamLayout;
		private TextView teamNameText;
		private ImageView fingerIcon;
		private TextView fingerCountText;
		private ImageView faceIcon;
		private TextView faceCountText;
		private LinearLayout usernameLayout;
		private TextView usernameText;
		private ImageView pinIcon;
		private TextView askProjectText;
		private ImageView cantClockInIcon;
		private ImageView noVerifyIcon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder; 
		EmployeeItem item = getItem(position);

		// Only a freshly inflated row gets a holder and a click listener; a recycled row reuses
		// both through its tag.
		if( convertView == null ) {
			// Inflate the view
			LayoutInflater lf = (LayoutInflater)getContext().getSystemService("layout_inflater");
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.employees_row, parent, false);

			holder.faceImage = (ImageView)convertView.findViewById(R.id.employee_image);
			holder.nameText = (TextView)convertView.findViewById(R.id.employee_name);
			holder.idsText = (TextView)convertView.findViewById(R.id.employee_ids);
			holder.teamLayout = (LinearLayout)convertView.findViewById(R.id.employee_team_layout);
			holder.teamNameText = (TextView)convertView.findViewById(R.id.employee_team_name);
			holder.cantClockInIcon = (ImageView)convertView.findViewById(R.id.employee_cantclockin);
			holder.fingerIcon = (ImageView)convertView.findViewById(R.id.employee_finger_icon);
			holder.fingerCountText = (TextView)convertView.findViewById(R.id.employee_finger_cnt);
			holder.faceIcon = (ImageView)convertView.findViewById(R.id.employee_face_icon);
			holder.faceCountText = (TextView)convertView.findViewById(R.id.employee_face_cnt);
			// The listener is attached once per row view and outlives many binds, so it reads the
			// current item from the image's tag instead of capturing the item of the first bind.
			holder.faceImage.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View view) {
					EmployeeItem item = (EmployeeItem)view.getTag();
					if( isSelected(item) ) {
						deselect(item);
					} else {
						select(item);
					}
					// Redraws the rows so the activated state set at the end of getView follows
					// the new selection.
					notifyDataSetChanged();
				}
			});
			holder.usernameLayout = (LinearLayout)convertView.findViewById(R.id.employee_username_layout);
			holder.usernameText = (TextView)convertView.findViewById(R.id.employee_username);
			holder.pinIcon = (ImageView)convertView.findViewById(R.id.employee_pin);
			holder.askProjectText = (TextView)convertView.findViewById(R.id.employee_ask_project);
			holder.noVerifyIcon = (ImageView)convertView.findViewById(R.id.employee_noverify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		// Has to be set on every bind, or a recycled row's click would toggle the item it showed
		// before.
		holder.faceImage.setTag(item);
		holder.nameText.setText(item.getName());
		holder.idsText.setText(item.getIds());
		// Load Partner image
		
		if( item.getProfilePictureId() == null ) {
			holder.faceImage.setImageResource(R.drawable.ic_face);
		} else {
			// Reads from the database on every bind; an item with a picture id but no stored bytes
			// falls back to the same default face icon as one with no id.
			byte []imageBytes = AppDatabase.getInstance().getFaceImageTable().getPicture(item.getProfilePictureId());
			if( imageBytes == null ) {
				holder.faceImage.setImageResource(R.drawable.ic_face);
			} else {
				InputStream inStream = new ByteArrayInputStream(imageBytes);
				Bitmap bitmap = BitmapFactory.decodeStream(inStream);
				holder.faceImage.setImageBitmap(bitmap);
			}
		}

		// Each section sets visibility in both branches, because a recycled row keeps whatever
		// visibility the previous item left.
		if( item.getTeamName() == null || item.getTeamName().isEmpty() ) {
			holder.teamLayout.setVisibility(View.GONE);
		} else {
			holder.teamLayout.setVisibility(View.VISIBLE);
			holder.teamNameText.setText(item.getTeamName());
		}
		
		// An employee can clock in with a fingerprint, a face or a PIN
		boolean canClockIn = false;
		// canClockIn becomes true if any fingerprint, face or PIN exists; for example, 0 fingers,
		// 2 faces and no PIN show only the face icon with ": 2".
		if( item.getFingerCount() > 0 ) {
			canClockIn = true;
			holder.fingerIcon.setVisibility(View.VISIBLE);
			holder.fingerCountText.setVisibility(View.VISIBLE);
			holder.fingerCountText.setText(String.format(Locale.US, ": %d", item.getFingerCount()));
		} else {
			holder.fingerIcon.setVisibility(View.GONE);
			holder.fingerCountText.setVisibility(View.GONE);
		}
		if( item.getFaceCount() > 0 ) {
			canClockIn = true;
			holder.faceIcon.setVisibility(View.VISIBLE);
			holder.faceCountText.setVisibility(View.VISIBLE);
			holder.faceCountText.setText(String.format(Locale.US, ": %d", item.getFaceCount()));
		} else {
			holder.faceIcon.setVisibility(View.GONE);
			holder.faceCountText.setVisibility(View.GONE);
		}

		if( item.getUserName() == null || item.getUserName().isEmpty() ) {
			holder.usernameLayout.setVisibility(View.GONE);
		} else {
			holder.usernameLayout.setVisibility(View.VISIBLE);
			holder.usernameText.setText(item.getUserName());
		}
		if( item.getPin() != null && !item.getPin().isEmpty() ) {
			canClockIn = true;
			holder.pinIcon.setVisibility(View.VISIBLE);
		} else {
			holder.pinIcon.setVisibility(View.GONE);
		}

		if( item.isAskProject() ) {
			holder.askProjectText.setVisibility(View.VISIBLE);
		} else {
			holder.askProjectText.setVisibility(View.GONE);
		}
		// The cannot-clock-in icon is shown only when there is no fingerprint, no face, no PIN and
		// no-verify is not allowed.
		if( canClockIn || item.isAllowNoVerify() ) {
			holder.cantClockInIcon.setVisibility(View.GONE);
		} else {
			holder.cantClockInIcon.setVisibility(View.VISIBLE);
		}
		
		if( item.isAllowNoVerify() ) {
			holder.noVerifyIcon.setVisibility(View.VISIBLE);
		} else {
			holder.noVerifyIcon.setVisibility(View.GONE);
		}
		// Activation mirrors selection so the row's state-based drawables can highlight selected
		// employees.
		convertView.setActivated(isSelected(item));
		
		return convertView;
	}
}
