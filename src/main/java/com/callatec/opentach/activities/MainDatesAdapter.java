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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * List adapter.
 * 
 */
public class MainDatesAdapter extends ArrayAdapter<DownloadType> {
	
	/**
	 * Shared by all instances and fixed to the device locale when the class loads. The pattern
	 * gives day, month and two-digit year separated by slashes. SimpleDateFormat is not
	 * thread-safe, so use it from one thread only, as getView does.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
	
	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            parent context.
	 */
	public MainDatesAdapter(final Context context) {
		// Fixed-size list from DownloadType.listOptions; add or remove throws
		// UnsupportedOperationException.
		super(context, 0, 0, Arrays.asList(DownloadType.listOptions));
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View rowView = convertView;
		
		DownloadType type = getItem(position);
		if (rowView == null) {
			final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = vi.inflate(R.layout.opentach_main_list_item, null);
		}

		((TextView) rowView.findViewById(R.id.title)).setText(type.getListTextRes());
		
		// Only the second item shows dates
		if (position != 1) {
			// Only position 1 shows the date panel; every other row hides it and shows the spacer,
			// as a recycled row may come from position 1.
			rowView.findViewById(R.id.paneldates).setVisibility(View.GONE);
			rowView.findViewById(R.id.space_nodates).setVisibility(View.VISIBLE);
		} else {
			// Position 1 hides the spacer and fills both dates. The list's context must be a
			// TachoDownloadActivity, or the cast throws ClassCastException.
			rowView.findViewById(R.id.space_nodates).setVisibility(View.GONE);
			rowView.findViewById(R.id.paneldates).setVisibility(View.VISIBLE);
			// Set dates
			TachoDownloadActivity activity = (TachoDownloadActivity) parent.getContext();
			((TextView) rowView.findViewById(R.id.datestart)).setText(dateFormat.format(activity.getStartDate()));
			((TextView) rowView.findViewById(R.id.dateend)).setText(dateFormat.format(activity.getEndDate()));
		}
		
		// Listener for the help button
		Button button = (Button) rowView.findViewById(R.id.button_help);
		// Get texts to show
		MoreInfo moreInfo = new MoreInfo();
		// A new listener is made on every bind, so a recycled row shows help for its current item.
		moreInfo.setTitle(rowView.getContext().getString(type.getListTextRes()));
		moreInfo.setText(rowView.getContext().getString(type.getDescriptionRes()));
		button.setOnClickListener(new MoreInfoClickListener(moreInfo));
		
		return rowView;
	}
	
}
