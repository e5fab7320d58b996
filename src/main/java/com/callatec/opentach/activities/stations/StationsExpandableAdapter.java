/*
 * Backs an expandable list in which each group is a province, keyed by its position in a
 * SparseArray, and each group has one child row that shows one station at a time. The child row
 * starts at the first station, and its previous and next buttons bind that same view to the
 * neighbouring station of the province, so paging happens inside one row. The map button switches
 * the owning StationsBaseActivity to its map tab and centres it on the station. Group rows show
 * the province name, the station count and the expanded state.
 */
package com.callatec.opentach.activities.stations;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.callatec.R;
import com.callatec.android.component.CheckableLinearLayout;
import com.callatec.opentach.activities.stations.beans.Province;
import com.callatec.opentach.activities.stations.beans.Station;
import com.google.android.gms.maps.model.LatLng;

/**
 * Expandable stations list adapter.
 * 
 */
public class StationsExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Must be a StationsBaseActivity, because MapClickListener casts it to one.
     */
    public Activity                              activity;
    
    /**
     * Keys are expected to run from 0 to size minus 1, since group positions are passed straight
     * to get.
     */
    private final SparseArray<Province> provinces;
    
    public LayoutInflater inflater;
    
    public StationsExpandableAdapter(final Activity activity, final SparseArray<Province> provinces) {
        super();
        this.activity = activity;
        this.provinces = provinces;
        inflater = activity.getLayoutInflater();
    }
    
    /**
     * A null coordinate prints the placeholder. For example, latitude 40.4 and a null longitude
     * show "40.4 N   ? E".
     */
    private String formatCoordinate(final Double coordinate, final String nullValue) {
        return coordinate != null ? String.valueOf(coordinate) : nullValue;
    }
    
    /**
     * Gets the amount of stations for the province.
     * 
     * @param provider
     *        province index.
     * @return stations number.
     */
    public int getStationCount(final int provider) {
        // Read on each bind to decide whether the next button is enabled.
        return provinces.get(provider).getStations().size();
    }
    
    /**
     * Fills a station row for a province and station index. getChildView calls it for the first
     * station, and ChildNavigationListener calls it again to rebind the same view in place.
     */
    public void bindChildView(final View convertView, final int groupPosition, final int childPosition) {

        // Station data
        Station station = (Station) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.stationName)).setText(station.getName());
        ((TextView) convertView.findViewById(R.id.stationAddress)).setText(station.getAddress());
        ((TextView) convertView.findViewById(R.id.stationLocation)).setText(formatCoordinate(station.getLatitude(), "?") + " N" + "   " + formatCoordinate(station.getLongitude(), "?") + " E");

        // Services icons
        convertView.findViewById(R.id.servicePetrol).setVisibility(station.isServicePetrol() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.serviceMarket).setVisibility(station.isServiceMarket() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.serviceBank).setVisibility(station.isServiceBank() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.serviceAccommodation).setVisibility(station.isServiceAccomodation() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.serviceRestaurant).setVisibility(station.isServiceRestaurant() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.service24h).setVisibility(station.isServiceFullDay() ? View.VISIBLE : View.GONE);

        // Display a particular child every time
        Button prevButton = (Button) convertView.findViewById(R.id.button_prev);
        // Example: with three stations, index 0 disables previous, index 2 disables next, and
        // index 1 enables both.
        if (childPosition > 0) {
        	prevButton.setOnClickListener(new ChildNavigationListener(convertView, this, groupPosition, childPosition - 1));
        	prevButton.setEnabled(true);
        } else {
        	prevButton.setEnabled(false);
        }
        Button nextButton = (Button) convertView.findViewById(R.id.button_next);
        // The last valid index is count minus 1, so a province with one station disables both
        // buttons.
        if (childPosition < getStationCount(groupPosition) - 1) {
        	nextButton.setOnClickListener(new ChildNavigationListener(convertView, this, groupPosition, childPosition + 1));
        	nextButton.setEnabled(true);
        } else {
        	nextButton.setEnabled(false);
        }
        
        // Map button
        Button view = (Button) convertView.findViewById(R.id.buttonShowMap);
        // The listener is set even when a coordinate is missing, but the enabled flag below stops
        // the button from firing in that case.
        view.setOnClickListener(new MapClickListener(activity, station.getLatitude(), station.getLongitude()));
        view.setEnabled((station.getLatitude() != null) && (station.getLongitude() != null));
    }
    
    /**
     * Custom onClick listener for the previous and next buttons.
     * Binds the child view to another station of the same province.
     */
    public static class ChildNavigationListener implements View.OnClickListener {
        
        /**
         * The row to rebind and the target station, captured when the listener is created.
         */
        protected View view;
        
    	protected StationsExpandableAdapter adapter;
        
        protected int groupPosition;
        
        protected int childPosition;
        
        public ChildNavigationListener(final View convertView, final StationsExpandableAdapter adapter, final int groupPosition, final int childPosition) {
            this.view = convertView;
            this.adapter = adapter;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
        
        @Override
        public void onClick(final View v) {
            // Rebinding creates new listeners for the target's own neighbours, so repeated clicks
            // walk through the province one station at a time.
            adapter.bindChildView(view, groupPosition, childPosition);
        }        
    }
    
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // The group position is used as a SparseArray key and the child position as an index into
        // that province's station list.
        return provinces.get(groupPosition).getStations().get(childPosition);
    }
    
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Example: group 2 and child 3 give 23.
        return (groupPosition * 10) + childPosition;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
    	
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.opentach_station_list_item, parent, false);
    	}
        bindChildView(convertView, groupPosition, childPosition);
        return convertView;
    }
    
    /**
     * One child row per province, whatever its station count, because the row's own buttons page
     * through the stations.
     */
    @Override
    public int getChildrenCount(final int groupPosition) {
        // Only one child
        return 1;
    }
    
    @Override
    public Object getGroup(final int groupPosition) {
        return provinces.get(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return provinces.size();
    }
    
    @Override
    public long getGroupId(final int groupPosition) {
        return 0;
    }
    
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
    	
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.opentach_station_list_group, null);
    	}
        // The group layout's root must be a CheckableLinearLayout for the cast below, and it is
        // checked while the group is expanded.
        Province provider = (Province) getGroup(groupPosition);
        
        // Hide line if group is expanded
        convertView.findViewById(R.id.separatorLine).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        
        // Text
        ((TextView) convertView.findViewById(R.id.provinceName)).setText(provider.getName());
        ((TextView) convertView.findViewById(R.id.matches)).setText(String.valueOf(provider.getStations().size()));
        
        // Checked state
        ((CheckableLinearLayout) convertView).setChecked(isExpanded);
        
        return convertView;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Children are not selectable; interaction happens through the row's buttons.
        return false;
    }
    
    @Override
    public void onGroupCollapsed(final int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }
    
    @Override
    public void onGroupExpanded(final int groupPosition) {
    	super.onGroupExpanded(groupPosition);
    }
    
    /**
     * Holds a station's coordinates. onClick unboxes them, and it is reached only through a map
     * button that is enabled when both coordinates are non-null.
     */
    public static class MapClickListener implements View.OnClickListener {
        protected Activity activity;
        
        protected Double   latitude;
        
        protected Double   longitude;
        
        public MapClickListener(final Activity activity, final Double latitude, final Double longitude) {
            this.activity = activity;
            this.latitude = latitude;
            this.longitude = longitude;
        }
        
        /**
         * Switches to the map tab first, which moves the pager to page 1, then passes the station
         * position to the activity's showOnMap.
         */
        @Override
        public void onClick(final View v) {
            ((StationsBaseActivity) activity).selectTab(StationsBaseActivity.StationTab.MAP);
            ((StationsBaseActivity) activity).showOnMap(new LatLng(latitude.doubleValue(), longitude.doubleValue()));
        }
        
    }
}
