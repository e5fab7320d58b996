/*
 * Runs a two-page station screen, with a list at page 0 and a map at page 1, and keeps two
 * checkable tab layouts in step with the pager. setupPager must run once the pager field is set:
 * it reads the serialized stations extra, builds the pager adapter and listens for page changes.
 * Tab clicks and swipes update the same checked state. onStationTabClicked checks a tab and moves
 * the pager, while onPageSelected checks the tab for a swiped page. Options menu building and
 * handling go through the shared menu controller.
 */
package com.callatec.opentach.activities.stations;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.callatec.MenuController.MenuOption;
import com.callatec.R;
import com.callatec.ResultListenerActivity;
import com.callatec.android.component.CheckableLinearLayout;
import com.callatec.opentach.activities.stations.beans.StationList;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Root activity for the Stations screen.
 * 
 */
public class StationsBaseActivity extends ResultListenerActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * Tab pagers identifiers.
     * 
     */
    public enum StationTab {
        /**
         * The order matches the pager pages: LIST is page 0 and MAP is page 1.
         */
        LIST,
        MAP
    }
    
    /**
     * Station pages container.
     */
    protected ViewPager           pager;
    
    /**
     * Pager adapter holding the station pages.
     */
    private StationsPagerAdapter  mapFragment;
    
    /**
     * Clears the permanent menu key flag so the action bar shows the overflow menu.
     */
	private void disablePermanentMenuKey() {
        
        // Reflection on a private platform field. Any failure, such as a missing field, is caught
        // and leaves the configuration unchanged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }
    
    // Page scrolled
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Ignore
    }
    
    /**
     * Acts as if the tab layout were clicked, so the checked state and the page change together.
     * For example, MAP checks the map layout and moves the pager to page 1.
     */
    public void selectTab(final StationTab tab) {
        int id;
        switch (tab) {
        case LIST:
            id = R.id.stationListCheckable;
            break;
        case MAP:
            id = R.id.stationMapCheckable;
            break;
        default:
            return;
        }
        onStationTabClicked(findViewById(id));
    }
    
    /**
     * Valid only after setupPager has created the pager adapter, which receives the position
     * through moveCamera.
     */
    public void showOnMap(final LatLng position) {
        mapFragment.moveCamera(position);
    }
    
    @Override
    public void onPageScrollStateChanged(final int position) {
        // Ignore
    }
    
    // Checks the tab of the given page
    @Override
    public void onPageSelected(final int position) {
        CheckableLinearLayout listLayout = (CheckableLinearLayout) findViewById(R.id.stationListCheckable);
        CheckableLinearLayout mapLayout = (CheckableLinearLayout) findViewById(R.id.stationMapCheckable);
        
        // Position 0 checks the list tab and position 1 checks the map tab; any other position
        // leaves both unchecked.
        listLayout.setChecked(position == 0);
        mapLayout.setChecked(position == 1);
    }
    
    public void setupPager() {
        // The list arrives as a serializable intent extra named stations, which TaskShowStations
        // fills before starting this screen.
        StationList stations = (StationList) getIntent().getSerializableExtra("stations");
        
        mapFragment = new StationsPagerAdapter(getSupportFragmentManager(), stations);
        pager.setAdapter(mapFragment);
        // This activity is registered so that swipes also update the tab checks.
        pager.addOnPageChangeListener(this);
        // Start with the list view selected
        ((CheckableLinearLayout) findViewById(R.id.stationListCheckable)).setChecked(true);
        
        disablePermanentMenuKey();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu options) {
        // Each MenuOption pairs a menu item id with whether it is shown. Only the send-log item
        // depends on a runtime value, the app's mail debug setting.
        List<MenuOption> menuOptions = Arrays.asList(new MenuOption[] {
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
                new MenuOption(R.id.menu_upload_local_tgd_file, true) });

        // Menu items visibility
        menuController.setMenuOptions(menuOptions);
        menuController.createMenu(options, getMenuInflater(), this);

        // The action bar is restyled every time the menu is created.
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primary_gradient_top));
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The controller gets the first chance at the item, and the default handling runs only
        // when it returns false.
        boolean result = menuController.handleMenuItem(item, this);
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * Only the list layout leads to page 0. Any other view, including null, moves the pager to
     * page 1, and the map tab is checked only when the view is the map layout itself.
     */
    public void onStationTabClicked(final View v) {
        CheckableLinearLayout listLayout = (CheckableLinearLayout) findViewById(R.id.stationListCheckable);
        listLayout.setChecked(v == listLayout);
        CheckableLinearLayout mapLayout = (CheckableLinearLayout) findViewById(R.id.stationMapCheckable);
        mapLayout.setChecked(v == mapLayout);
        
        pager.setCurrentItem(v == listLayout ? 0 : 1);
        
    }
    
}
