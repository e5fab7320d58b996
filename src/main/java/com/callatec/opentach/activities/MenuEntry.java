package com.callatec.opentach.activities;

import android.app.Activity;
import android.os.AsyncTask;

import com.callatec.FilePickerTask;
import com.callatec.OpentachApplication;
import com.callatec.R;
import com.callatec.opentach.activities.stations.TaskShowStations;
import com.callatec.opentach.activities.surveys.TaskShowDNI;

/**
 * Menu entries
 * 
 */
public class MenuEntry {
	
	/**
	 * Upload local file.
	 */
	public static final MenuEntry		UPLOAD_LOCAL_FILE	= new MenuEntry(FilePickerTask.class, R.string.menu_upload_local_cloud_file, R.drawable.ic_cloud_upload_white_24dp);
	
	/**
	 * Show stations candidates.
	 */
	public static final MenuEntry		STATIONS			= new MenuEntry(TaskShowStations.class, R.string.menu_stations, R.drawable.ic_station_24dp);
	
	/**
	 * Download tacho card.
	 */
	public static final MenuEntry		DOWNLOAD_TACHO_CARD	= new MenuEntry(OpenMainTask.class, R.string.download_tacho_card, R.drawable.ic_file_download_white_24dp);
	
	/**
	 * Show online store.
	 */
	public static final MenuEntry		ONLINE_STORE		= new MenuEntry(OnlineStoreTask.class, R.string.online_store, R.drawable.ic_local_grocery_store_white_24dp);
	
	/**
	 * Show surveys.
	 */
	public static final MenuEntry		SURVEYS				= new MenuEntry(TaskShowDNI.class, R.string.surveys, R.drawable.ic_survey_white_24);
	
	/**
	 * Items visible in the options list.
	 */
	public static MenuEntry[]			visibleItems;
	
	static {
		
		// Runs once, when MenuEntry is first used. The application instance must already exist
		// then, and a later mode change does not alter the list. Italy mode leaves out STATIONS
		// and SURVEYS.
		if (OpentachApplication.getInstance().isItalyMode()) {
			visibleItems = new MenuEntry[] { UPLOAD_LOCAL_FILE, DOWNLOAD_TACHO_CARD, ONLINE_STORE };
		} else {
			visibleItems = new MenuEntry[] { UPLOAD_LOCAL_FILE, STATIONS, DOWNLOAD_TACHO_CARD, ONLINE_STORE, SURVEYS };
		}
		
	}
	
	/**
	 * Launched task.
	 */
	final private Class<? extends AsyncTask<Activity, ?, ?>>	taskClass;
	
	/**
	 * String resource for the item title.
	 */
	final private int											titleRes;
	
	/**
	 * Menu icon.
	 */
	final private int											iconRes;
	
	/**
	 * Constructor.
	 * 
	 * @param taskClass
	 *            class of the task to be launched when the option is selected.
	 * @param titleRes
	 *            resource for the item title.
	 * @param iconRes
	 *            menu icon.
	 */
	public MenuEntry(final Class<? extends AsyncTask<Activity, ?, ?>> taskClass, final int titleRes, final int iconRes) {
		// Stores a task class, not an instance. An AsyncTask can execute only once, so each launch
		// needs a fresh object.
		super();
		this.taskClass = taskClass;
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}
	
	public int getIconRes() {
		return iconRes;
	}
	
	public Class<? extends AsyncTask<Activity, ?, ?>> getTaskClass() {
		return taskClass;
	}
	
	public int getTitleRes() {
		return titleRes;
	}
	
}
