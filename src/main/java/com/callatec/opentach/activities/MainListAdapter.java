/*
 * Turns DownloadType.readerOptions into list rows. Each row reuses or inflates the shared main
 * list item layout, shows the option's title, hides the date panel, and wires the help button to a
 * MoreInfoClickListener that carries the option's title and description strings.
 */
package com.callatec.opentach.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.callatec.DownloadType;
import com.callatec.R;

import java.util.Arrays;

/**
 * List adapter.
 * 
 */
public class MainListAdapter extends ArrayAdapter<DownloadType> {
	
	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            parent context.
	 */
	public MainListAdapter(final Context context) {
		// The resource and text view ids are 0 because getView builds every row itself and never
		// uses the base adapter's default row.
		super(context, 0, 0, Arrays.asList(DownloadType.readerOptions));
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View rowView = convertView;
		
		DownloadType type = getItem(position);
		// A recycled row is rebound in full below, so only a missing row needs inflating.
		if (rowView == null) {
			final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = vi.inflate(R.layout.opentach_main_list_item, null);
		}

		((TextView) rowView.findViewById(R.id.title)).setText(type.getListTextRes());
		
		// No dates in list view mode
		rowView.findViewById(R.id.paneldates).setVisibility(View.GONE);
		
		// Listener for the help button
		Button button = (Button) rowView.findViewById(R.id.button_help);
		// Get texts to show
		MoreInfo moreInfo = new MoreInfo();
		moreInfo.setTitle(rowView.getContext().getString(type.getListTextRes()));
		moreInfo.setText(rowView.getContext().getString(type.getDescriptionRes()));
		// A fresh MoreInfo and listener replace any left on a recycled row, so the help text
		// always matches this position.
		button.setOnClickListener(new MoreInfoClickListener(moreInfo));
		
		return rowView;
	}
	
}
