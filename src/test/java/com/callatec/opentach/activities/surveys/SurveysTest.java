/*
 * Runs the survey flow from the welcome list against the server started by ServerRule. The surveys
 * entry opens a DNI screen, accepting a DNI opens the survey list, and tapping a survey opens a
 * paged question screen. The last page of that screen finalizes and sends the answers. Screens are
 * started by background tasks, so helpers drain the welcome activity's started intents and build
 * the next activity from the matching one. They wait for dialogs by polling and for toasts by
 * idling the looper. FreshApp.reset runs before each test.
 */
package com.callatec.opentach.activities.surveys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.callatec.R;
import com.callatec.opentach.activities.AWelcome_;
import com.callatec.opentach.activities.MenuEntry;
import com.callatec.testing.FreshApp;
import com.callatec.testing.ServerRule;
import com.callatec.testing.Ui;
import com.callatec.x.rest.ServiceProvider;

/** The surveys from the welcome list against the stand-in server (data in surveys.json). */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Created lazily by welcome(). started() reads this field directly, so a screen must have been
	 * opened through welcome() before started() is called.
	 */
	private AWelcome_ welcome;

	@Before
	public void freshApp() throws Exception {
		FreshApp.reset();
	}

	@Test
	public void driverAnswersASurveyAndSeesTheScore() {
		ActivityController<ASurveys_> listScreen = listFor("12345678Z");
		ListView list = listScreen.get().findViewById(R.id.surveyListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Driving and rest times", row(list, 0, R.id.text));
		// An empty results cell means this driver has no score for the survey yet.
		assertEquals("", row(list, 0, R.id.results));

		list.performItemClick(null, 0, 0);
		AQuestion_ questions = Robolectric.buildActivity(AQuestion_.class, await(AQuestion_.class)).setup().get();
		// Answers 0, 1 and 0 on the three pages, which the server grades as 2 of 3 correct; both
		// the dialog and the stored result {2, 3} show this.
		LinearLayout page = answer(questions, 0, 1, 0);
		// The last child of the last page is the finalize button.
		page.getChildAt(page.getChildCount() - 1).performClick(); // finalize
		Dialog result = awaitDialog();
		assertEquals("Correct answers: 2 of 3", ((TextView) result.findViewById(R.id.text)).getText().toString());
		assertArrayEquals(new int[] { 2, 3 }, server.server.surveys().result("12345678Z", "1"));
		result.findViewById(R.id.button_help).performClick();
		// Closing the result dialog must also finish the question screen.
		assertTrue(questions.isFinishing());

		// Cycling the list screen through stop, restart and resume makes its row show the new
		// score as correct/total, 2/3.
		listScreen.pause().stop().restart().resume();
		Ui.await(() -> "2/3".equals(row(list, 0, R.id.results)));
	}

	@Test
	public void doneSurveyIsNotOpenedAgain() throws Exception {
		// Sends answers for survey 2 directly through ServiceProvider, so the list already shows
		// that survey as done, 1/2.
		ServiceProvider.getInstance(welcome()).sendOptions("87654321X", "2", Arrays.<Number>asList(42, 52));
		ListView list = listFor("87654321X").get().findViewById(R.id.surveyListView);
		assertEquals("1/2", row(list, 1, R.id.results));

		list.performItemClick(null, 1, 1);
		// A done survey gives a toast instead of starting the question screen; idling lets the
		// toast show.
		idle();
		assertEquals("This survey has already been sent.", ShadowToast.getTextOfLatestToast());
		assertNull(started(AQuestion_.class));
	}

	@Test
	public void emptyDniIsRefusedAndAnUnknownOneReportedAndKept() {
		ASurveyDNI_ dniScreen = dniScreen();
		// An empty field is refused on the device with a toast, without any screen being started.
		accept(dniScreen);
		idle();
		assertEquals("Please enter your ID number.", ShadowToast.getTextOfLatestToast());

		((EditText) dniScreen.findViewById(R.id.dniText)).setText("00000000T");
		accept(dniScreen);
		// A DNI the server does not know gives an alert, and the survey list is not opened.
		assertEquals("No driver was found with this ID number.", shadowOf((AlertDialog) awaitDialog()).getMessage());
		assertNull(started(ASurveys_.class));

		// Reopening the DNI screen shows the last DNI typed, so it is kept even after a failed
		// lookup.
		assertEquals("00000000T", ((EditText) dniScreen().findViewById(R.id.dniText)).getText().toString());
	}

	@Test
	public void surveyWithAQuestionLeftUnansweredIsNotSent() {
		ListView list = listFor("12345678Z").get().findViewById(R.id.surveyListView);
		list.performItemClick(null, 1, 1);
		AQuestion_ questions = Robolectric.buildActivity(AQuestion_.class, await(AQuestion_.class)).setup().get();
		// -1 leaves the first page unanswered and 0 answers the second, so finalizing must be
		// refused and nothing stored on the server.
		LinearLayout page = answer(questions, -1, 0);
		page.getChildAt(page.getChildCount() - 1).performClick();
		assertEquals("Please answer every question before finishing.", shadowOf((AlertDialog) awaitDialog()).getMessage());
		assertNull(server.server.surveys().result("12345678Z", "2"));
	}

	private AWelcome_ welcome() {
		if (welcome == null)
			welcome = Robolectric.buildActivity(AWelcome_.class).setup().get();
		return welcome;
	}

	/** The DNI screen, opened from the welcome list's surveys entry. */
	private ASurveyDNI_ dniScreen() {
		ListView menu = welcome().findViewById(R.id.listView);
		int pos = Arrays.asList(MenuEntry.visibleItems).indexOf(MenuEntry.SURVEYS);
		menu.performItemClick(menu.getChildAt(pos), pos, pos);
		return Robolectric.buildActivity(ASurveyDNI_.class, await(ASurveyDNI_.class)).setup().get();
	}

	/** The survey list the DNI screen opens for the DNI. */
	private ActivityController<ASurveys_> listFor(String dni) {
		ASurveyDNI_ dniScreen = dniScreen();
		((EditText) dniScreen.findViewById(R.id.dniText)).setText(dni);
		accept(dniScreen);
		return Robolectric.buildActivity(ASurveys_.class, await(ASurveys_.class)).setup();
	}

	/** Taps the DNI screen's accept button. */
	private static void accept(ASurveyDNI_ dniScreen) {
		((ViewGroup) dniScreen.findViewById(R.id.dniText).getParent()).getChildAt(2).performClick();
	}

	/** Checks the option of each page's index (-1 none), ending on the last page, which it returns. */
	private static LinearLayout answer(AQuestion_ questions, int... options) {
		ViewPager pager = questions.findViewById(R.id.vpPager);
		LinearLayout page = null;
		for (int i = 0; i < options.length; i++) {
			// Each page is selected without animation and the looper idled, so its fragment
			// exists. The fragment is then found by the tag a FragmentPagerAdapter gives it,
			// android:switcher:<pager id>:<position>.
			pager.setCurrentItem(i, false);
			idle();
			page = (LinearLayout) questions.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + i).getView();
			if (options[i] >= 0)
				((RadioGroup) page.findViewById(R.id.rdgGroup)).getChildAt(options[i]).performClick();
		}
		return page;
	}

	private static String row(ListView list, int position, int id) {
		// The row view is built afresh from the adapter, so it shows the adapter's current data
		// even before the visible list redraws.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent that starts the screen, once the background task that starts it is done. */
	private Intent await(Class<? extends Activity> screen) {
		// The one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		Ui.await(() -> (next[0] = started(screen)) != null);
		return next[0];
	}

	/** The intent, of those started since the last look, that starts the screen; else null. */
	private Intent started(Class<? extends Activity> screen) {
		// Each read consumes the intent, so intents for other screens that come before the wanted
		// one are dropped.
		for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null;)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
				return next;
		return null;
	}

	/** The first dialog other than a task's progress dialog to show. */
	private static Dialog awaitDialog() {
		// Progress dialogs of background tasks are skipped, so the wait ends on the result or
		// message dialog rather than the loading one.
		Ui.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}
}
