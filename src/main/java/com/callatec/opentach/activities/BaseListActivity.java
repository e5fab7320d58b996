/*
 * Base screen listing menu entries, each of which starts a background task when tapped. initViews
 * runs once a layout is set. It wires the list and adapter, shows the app version, forces the
 * action bar overflow and starts push registration when the check passes. It also asks for runtime
 * permissions and handles a single shared file. Options menu creation and selection go through
 * menuHelper, and destroying the screen ends the app through app.killApp.
 */
package com.callatec.opentach.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatec.MenuController;
import com.callatec.R;
import com.callatec.ResultListenerActivity;
import com.callatec.UriUploadPromptTask;
import com.callatec.log.LogManager;
import com.callatec.opentach.services.gcm.GCMUtils;
import com.callatec.opentach.services.gcm.OpentachRegistrationIntentService_;
import com.callatec.util.FileLogger;
import com.callatec.util.PermissionRequester;

import java.lang.reflect.Field;
import java.util.Arrays;

public class BaseListActivity extends ResultListenerActivity implements AdapterView.OnItemClickListener {

	

	/**
	 * Injected by the generated subclass; builds and handles the options menu.
	 */
	protected MenuController menuHelper;
	
	/**
	 * Bound by the subclass from R.id.listView before initViews runs.
	 */
	protected ListView listView;
	
	public void initViews() {
		// settings
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    		
		// Single choice mode with this activity as click listener; onItemClick clears the check
		// after each tap.
		adapter = new WelcomeListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		TextView textView= (TextView) findViewById(R.id.version);
		textView.setText(app.getAppVersion());	
		
		// Forces the overflow menu in the action bar on devices with a menu key
		try {
		     // Setting this private static field to false makes the framework report no permanent
		     // menu key, so the overflow button appears; any reflection failure is ignored and the
		     // default stays.
		     ViewConfiguration config = ViewConfiguration.get(this);
		     @SuppressWarnings("JavaReflectionMemberAccess")
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		     if(menuKeyField != null) {
		         menuKeyField.setAccessible(true);
		         menuKeyField.setBoolean(config, false);
		     }
		 } catch (Exception ex) {
		     // Ignore
		 }
		
		
		// Registration starts only when the services check passes.
		if (GCMUtils.checkPlayServices(this)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, OpentachRegistrationIntentService_.class);
            startService(intent);
        }
		
		 // The background step does nothing; it only moves the permission request to
		 // onPostExecute, which runs on the UI thread after this method has returned.
		 new AsyncTask<Void, Void, Void>() {
			    @Override
			    protected Void doInBackground(Void... params) {
			        return null;
			    }
			    
				@Override
				protected void onPostExecute(Void any) {
					super.onPostExecute(any);
					PermissionRequester.requestPermissions(BaseListActivity.this, Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
				}
			}.execute();
		 
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Only ACTION_SEND with a non-null MIME type is handled: the item in EXTRA_STREAM is
		// offered for upload.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
		    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		    
		    new UriUploadPromptTask(this,imageUri).execute();
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			// multiple shared files are not handled
		}
		
	}

	private WelcomeListAdapter adapter;
	
	
	
	/**
	 * Back closes this screen, and onDestroy then ends the app.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		
		finish();
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		FileLogger.debug("iniciando...");
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
		// Each option pairs a menu id with whether it shows; the log-sending entry shows only when
		// mail debug is enabled.
		menuHelper.setMenuOptions(Arrays.asList(new MenuController.MenuOption(R.id.menu_display_id,true),
				new MenuController.MenuOption(R.id.menu_remove_no_uploaded_files,true),
				new MenuController.MenuOption(R.id.menu_send_log,app.isMailDebugEnabled()),
				new MenuController.MenuOption(R.id.menu_setup_filename,false),
				new MenuController.MenuOption(R.id.menu_setup_send_mode,false),
				new MenuController.MenuOption(R.id.menu_setup_tacho_connector_type,true),
				new MenuController.MenuOption(R.id.menu_setup_local_remote_mode,false),
				new MenuController.MenuOption(R.id.menu_setup_user_settings,true),
				new MenuController.MenuOption(R.id.menu_setup_report_mail,false),
				new MenuController.MenuOption(R.id.menu_setup_vuparts,true),
				new MenuController.MenuOption(R.id.menu_upload_local_tgd_file,true)));

		
		menuHelper.createMenu(menu,this.getMenuInflater(),this);
		
		
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primary_gradient_top));
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
	    
		return true;
	}
	
	

	
		
	@Override
	protected void onDestroy() {
		
		
		super.onDestroy();
		finish();
		// Runs after finish, so destroying this screen also ends the app.
		app.killApp();
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item's task class is created reflectively, first with a constructor taking an
		// Activity. If anything in that attempt throws, it is created with the no-arg constructor
		// instead. Either way, this activity is passed as the execute argument.
		MenuEntry item = (MenuEntry) parent.getItemAtPosition(position);
		
		try {
			AsyncTask service =
					(AsyncTask) item.getTaskClass().getDeclaredConstructor(Activity.class).newInstance(this);
			service.execute(new Activity[]{this});
		} catch (Exception e1) {
			try {
				AsyncTask service = (AsyncTask) item.getTaskClass().newInstance();
				service.execute(new Activity[]{this});

			} catch (Exception e) {
				// Only a failure of the no-arg attempt is logged; the first failure is dropped.
				LogManager.getLogger().logException(e);
			} 
		}
		
		// Unchecks the tapped row so no entry stays selected.
		listView.setItemChecked(adapter.getPosition(item), false);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returns true when menuHelper handled the item; otherwise the default handling decides.
		boolean handleIt = menuHelper.handleMenuItem(item, this);
		
		if (!handleIt){
			return super.onOptionsItemSelected(item);
		} else {
			return handleIt ;
		}
		
	}

	
	
}
