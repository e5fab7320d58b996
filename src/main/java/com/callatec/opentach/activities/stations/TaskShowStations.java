/*
 * Fetches the station list from the remote service in the background. Afterwards it either shows
 * an error message or opens the stations screen with the list as an intent extra. The constructor
 * sets the progress text and makes the task non-cancellable.
 */
package com.callatec.opentach.activities.stations;

import android.app.Activity;

import com.callatec.R;
import com.callatec.log.LogManager;
import com.callatec.opentach.activities.stations.beans.StationList;
import com.callatec.x.rest.ServiceClient;
import com.callatec.x.rest.ServiceProvider;
import com.callatec.x.task.AsyncCallTask;
import com.callatec.util.DialogHelper;

/**
 * Show stations candidates.
 * 
 */
public class TaskShowStations extends AsyncCallTask<Activity, Void, StationList> {
    
    /**
     * Remote service proxy.
     */
    protected ServiceClient       restService;
    
    /**
     * Constructor.
     * 
     * @param activity
     *        current activity.
     */
    public TaskShowStations(final Activity activity) {
        super(activity);
        restService = ServiceProvider.getInstance(activity);
        setCancellable(false);
        onProgress(activity.getString(R.string.menu_stations), activity.getString(R.string.QUERYING));
    }
    
    @Override
    protected StationList doInBackground() {
        StationList response = null;
        try {
            // Any failure is logged and leaves the result null, which the post-execute step treats
            // the same as an empty list.
            response = restService.getStations();
        } catch (Exception ex) {
            LogManager.getLogger().logException(ex);
        }
        return response;
    }
    
    @Override
    protected void onCustomPostExecute(final StationList result) {

        if ( ( result == null ) || (result.getStations().isEmpty())) {
        	DialogHelper.showMessage(R.string.e_getting_stations, activity, false);
        } else {
            // The extra key must match the stations key that StationsBaseActivity.setupPager
            // reads.
            AStations_.newBuilder(activity)
                .extra("stations", result)
                .start();
        }
        
    }
}
