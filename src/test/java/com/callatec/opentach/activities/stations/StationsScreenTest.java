/*
 * Drives the stations screen the way a user reaches it. Each test taps the stations entry on the
 * welcome list and waits for the loading dialog to close, then builds the stations activity from
 * the intent the welcome screen started. The screen's ViewPager holds a province-grouped
 * expandable list at tab 0 and a map at tab 1. Helpers fetch those pages and the markers and read
 * text views. serveStations restarts the rule's server with a replaced stations.json to cover
 * empty and province-less data.
 */
package com.callatec.opentach.activities.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.callatec.R;
import com.callatec.opentach.activities.AWelcome_;
import com.callatec.opentach.activities.MenuEntry;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;
import com.google.android.gms.maps.model.Marker;

import standin.server.StandInServer;

/** The stations screen opened from the welcome list, with the stand-in server's stations and directions. */
@RunWith(RobolectricTestRunner.class)
public class StationsScreenTest {

	/**
	 * Supplies a running server for each test. Tests that need other data stop it and assign a new
	 * instance back to server.server.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void listGroupsStationsByProvinceAndPagesThroughEach() throws Exception {
		AStations_ screen = openFromWelcome();
		View root = screen.getWindow().getDecorView();
		ExpandableListView list = (ExpandableListView) page(screen, 0);
		assertEquals("Girona", text(list.getChildAt(0), R.id.provinceName));
		// The matches column counts the stations in a province; Girona's two are what the next and
		// prev buttons walk through below.
		assertEquals("2", text(list.getChildAt(0), R.id.matches));
		assertEquals("Jaen", text(list.getChildAt(1), R.id.provinceName));
		assertEquals("Madrid", text(list.getChildAt(2), R.id.provinceName));

		// Clicking the first province row opens its first station, but the detail views only
		// appear after the click is handled, so the test waits for stationName to exist.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Ui.await(() -> screen.findViewById(R.id.stationName) != null);
		assertEquals("Area La Junquera", text(root, R.id.stationName));
		assertEquals("AP-7 km 2, La Jonquera", text(root, R.id.stationAddress));
		assertEquals("42.4125 N   2.8741 E", text(root, R.id.stationLocation));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.serviceBank).getVisibility());
		// Prev is disabled on a province's first station and next on its last, so with two Girona
		// stations a single next reaches the end.
		assertFalse(screen.findViewById(R.id.button_prev).isEnabled());
		screen.findViewById(R.id.button_next).performClick();
		assertEquals("Estacion Figueres Sud", text(root, R.id.stationName));
		// serviceBank follows the shown station: visible for the first Girona station, gone for
		// the second.
		assertEquals(View.GONE, screen.findViewById(R.id.serviceBank).getVisibility());
		assertFalse(screen.findViewById(R.id.button_next).isEnabled());
		screen.findViewById(R.id.button_prev).performClick();
		assertEquals("Area La Junquera", text(root, R.id.stationName));

		ViewPager pager = screen.findViewById(R.id.pagerStation);
		// Checking the map toggle moves the pager to tab 1 and unchecks the list toggle.
		screen.findViewById(R.id.stationMapCheckable).performClick();
		Ui.await(() -> pager.getCurrentItem() == 1);
		assertFalse(((Checkable) screen.findViewById(R.id.stationListCheckable)).isChecked());
		pager.beginFakeDrag(); // swipe back to the list
		pager.fakeDragBy(200);
		pager.endFakeDrag();
		// After a swipe rather than a click, the list toggle must be rechecked and the map one
		// unchecked, so the toggles follow the pager's page and not only the taps.
		Ui.await(() -> pager.getCurrentItem() == 0);
		assertTrue(((Checkable) screen.findViewById(R.id.stationListCheckable)).isChecked());
		assertFalse(((Checkable) screen.findViewById(R.id.stationMapCheckable)).isChecked());
	}

	@Test
	public void markerShowsTheRouteFromTheDevicePosition() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER); // Madrid, Puerta del Sol
		here.setLatitude(40.4168);
		here.setLongitude(-3.7038);
		here.setTime(System.currentTimeMillis());
		// The position is simulated before the screen opens, so it is already in place for any
		// location request the screen makes.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		AStations_ screen = openFromWelcome();
		ViewGroup map = (ViewGroup) page(screen, 1);
		assertEquals(5, map.getChildCount());

		ExpandableListView list = (ExpandableListView) page(screen, 0);
		// Position 2 is the third group row, Madrid, after Girona and Jaen.
		list.performItemClick(list.getChildAt(2), 2, 0); // Madrid: Area Puerto de Somosierra first
		Ui.await(() -> screen.findViewById(R.id.buttonShowMap) != null);
		screen.findViewById(R.id.buttonShowMap).performClick();
		Ui.await(() -> ((Checkable) screen.findViewById(R.id.stationMapCheckable)).isChecked());

		marker(map, "Area Puerto de Somosierra").performClick();
		assertEquals("Area Puerto de Somosierra", text(map, R.id.title));
		// Right after the tap the distance shows the "- km" placeholder; the wait below lets the
		// route result replace it before the real values are read.
		assertEquals("- km", text(map, R.id.distance));
		Ui.await(() -> !"- km".equals(text(map, R.id.distance)));
		assertEquals("80.3 km", text(map, R.id.distance)); // great circle, at 60 km/h
		// 80.3 km at 60 km/h is 80.3 minutes, shown as 80 min.
		assertEquals("80 min", text(map, R.id.time));
	}

	@Test
	public void noStationsOrNoServerShowTheMessageInsteadOfTheScreen() throws Exception {
		// An empty stations array ends like a failed request: no stations activity starts,
		// openFromWelcome returns null and the welcome screen shows the e_getting_stations alert.
		serveStations("{\"stations\":[]}");
		assertNull(openFromWelcome());
		String message = RuntimeEnvironment.getApplication().getString(R.string.e_getting_stations);
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With the server stopped the request fails outright, and the same message must appear.
		server.server.stop();
		assertNull(openFromWelcome());
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void stationWithoutProvinceIsListedUnderDashes() throws Exception {
		serveStations("{\"stations\":[{\"name\":\"Area N-II\",\"latitude\":41,\"longitude\":2}]}");
		ExpandableListView list = (ExpandableListView) page(openFromWelcome(), 0);
		assertEquals(1, list.getChildCount());
		// A station with no province field gets its own group, labelled ---.
		assertEquals("---", text(list.getChildAt(0), R.id.provinceName));
	}

	/** Taps the welcome list's stations entry; the stations screen it opens, or null. */
	private static AStations_ openFromWelcome() {
		AWelcome_ welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		ListView list = welcome.findViewById(R.id.listView);
		// The position is looked up in MenuEntry.visibleItems rather than fixed, so the tap
		// follows any reordering of the menu.
		int position = Arrays.asList(MenuEntry.visibleItems).indexOf(MenuEntry.STATIONS);
		list.performItemClick(list.getChildAt(position), position, position);
		// The latest dialog right after the tap is taken as the loading dialog; once it closes,
		// the stations request has finished, whether it succeeded or not.
		Dialog progress = ShadowDialog.getLatestDialog();
		Ui.await(() -> !progress.isShowing());
		// Started intents are drained in order. Only one for AStations_ is built; others are
		// skipped, and if none matches the result is null.
		for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null;) {
			if (new ComponentName(welcome, AStations_.class).equals(next.getComponent())) {
				AStations_ screen = Robolectric.buildActivity(AStations_.class, next).setup().get();
				// Running the main looper's pending work lets the pager's fragments create their
				// views before callers read them.
				shadowOf(Looper.getMainLooper()).idle();
				return screen;
			}
		}
		return null;
	}

	/** The view of a tab: 0 the list, 1 the map. */
	private static View page(AStations_ screen, int tab) {
		ViewPager pager = screen.findViewById(R.id.pagerStation);
		return ((StationsPagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	/** The map's marker icon of a station (the maps stand-in's view). */
	private static View marker(ViewGroup map, String title) {
		for (int i = 0; i < map.getChildCount(); i++) {
			Object tag = map.getChildAt(i).getTag();
			// Markers are matched through the Marker object set as each child's tag; an unknown
			// title fails the test instead of returning null.
			if (tag instanceof Marker && title.equals(((Marker) tag).getTitle()))
				return map.getChildAt(i);
		}
		throw new AssertionError("no marker " + title);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Serves the shipped data with stations.json replaced. */
	private void serveStations(String json) throws Exception {
		// Every file of the default data directory is copied first, so only stations.json differs
		// from the usual data.
		File data = Files.createTempDirectory("data").toFile();
		for (File f : new File(StandInServer.DEFAULT_DATA_DIR).listFiles())
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		Files.write(new File(data, "stations.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
		// The running server is stopped before a new one starts on DEFAULT_PORT over the copied
		// data. Storing it in the rule's field lets the rule and later stops reach the new
		// instance.
		server.server.stop();
		server.server = StandInServer.start(StandInServer.DEFAULT_PORT, data, data);
	}
}
