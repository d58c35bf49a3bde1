/*
 * Robolectric test of the widget's app-launch taps. It registers two fake launcher apps, picks the
 * second from the AppLauncher list and redraws the widget. It then checks that the launchtrans
 * view starts that app and the launchtransmins view opens AppLauncherMins for the same widget id.
 */
package factory.widgets.FlipClockAhManRED;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

	/**
	 * Makes the shadow package manager return a fake activity for a MAIN/LAUNCHER query. Its class
	 * name is pkg plus ".Main", which is why the started component flattens to
	 * "com.example.maps/.Main".
	 */
	static void install(Application app, String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	@Test
	public void hoursTapOpensTheChosenAppAndMinutesTapTheChooser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		install(app, "com.example.mail");
		install(app, "com.example.maps");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(CountdownWidget.class, R.layout.countdownwidget);

		AppLauncher launcher = Robolectric.buildActivity(AppLauncher.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		ListView list = launcher.getListView();
		// Position 1 is the second package installed, maps. The row is built with getView so that
		// the click has a view to pass.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Choosing an entry finishes the launcher.
		assertEquals(true, launcher.isFinishing());

		// Redraws the widget through its update intent so that its views carry click handlers for
		// the choice just saved.
		WidgetTest.update(app, id);
		widgets.getViewFor(id).findViewById(R.id.launchtrans).performClick();
		// Idling the main looper delivers the pending intent sent by the click, so the started
		// activity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.maps/.Main", shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());

		widgets.getViewFor(id).findViewById(R.id.launchtransmins).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(AppLauncherMins.class.getName(), chooser.getComponent().getClassName());
		// The chooser must get this widget's id in its extras.
		assertEquals(id, chooser.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}
}
