/*
 * Shows MenuEntry.visibleItems as welcome menu rows. Each row gets the entry's title and icon, and
 * a marker that is visible only on the row the parent ListView reports as checked.
 */
package com.callatec.opentach.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatec.R;

import java.util.Arrays;

/**
 * Welcome menu list adapter.
 * 
 */
public class WelcomeListAdapter extends ArrayAdapter<MenuEntry> {
	
	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            parent context.
	 */
	public WelcomeListAdapter(final Context context) {
		// Items come from the static visibleItems array, which is chosen when MenuEntry is first
		// loaded, so the rows' order and length follow that array.
		super(context, 0, 0, Arrays.asList(MenuEntry.visibleItems));
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		MenuEntry title = getItem(position);
		
		View rowView = convertView;
		// Reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.opentach_welcome_list_item, null);
		}

		// Bind text
		TextView firstLine = (TextView) rowView.findViewById(R.id.text);
		firstLine.setText(title.getTitleRes());
		// Bind icon
		ImageView icon = (ImageView) rowView.findViewById(R.id.imageView);
		icon.setImageResource(title.getIconRes());
		// Bind marker, shown only for the checked item
		TextView marker = (TextView) rowView.findViewById(R.id.marker);
		// The parent must be a ListView. The marker is reset on every bind, so a recycled row
		// never keeps another row's marker, and a change of the checked item shows only when rows
		// are bound again.
		marker.setVisibility(((ListView) parent).isItemChecked(position) ? View.VISIBLE : View.GONE);

		return rowView;
	}
	
}
