package com.callatec.opentach.activities.stations;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.callatec.R;
import com.callatec.opentach.activities.stations.beans.Province;
import com.callatec.opentach.activities.stations.beans.Station;
import com.callatec.opentach.activities.stations.beans.StationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment used to show a list of stations.
 * 
 */
public class StationsListFragment extends androidx.fragment.app.Fragment {
	
	private StationsExpandableAdapter adapter;
	
	private ExpandableListView listView;
	
	protected StationsPagerAdapter stationData;
	
	/**
	 * Builds the contents of the expandable list view.
	 * 
	 * @param stations
	 *        simple stations list.
	 * @return <code>SparseArray<Province></code> grouped stations.
	 */
	private SparseArray<Province> groupByProvince(final StationList stations) {
		// List of province names
		List<String> names = new ArrayList<String>();
		
		// Used to build the list of provinces
		Map<String, Province> provinces = new HashMap<String, Province>();
		
		// Fix nulls
		for (Station station : stations.getStations()) {
			// Null names must be replaced first, because the name comparator below calls compareTo
			// on getName() and would throw on null. This changes the Station objects passed in.
			if (station.getName() == null) {
				station.setName("---");
			}
		}
		// Build the province list
		for (Station station : stations.getStations()) {
			// Remove nulls with a default string representation
			String name = station.getProvince();
			// Stations with no province are grouped under "---"; the station itself keeps its null
			// province.
			if (name == null) {
				name = "---";
			}
			
			// Get or create province
			Province province = provinces.get(name);
			// A name is added to names only when its province is first created, so names has no
			// duplicates.
			if (province == null) {
				province = new Province(name);
				provinces.put(name, province);
				names.add(name);
			}
			
			// Add this station
			province.addStation(station);
		}
		
		// And now the expandable lists structure
		Collections.sort(names);
		// Order station lists
		for (String name : names) {
			// String.compareTo is case-sensitive, so uppercase sorts before lowercase. For
			// example, "Zamora" comes before "alava", and the same holds for province names.
			List<Station> currentList = provinces.get(name).getStations();
			Collections.sort(currentList, new Comparator<Station>() {
				
				@Override
				public int compare(final Station lhs, final Station rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			});
		}
		// Build sparse array
		SparseArray<Province> list = new SparseArray<Province>(10);
		int i = 0;
		for (String name : names) {
			list.put(i++, provinces.get(name));
		}
		return list;
	}

	// Creates the fragment's view
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		//Transform station data into a sparse array
		listView = (ExpandableListView) inflater.inflate(R.layout.opentach_station_list, container, false);
		// setStationData must be called before the view is created, or stationData is null here.
		SparseArray<Province> groups = groupByProvince(stationData.getStationList());
		adapter = new StationsExpandableAdapter(getActivity(), groups);
		listView.setAdapter(adapter);
		listView.setEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		return listView;
	}

	/**
	 * Sets a reference for the station data contained in the holding activity.
	 * 
	 * @param stationData
	 *        pager adapter which contains de station record.
	 */
	public void setStationData(final StationsPagerAdapter stationData) {
		this.stationData = stationData;
	}
}
