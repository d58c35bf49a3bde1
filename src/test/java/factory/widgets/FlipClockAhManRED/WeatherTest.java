/*
 * Robolectric tests of MainActivity.parseWeather and its fallback feed, of NetChecker, and of the
 * service path that puts weather on a widget. feed() builds one canned weather document that
 * varies only by current sky code. Each test registers it in TestServer under the exact address
 * requested for a location code and degree type, and stop() shuts the server down after each test.
 */
package factory.widgets.FlipClockAhManRED;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Tests append the location code, then "&weadegreetype=" and C or F, to build the key.
	 */
	static final String FEED = "http://weather.msn.com/data.aspx?wealocations=wc:";
	final TestServer server = new TestServer();

	/**
	 * The document has one current entry and two forecast entries, so parseWeather's day and
	 * next-day slots can be told apart.
	 */
	static String feed(String skycode) {
		return "<weatherdata><weather weatherlocationname=\"Town\" lat=\"1.5\" long=\"2.5\" timezone=\"0\">"
				+ "<current temperature=\"10\" skycode=\"" + skycode + "\" skytext=\"Cloudy\" humidity=\"70\" winddisplay=\"5 km/h\" feelslike=\"8\"/>"
				+ "<forecast low=\"4\" high=\"12\" skycodeday=\"26\" skytextday=\"Cloudy\" date=\"d0\" precip=\"5\" day=\"Sat\"/>"
				+ "<forecast low=\"3\" high=\"9\" skycodeday=\"11\" skytextday=\"Rain\" date=\"d1\" precip=\"60\" day=\"Sun\"/>"
				+ "</weather></weatherdata>";
	}

	public WeatherTest() throws Exception {
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void parseWeatherReturnsTheFeedInItsOrder() {
		server.page(FEED + "X1&weadegreetype=F", feed("26"));
		String[] w = MainActivity.parseWeather("X1", "F", 0);
		// The result is a fixed array of 39. Slots 0 to 6 hold current values and place, slots 7
		// to 13 the second forecast entry, and slot 14 is null. Slots 35 to 38 hold the first
		// entry's low and high, then latitude and longitude.
		assertEquals(39, w.length);
		assertArrayEquals(new String[] { "10", "26", "Cloudy", "70", "5 km/h", "Town", "8", "3", "9", "11", "Rain", "d1", "60", "Sun" },
				Arrays.copyOf(w, 14));
		assertNull(w[14]);
		assertArrayEquals(new String[] { "4", "12", "1.5", "2.5" }, Arrays.copyOfRange(w, 35, 39));

		// A failed download leaves nothing of the last call.
		server.pages.clear();
		// With no pages, every request now gets a 404.
		w = MainActivity.parseWeather("X1", "F", 0);
		assertNull(w[0]);
		assertNull(w[5]);
	}

	@Test
	public void nightAdjustmentWorksInPolarDayAndNight() {
		// On any date one of these two places has no sunrise or no sunset.
		for (String lat : new String[] { "89.5", "-89.5" }) {
			// replace changes only lat="1.5", the one place that text appears in the template.
			server.page(FEED + "P&weadegreetype=C", feed("32").replace("1.5", lat));
			// With a third argument of 1, sky code 32 may come back as 32 or 31, so either passes;
			// the check is that the call returns where there is no sunrise or no sunset.
			assertTrue(Arrays.asList("31", "32").contains(MainActivity.parseWeather("P", "C", 1)[1]));
		}
	}

	@Test
	public void noDataFallsBackToGoogle() {
		// For sky code 44, parseWeather asks a second feed by the place name Town. Its condition
		// text fills slot 2 and is mapped to code 30 in slot 1.
		server.page(FEED + "X1&weadegreetype=C", feed("44"))
				.page("http://www.google.com/ig/api?weather=Town", "<xml_api_reply><weather><current_conditions>"
						+ "<condition data=\"Partly Sunny\"/></current_conditions></weather></xml_api_reply>");
		String[] w = MainActivity.parseWeather("X1", "C", 0);
		assertEquals("30", w[1]);
		assertEquals("Partly Sunny", w[2]);

		server.pages.remove("http://www.google.com/ig/api?weather=Town");
		// With the second feed gone, the original code 44 is kept.
		assertEquals("44", MainActivity.parseWeather("X1", "C", 0)[1]);
		// Worked mappings: "Chance of Storm" gives 4, and "Volcanic ash" gives 44.
		assertEquals(4, MainActivity_google.skycodeOf("Chance of Storm"));
		assertEquals(44, MainActivity_google.skycodeOf("Volcanic ash"));
	}

	@Test
	public void checkNetNeedsTheServer() {
		// The service is created first; then checkNet reports NETOK while TestServer runs and
		// NONET once it has stopped.
		Robolectric.setupService(CountdownService.class);
		assertEquals(NetChecker.NetStatus.NETOK, NetChecker.checkNet());
		server.stop();
		assertEquals(NetChecker.NetStatus.NONET, NetChecker.checkNet());
	}

	@Test
	public void widgetShowsTheWeatherAfterOk() throws Exception {
		server.page(FEED + "X1&weadegreetype=C", feed("26"));
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(CountdownWidget.class, R.layout.countdownwidget);
		// A saved location code lets OK pass the location check.
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("weatherCode" + id, "X1").commit();
		CountdownConfiguration screen = ConfigurationTest.open(id);
		ConfigurationTest.press(screen, R.id.checkweatherenable);
		ConfigurationTest.press(screen, R.id.okbutton);
		// Right after OK the weather text is still hidden; it fills only when the service runs.
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.weather_text).getVisibility());

		// Android runs the service that the widget started.
		Robolectric.buildService(CountdownService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The fetch runs in the background, so this polls until weather_text becomes visible.
		TestServer.await(() -> widgets.getViewFor(id).findViewById(R.id.weather_text).getVisibility() == View.VISIBLE);
		// Temperature 10 with the °C unit, the sky text and the place, then H 12 L 4 from the
		// first forecast entry.
		assertEquals("10\u00b0C Cloudy, Town\nH 12 L 4",
				((TextView) widgets.getViewFor(id).findViewById(R.id.weather_text)).getText().toString());
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.weather_text_bottom).getVisibility());
	}
}
