package com.callatec.opentach.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.callatec.R;

/**
 * Fragment pager with the two main list pages.
 * 
 */
public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	
	// Page fragments
	private MainListFragment listFragment;
	
	private MainDatesListFragment datesFragment;
	
	public MainPagerAdapter(final androidx.fragment.app.FragmentManager fm) {
		super(fm);
	}
	
	// Number of pages
	@Override
	public int getCount() {
		// The page count is fixed at two and must match the positions handled in getItem().
		return 2;
	}
	
	// Fragment for the given page position
	@Override
	public androidx.fragment.app.Fragment getItem(final int position) {
		// Fragments are created on first request and cached, so repeated calls for one position
		// return the same instance.
		androidx.fragment.app.Fragment result = null;
		
		switch (position) {
		case 0:
			if (datesFragment == null) {
				datesFragment = new MainDatesListFragment();
			}
			result = datesFragment;
			break;
		// Position 1 and any other value, including one out of range, all give the list fragment.
		case 1:
		default:
			if (listFragment == null) {
				listFragment = new MainListFragment();
			}
			result = listFragment;
		}
		return result;
	}

	/**
	 * Fragment used to show a list !
	 */
	public static class MainListFragment extends androidx.fragment.app.Fragment {
		
		// List view of the page
		private ListView listView;

		// Bridge between the raw data and the list view
		private MainListAdapter adapter;

		// Creates the fragment's view
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			
			// attachToRoot is false because the caller attaches the returned view; true would add
			// it to container twice.
			listView = (ListView) inflater.inflate(R.layout.opentach_main_list, container, false);
			// A new adapter is built each time the view is created; the items come from a static
			// array, so nothing else carries over.
			adapter = new MainListAdapter(getActivity());
			listView.setAdapter(adapter);
			return listView;
		}
	}
	
	/**
	 * Fragment used to show a list !
	 */
	public static class MainDatesListFragment extends androidx.fragment.app.Fragment {
		
		// List view of the page
		private ListView listView;

		// Bridge between the raw data and the list view
		private MainDatesAdapter adapter;

		// Creates the fragment's view
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			
			listView = (ListView) inflater.inflate(R.layout.opentach_main_list, container, false);
			// This page uses MainDatesAdapter, whose row at position 1 casts the list's context to
			// TachoDownloadActivity.
			adapter = new MainDatesAdapter(getActivity());
			listView.setAdapter(adapter);
			return listView;
		}
	}
}
