/*
 * Robolectric tests of the FindWeatherLocation search screen. The first test serves a canned
 * two-place result from TestServer and waits for the background search to show a code. It then
 * closes the screen, checks that the first place's code and name are saved for the widget, and
 * checks that the configuration screen then accepts weather with no warning. The second test
 * checks that a blank search saves no code.
 */
package factory.widgets.FlipClockAhManRED;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FindWeatherLocationTest {
	final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);

	/**
	 * Starts the screen with the widget id and a weatherName extra of "none".
	 */
	FindWeatherLocation open(int id) {
		return Robolectric.buildActivity(FindWeatherLocation.class, new Intent()
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("weatherName", "none")).setup().get();
	}

	@Test
	public void searchFindsAndSavesThePlace() throws Exception {
		// The page key must match the exact request built from the typed text "lon". The feed's
		// codes carry a "wc:" prefix that the saved code does not have.
		TestServer server = new TestServer().page("http://weather.msn.com/find.aspx?outputview=search&weasearchstr=lon",
				"<weatherdata><weather weatherlocationcode=\"wc:UKXX0085\" weatherlocationname=\"London, GBR\"/>"
						+ "<weather weatherlocationcode=\"wc:CAXX0255\" weatherlocationname=\"London, CAN\"/></weatherdata>");
		int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(CountdownWidget.class, R.layout.countdownwidget);
		final FindWeatherLocation screen = open(id);
		((EditText) screen.findViewById(R.id.EditText01)).setText("lon");
		ConfigurationTest.press(screen, R.id.weatherlocate01);
		// The search runs off the main thread, so this polls, idling the looper, until the first
		// result's code shows.
		TestServer.await(() -> ((TextView) screen.findViewById(R.id.TextViewCode)).getText().toString().contains("UKXX"));
		ConfigurationTest.press(screen, R.id.wlclose);
		server.stop();

		assertTrue(screen.isFinishing());
		assertEquals("UKXX0085", prefs.getString("weatherCode" + id, null));
		assertEquals("London, GBR", prefs.getString("weatherName" + id, null));
		CountdownConfiguration configuration = ConfigurationTest.open(id);
		ConfigurationTest.press(configuration, R.id.checkweatherenable);
		ConfigurationTest.press(configuration, R.id.okbutton);
		// No alert means the saved code satisfied the configuration screen's location check, so OK
		// finishes with RESULT_OK.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
	}

	@Test
	public void emptySearchSavesNothing() {
		// Uses id 8 without creating a widget, and nothing is typed before searching.
		FindWeatherLocation screen = open(8);
		ConfigurationTest.press(screen, R.id.weatherlocate01);
		ConfigurationTest.press(screen, R.id.wlclose);
		assertTrue(screen.isFinishing());
		// Nothing is stored under weatherCode followed by the id.
		assertFalse(prefs.contains("weatherCode8"));
	}
}
