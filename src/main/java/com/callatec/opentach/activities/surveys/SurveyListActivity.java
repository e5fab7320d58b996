/*
 * Lists the surveys passed in the "surveys" intent extra through SurveyAdapter, which marks
 * finished ones with their score. Tapping an unfinished survey starts TaskShowSurvey with its id
 * and the dni extra, while tapping a finished one only shows a toast. Returning to the screen runs
 * TaskRefreshSurveys, and updateSurveys replaces the whole list with new data. The options menu
 * and action bar are set up as in DniActivity.
 */
package com.callatec.opentach.activities.surveys;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.callatec.MenuController.MenuOption;
import com.callatec.R;
import com.callatec.ResultListenerActivity;
import com.callatec.x.rest.ServiceClient;
import com.callatec.log.LogManager;
import com.callatec.opentach.activities.surveys.beans.Survey;
import com.callatec.opentach.activities.surveys.beans.SurveyList;

import java.lang.reflect.Field;
import java.util.Arrays;

public class SurveyListActivity extends ResultListenerActivity implements AdapterView.OnItemClickListener {

	private SurveyAdapter adapter;
	protected ListView surveyList;
	private String dni;
	protected ServiceClient service;

	// Makes the action bar show its overflow button even on devices with a hardware menu key
	private void disablePermanentMenuKey() {
		// Reflection on a private static field, where any failure is only logged.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) {
			LogManager.getLogger().logException(ex);
		}
	}

	public void updateSurveys(SurveyList surveys) {
		// Clearing then adding swaps the entire list, and ArrayAdapter notifies the view after
		// each change by default.
		adapter.clear();
		adapter.addAll(surveys.getSurveys());
	}

	protected void initialize() {
		// A missing "surveys" extra makes surveys.getSurveys() below fail. surveyList must already
		// be assigned before this runs.
		SurveyList surveys = (SurveyList) getIntent().getSerializableExtra("surveys");
		dni = (String) getIntent().getSerializableExtra("dni");

		adapter = new SurveyAdapter(this, surveys.getSurveys());
		surveyList.setAdapter(adapter);
		surveyList.setOnItemClickListener(this);
		disablePermanentMenuKey();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Same options and flags as in DniActivity.
		menuController.setMenuOptions(Arrays.asList(
				new MenuOption(R.id.menu_display_id, true),
				new MenuOption(R.id.menu_remove_no_uploaded_files, true),
				new MenuOption(R.id.menu_send_log, app.isMailDebugEnabled()),
				new MenuOption(R.id.menu_setup_filename, false),
				new MenuOption(R.id.menu_setup_send_mode, false),
				new MenuOption(R.id.menu_setup_tacho_connector_type, true),
				new MenuOption(R.id.menu_setup_local_remote_mode, false),
				new MenuOption(R.id.menu_setup_user_settings, true),
				new MenuOption(R.id.menu_setup_report_mail, false),
				new MenuOption(R.id.menu_setup_vuparts, true),
				new MenuOption(R.id.menu_upload_local_tgd_file, true)));
		menuController.createMenu(menu, getMenuInflater(), this);

		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primary_gradient_top));
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Survey survey = (Survey) adapter.getItemAtPosition(position);
		if (survey.isDone()) {
			Toast.makeText(this, R.string.error_survey_sended, Toast.LENGTH_SHORT).show();
		}
		else {
			new TaskShowSurvey(this, service, survey.getId(), dni).execute(this);
			// this.adapter is the SurveyAdapter field, because the parameter hides it. Unchecking
			// stops the tapped row from staying selected.
			surveyList.setItemChecked(this.adapter.getPosition(survey), false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = menuController.handleMenuItem(item, this);
		if (!handled) {
			return super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs each time the activity comes back from being stopped, for instance after a survey
		// screen, using the same dni.
		new TaskRefreshSurveys(this, service, dni).execute(this);
	}

}
