/*
 * Lets the user enter a dni, prefilled from the launching intent's "dni" extra when one is
 * present. On submit it stores the dni in preferences and starts TaskShowSurveys with it. It also
 * builds the options menu and styles the action bar. Menu taps go to menuController first and to
 * the framework only if it does not handle them.
 */
package com.callatec.opentach.activities.surveys;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Toast;

import com.callatec.MenuController.MenuOption;
import com.callatec.R;
import com.callatec.ResultListenerActivity;
import com.callatec.x.rest.ServiceClient;
import com.callatec.log.LogManager;

import java.lang.reflect.Field;
import java.util.Arrays;

public class DniActivity extends ResultListenerActivity {
	private String dni;
	protected ServiceClient service;

	// Makes the action bar show its overflow button even on devices with a hardware menu key
	private void disablePermanentMenuKey() {
		// The field is private and static, so it is reached by reflection, and setBoolean ignores
		// config. Any failure, such as the field not existing, is only logged and the menu key
		// setting stays unchanged.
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

	protected void initialize() {
		// A missing extra leaves the text field as the layout gives it.
		dni = (String) getIntent().getSerializableExtra("dni");
		if (dni != null) {
			EditText dniText = findViewById(R.id.dniText);
			dniText.setText(dni);
		}
		disablePermanentMenuKey();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each option pairs a menu id with a flag, and only the send-log flag varies, following
		// app.isMailDebugEnabled(). The list must be set before createMenu is called.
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
		// Returning true lets the framework show the menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = menuController.handleMenuItem(item, this);
		if (!handled) {
			return super.onOptionsItemSelected(item);
		}
		// Reached only when the controller handled the item, so this is always true.
		return handled;
	}

	public void onDNI(View v) {
		// The field is read at tap time, so edits made after prefilling are used. Only an empty
		// string is rejected, and whitespace-only input is passed on as is.
		final String dni = ((EditText)findViewById(R.id.dniText)).getText().toString();
		if (!dni.isEmpty()) {
			preferences.setSurveyDni(dni);
			new TaskShowSurveys(this, service, dni).execute(this);
		}
		else
			Toast.makeText(this, R.string.e_dni_null, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
