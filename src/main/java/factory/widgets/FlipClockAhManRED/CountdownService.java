package factory.widgets.FlipClockAhManRED;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs while there is a widget: it brings the minute tick to MyBroadcastReceiver and fetches each
 * widget's weather, every weatherUpdatedtimer minutes or at once after the settings change.
 */
public class CountdownService extends Service {

	/** The last parseWeather result of each widget, by widget id. */
	static final Map<Integer, String[]> weather = new HashMap<Integer, String[]>();
	/**
	 * When each widget's weather was last fetched, by widget id; held only in memory, so a new
	 * process fetches at once.
	 */
	private static final Map<Integer, Long> fetched = new HashMap<Integer, Long>();
	/** parseWeather keeps its results in static fields, so the fetches run one at a time. */
	private static final ExecutorService fetcher = Executors.newSingleThreadExecutor();
	private static int missedit;
	private MyBroadcastReceiver tick;

	/** 1 records that the settings have just changed, so the next start fetches the weather at once. */
	public static void setMissedit(int value) {
		missedit = value;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NetChecker.ctx = getApplicationContext();
		// TIME_TICK reaches only receivers registered at run time.
		tick = new MyBroadcastReceiver();
		registerReceiver(tick, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read and cleared together, so one settings change forces one round of fetches.
		boolean now = missedit == 1;
		missedit = 0;
		final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		for (final int id : AppWidgetManager.getInstance(this).getAppWidgetIds(
				new ComponentName(this, CountdownWidget.class))) {
			final String code = prefs.getString("weatherCode" + id, null);
			Long last = fetched.get(id);
			// Skips widgets with weather off or no place code and, unless forced, those fetched
			// within weatherUpdatedtimer minutes: the default 15 gives 15 * 60000 = 900000 ms.
			if (prefs.getLong("checkedweatherenabled" + id, 0) != 1 || code == null || !now && last != null
					&& System.currentTimeMillis() - last < prefs.getInt("weatherUpdatedtimer" + id, 15) * 60000L) {
				continue;
			}
			// Stamped before the fetch runs, so an offline or empty fetch also waits a full
			// interval.
			fetched.put(id, System.currentTimeMillis());
			fetcher.execute(new Runnable() {
				public void run() {
					if (NetChecker.checkNet() != NetChecker.NetStatus.NETOK) {
						return;
					}
					String[] w = MainActivity.parseWeather(code,
							prefs.getLong("checkedweathertempf" + id, 0) == 1 ? "F" : "C",
							prefs.getLong("checkedsunsetrise" + id, 0));
					// A fetch that brings no current conditions keeps the last reading.
					if (w[0] == null) {
						return;
					}
					weather.put(id, w);
					// The redraw is posted to the main thread, where the other updateWidget calls
					// also run.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							CountdownWidget.updateWidget(CountdownService.this, id);
						}
					});
				}
			});
		}
		// START_STICKY asks the system to restart the service after it is killed, possibly with a
		// null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; the tick stops with the service.
		unregisterReceiver(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
