/*
 * Robolectric tests of the CountdownConfiguration screen and of the colour picker it opens. Each
 * test gets a fresh widget id, opens the screen with only that id, and clicks through press. It
 * then checks the "prefs" SharedPreferences, the activity result and the widget's drawn views.
 */
package factory.widgets.FlipClockAhManRED;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	/**
	 * Field initialisers run for each test instance, so every test has its own widget id, and the
	 * pref keys below end with it.
	 */
	final int id = widgets.createWidget(CountdownWidget.class, R.layout.countdownwidget);

	/** Opens the screen as Android does when the widget is added: only the widget id in the extras. */
	static CountdownConfiguration open(int id) {
		return Robolectric.buildActivity(CountdownConfiguration.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
	}

	/**
	 * A click can leave work or dialogs posted on the main looper; idling runs them before the
	 * caller asserts.
	 */
	static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okSavesTheSettingsAndRedrawsTheWidget() {
		CountdownConfiguration screen = open(id);
		assertFalse(((CheckBox) screen.findViewById(R.id.check1)).isChecked());
		press(screen, R.id.check1);
		press(screen, R.id.checksys);
		((EditText) screen.findViewById(R.id.EditTextUpdateInterval)).setText("");
		// The interval field was emptied just above, yet OK still saves 15 for
		// weatherUpdatedtimer.
		press(screen, R.id.okbutton);

		// Check boxes are stored as longs, 1 for checked and 0 for unchecked; the default of -1
		// would show a missing key.
		assertEquals(1, prefs.getLong("checked" + id, -1));
		assertEquals(1, prefs.getLong("checkedsys" + id, -1));
		assertEquals(0, prefs.getLong("checkednoskin" + id, -1));
		assertEquals(15, prefs.getInt("weatherUpdatedtimer" + id, -1));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		// Turning check1 on hides AM/PM and turning checksys on shows the storage view, so OK has
		// already redrawn the widget.
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.TextViewAMPM).getVisibility());
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.TextViewSD).getVisibility());
	}

	@Test
	public void weatherWithoutLocationWarnsAndCancelLeaves() {
		CountdownConfiguration screen = open(id);
		press(screen, R.id.checkweatherenable);
		// Weather is on but no location is saved for this id, so OK shows an alert instead of
		// finishing and the result stays RESULT_CANCELED.
		press(screen, R.id.okbutton);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertFalse(screen.isFinishing());

		// Cancel finishes the screen without changing the result to OK.
		press(screen, R.id.cancelbutton);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void colourChosenInThePickerIsSavedAndShown() {
		CountdownConfiguration screen = open(id);
		press(screen, R.id.Button02);
		// Takes the picker's LinearLayout from the dialog's content frame; its children are
		// swatch, red, green, blue and OK in that order.
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((SeekBar) picker.getChildAt(1)).setProgress(0x12);
		((SeekBar) picker.getChildAt(2)).setProgress(0x34);
		((SeekBar) picker.getChildAt(3)).setProgress(0x56);
		// OK dismisses the dialog. The values 0x12, 0x34 and 0x56 with opaque alpha make
		// 0xff123456, which is saved as colormin and shown as TextView02's background.
		picker.getChildAt(4).performClick();

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0xff123456, prefs.getInt("colormin" + id, 0));
		assertEquals(0xff123456, ((ColorDrawable) screen.findViewById(R.id.TextView02).getBackground()).getColor());
	}

	@Test
	public void grayHasEqualRedGreenAndBlue() {
		assertTrue(UberColorPickerDialog.isGray(0xff404040));
		assertFalse(UberColorPickerDialog.isGray(0xff404041));
	}
}
