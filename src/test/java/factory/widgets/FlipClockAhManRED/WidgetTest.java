/*
 * Robolectric tests of CountdownWidget drawing. Each test saves settings for one widget in the
 * "prefs" SharedPreferences, under keys ending with its id, then triggers a redraw. It reads back
 * the views held by the shadow widget manager. Redraws come from the widget's "update" control
 * intent through update(), or from time and timezone broadcasts. The tests also cover the
 * next-alarm text, the extras sent when the date is tapped, and moonAge.
 */
package factory.widgets.FlipClockAhManRED;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	/**
	 * Created for each test instance, so each test's keys and views belong to a new widget.
	 */
	final int id = widgets.createWidget(CountdownWidget.class, R.layout.countdownwidget);

	View view(int viewId) {
		return widgets.getViewFor(id).findViewById(viewId);
	}

	String text(int viewId) {
		return ((TextView) view(viewId)).getText().toString();
	}

	void update() throws Exception {
		update(app, id);
	}

	/**
	 * Sends the widget's "update" PendingIntent and idles the looper so the redraw is done before
	 * views are read. It is static so that other test classes can redraw their own widget.
	 */
	static void update(Context context, int id) throws Exception {
		CountdownWidget.makeControlPendingIntent(context, "update", id).send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawsTheSavedSettingsAndRedrawsOnUpdate() throws Exception {
		prefs.edit().putLong("checked" + id, 1).putLong("checkedsys" + id, 1).putLong("checkednextalarm" + id, 1)
				.putLong("checkedbattempf" + id, 1).putLong("checkedbathrstab" + id, 1)
				.putInt("colorhr" + id, 0xffff0000).putInt("colormin" + id, 0xff00ff00)
				.putInt("colorother" + id, 0xff0000ff).commit();
		// Sticky so that the redraw can read the last battery state: 45 of 100 is 45%, and 305
		// tenths is 30.5°C or 86.9°F.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
				.putExtra("scale", 100).putExtra("temperature", 305));
		update();
		// With checked set to 1, the hours use the 24-hour "HH" pattern and AM/PM is hidden.
		assertEquals(new SimpleDateFormat("HH").format(new Date()), text(R.id.TextViewHrs));
		assertEquals(View.GONE, view(R.id.TextViewAMPM).getVisibility());
		// The hours, minutes and date take colorhr, colormin and colorother in turn.
		assertEquals(0xffff0000, ((TextView) view(R.id.TextViewHrs)).getCurrentTextColor());
		assertEquals(0xff00ff00, ((TextView) view(R.id.TextViewMins)).getCurrentTextColor());
		assertEquals(0xff0000ff, ((TextView) view(R.id.TextViewDate)).getCurrentTextColor());
		assertEquals(View.VISIBLE, view(R.id.TextViewSD).getVisibility());
		assertTrue(text(R.id.TextViewMem).endsWith("MB"));
		// With no alarm clock set, the view reads "no alarm".
		assertEquals("no alarm", text(R.id.TextViewNextAlarm));
		assertEquals("45%", text(R.id.bathrstab));
		assertEquals("86.9\u00b0F", text(R.id.TextViewBatTemp));

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long at = System.currentTimeMillis() + 3600000L;
		// Sets a system alarm clock one hour ahead; after the redraw its time shows as "EEE
		// HH:mm".
		alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(at, null), CountdownWidget.makeControlPendingIntent(app, "alarm", id));
		update();
		assertEquals(new SimpleDateFormat("EEE HH:mm").format(new Date(at)), text(R.id.TextViewNextAlarm));

		// The hours switch to 12-hour with AM/PM, and the date takes the hours colour because
		// checkedsamecolor is on. The storage and alarm views hide, and the temperature shows in
		// Celsius.
		prefs.edit().putLong("checked" + id, 0).putLong("checkedsys" + id, 0).putLong("checkednextalarm" + id, 0)
				.putLong("checkedsamecolor" + id, 1).putLong("checkedbattempf" + id, 0).commit();
		update();
		assertEquals(new SimpleDateFormat("hh").format(new Date()), text(R.id.TextViewHrs));
		assertEquals(View.VISIBLE, view(R.id.TextViewAMPM).getVisibility());
		assertEquals(0xffff0000, ((TextView) view(R.id.TextViewDate)).getCurrentTextColor());
		assertEquals(View.GONE, view(R.id.TextViewSD).getVisibility());
		assertEquals(View.GONE, view(R.id.TextViewNextAlarm).getVisibility());
		assertEquals("30.5\u00b0C", text(R.id.TextViewBatTemp));
	}

	@Test
	public void timeSetThroughMyBroadcastReceiverRedraws() {
		// With no settings saved, AM/PM is shown.
		assertEquals(View.VISIBLE, view(R.id.TextViewAMPM).getVisibility());
		prefs.edit().putLong("checked" + id, 1).commit();
		// The time-changed broadcast redraws the widget without update(), so the newly saved
		// 24-hour setting hides AM/PM.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, view(R.id.TextViewAMPM).getVisibility());
	}

	@Test
	public void dateTapOpensTheConfigurationWithTheSavedValues() {
		prefs.edit().putLong("checkedsys" + id, 1).putLong("checkedforecastalter" + id, 1).putInt("colormin" + id, 0xff123456)
				.putInt("weatherUpdatedtimer" + id, 30).putString("weatherCode" + id, "CHXX0008").commit();
		// The timezone broadcast redraws the widget and so attaches the date click built from the
		// saved values.
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		view(R.id.TextViewDate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CountdownConfiguration.class.getName(), started.getComponent().getClassName());
		// Extra names differ from the pref keys: checkedforecastalter becomes forecastalter, and
		// colormin becomes colwheelmin.
		assertEquals(1, started.getLongExtra("checkedsys", 0));
		assertEquals(1, started.getLongExtra("forecastalter", 0));
		// colwheelmin is a long holding the sign-extended int, so the int 0xff123456 is cast to
		// long before comparing.
		assertEquals((long) 0xff123456, started.getLongExtra("colwheelmin", 0));
		assertEquals(30, started.getIntExtra("weatherUpdatedtimer", 0));
		assertEquals("CHXX0008", started.getStringExtra("weatherCode"));
		assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void moonAgeFollowsTheSynodicMonth() {
		// Full moons: 25 January 2024, 17:54 UTC, and 22 December 1999, 12:00 UTC, before the reference new moon.
		assertEquals(14, CountdownWidget.moonAge(1706205240000L));
		assertEquals(14, CountdownWidget.moonAge(945864000000L));
	}
}
