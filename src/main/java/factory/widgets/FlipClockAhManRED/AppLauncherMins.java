package factory.widgets.FlipClockAhManRED;

/** AppLauncher for the app that a tap on the widget's minutes opens. */
public class AppLauncherMins extends AppLauncher {

	/**
	 * Hides AppLauncher.KEY; overriding key() is what makes the saved entry use this one.
	 */
	static final String KEY = "launchappmins";

	@Override
	protected String key() {
		return KEY;
	}
}
