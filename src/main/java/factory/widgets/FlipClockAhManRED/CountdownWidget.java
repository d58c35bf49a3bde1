/*
 * Draws each home-screen clock from its per-widget settings and keeps it current. onUpdate, the
 * time broadcasts and the "update" action all end in updateWidget. updateWidget builds a fresh
 * RemoteViews for one id: time, date, colours, optional storage, memory, battery, next alarm,
 * moon, weather from CountdownService's shared map, skin and four tap targets. It then hands that
 * to AppWidgetManager. Starting CountdownService on the way lets it fetch due weather, and each
 * fetch calls updateWidget again; onDisabled stops the service once the last widget goes.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The home-screen clock. Each widget draws itself from the "prefs" keys that its configuration
 * saved with the widget id as suffix.
 */
public class CountdownWidget extends AppWidgetProvider {

	/** Every text view that takes the "other" colour. */
	private static final int[] OTHER_TEXT = { R.id.TextViewAMPM, R.id.TextViewDate, R.id.TextViewDay,
			R.id.TextViewSD, R.id.TextViewMem, R.id.TextViewIntSt, R.id.TextViewBat, R.id.TextViewBatTemp,
			R.id.bathrstab, R.id.TextViewNextAlarm, R.id.weather_text, R.id.weather_text_bottom };

	/** The flags that the configuration reads back from its launch extras, as saved. */
	private static final String[] FLAGS = { "checked", "checkedsys", "checkedbattempf", "checkednextalarm",
			"checkedmoonphase", "checkedweatherenabled", "checkedweathertempf", "checkednoweatherdetail",
			"checkedweatherbottom", "checkednoskin", "checkedsamecolor", "checkedsunsetrise", "checkedbathrstab" };

	/**
	 * The command travels as the action and the id in the data, so each (command, id) pair gets its
	 * own PendingIntent.
	 */
	static PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
		Intent intent = new Intent(command, Uri.parse("widget:" + appWidgetId), context, CountdownWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// FLAG_UPDATE_CURRENT replaces the extras of an already existing matching PendingIntent
		// instead of keeping stale ones.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// "update" redraws only the widget named in the extras; starting the service first lets
		// CountdownService.onStartCommand fetch weather that is due, or fetch at once after
		// setMissedit(1).
		if ("update".equals(action)) {
			context.startService(new Intent(context, CountdownService.class));
			updateWidget(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID));
		} else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			// A time change affects every widget, so all of this provider's ids are redrawn
			// together through onUpdate.
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, CountdownWidget.class)));
		} else {
			// The base class routes the standard widget broadcasts to onUpdate, onDisabled and the
			// rest.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The service keeps the minute tick and the weather going while there is a widget.
		context.startService(new Intent(context, CountdownService.class));
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetId);
		}
	}

	@Override
	public void onDisabled(Context context) {
		// The last widget is gone: so is the need for the tick and the weather.
		context.stopService(new Intent(context, CountdownService.class));
	}

	static void updateWidget(Context context, int id) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Each call replaces the widget's views with a whole new RemoteViews, so every view's
		// text, colour and visibility is set here every time, hidden states included.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.countdownwidget);
		Date now = new Date();

		boolean h24 = prefs.getLong("checked" + id, 0) == 1;
		// The "checked" flag picks "HH", giving 00-23, or "hh", giving 01-12 with the AM/PM view
		// shown beside it.
		views.setTextViewText(R.id.TextViewHrs, new SimpleDateFormat(h24 ? "HH" : "hh").format(now));
		views.setTextViewText(R.id.TextViewMins, new SimpleDateFormat("mm").format(now));
		// Locale.US keeps the marker as AM or PM whatever the device language; the other fields
		// use the default locale.
		views.setTextViewText(R.id.TextViewAMPM, new SimpleDateFormat("a", Locale.US).format(now));
		views.setViewVisibility(R.id.TextViewAMPM, h24 ? View.GONE : View.VISIBLE);
		views.setTextViewText(R.id.TextViewDate, new SimpleDateFormat("d MMM yyyy").format(now));
		views.setTextViewText(R.id.TextViewDay, new SimpleDateFormat("EEEE").format(now));

		int colorhr = prefs.getInt("colorhr" + id, Color.WHITE);
		boolean same = prefs.getLong("checkedsamecolor" + id, 0) == 1;
		views.setTextColor(R.id.TextViewHrs, colorhr);
		// With checkedsamecolor set, colorhr overrides both colormin and colorother, so one pick
		// colours the whole face.
		views.setTextColor(R.id.TextViewMins, same ? colorhr : prefs.getInt("colormin" + id, Color.WHITE));
		int colorother = same ? colorhr : prefs.getInt("colorother" + id, Color.WHITE);
		for (int view : OTHER_TEXT) {
			views.setTextColor(view, colorother);
		}

		// Storage and memory are read only when shown; availMem and freeMB divide by 1048576 to
		// whole MB, rounded down.
		int sys = prefs.getLong("checkedsys" + id, 0) == 1 ? View.VISIBLE : View.GONE;
		views.setViewVisibility(R.id.TextViewSD, sys);
		views.setViewVisibility(R.id.TextViewMem, sys);
		views.setViewVisibility(R.id.TextViewIntSt, sys);
		if (sys == View.VISIBLE) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
			views.setTextViewText(R.id.TextViewSD, "SD " + freeMB(Environment.getExternalStorageDirectory().getPath()) + "MB");
			views.setTextViewText(R.id.TextViewMem, "RAM " + mi.availMem / 1048576L + "MB");
			views.setTextViewText(R.id.TextViewIntSt, "Int " + freeMB(Environment.getDataDirectory().getPath()) + "MB");
		}

		// ACTION_BATTERY_CHANGED is sticky: a null receiver just reads its last value.
		Intent battery = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		String level = "--";
		String temp = "--";
		if (battery != null) {
			// Integer arithmetic multiplies before dividing: level 45 of scale 50 gives 4500/50 =
			// 90%. A scale of 0 is raised to 1, so there is no division by zero.
			level = battery.getIntExtra("level", 0) * 100 / Math.max(1, battery.getIntExtra("scale", 100)) + "%";
			// The battery temperature extra is in tenths of a degree Celsius: 300 gives 30.0°C, or
			// 300*9/50 + 32 = 86.0°F.
			int tp = battery.getIntExtra("temperature", 0);
			temp = prefs.getLong("checkedbattempf" + id, 0) == 1
					? String.format(Locale.US, "%.1f\u00b0F", tp * 9 / 50.0 + 32)
					: String.format(Locale.US, "%.1f\u00b0C", tp / 10.0);
		}
		// Without a battery broadcast both fields keep "--".
		views.setTextViewText(R.id.TextViewBat, level);
		views.setTextViewText(R.id.TextViewBatTemp, temp);
		// bathrstab repeats the level text; only its visibility depends on its own flag.
		views.setTextViewText(R.id.bathrstab, level);
		views.setViewVisibility(R.id.bathrstab,
				prefs.getLong("checkedbathrstab" + id, 0) == 1 ? View.VISIBLE : View.GONE);

		boolean alarm = prefs.getLong("checkednextalarm" + id, 0) == 1;
		views.setViewVisibility(R.id.TextViewNextAlarm, alarm ? View.VISIBLE : View.GONE);
		if (alarm) {
			AlarmManager.AlarmClockInfo next = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.getNextAlarmClock();
			// getNextAlarmClock returns null when no alarm clock is set; the time format follows
			// the widget's 12/24-hour choice.
			views.setTextViewText(R.id.TextViewNextAlarm, next == null ? "no alarm"
					: new SimpleDateFormat(h24 ? "EEE HH:mm" : "EEE h:mm a").format(new Date(next.getTriggerTime())));
		}

		boolean moon = prefs.getLong("checkedmoonphase" + id, 0) == 1;
		views.setViewVisibility(R.id.imgmoon, moon ? View.VISIBLE : View.GONE);
		if (moon) {
			// The age picks a drawable named moon0 to moon30, and moon0 stands in if that name has
			// no resource.
			views.setImageViewResource(R.id.imgmoon, drawable(context, "moon" + moonAge(now.getTime()), R.drawable.moon0));
		}

		showWeather(context, views, prefs, id);

		String skin = prefs.getString("skin" + id, "");
		// An empty path means the built-in skin; a file that is gone or unreadable decodes to null
		// and falls back to it too.
		Bitmap skinImage = skin.length() == 0 ? null : BitmapFactory.decodeFile(skin);
		if (skinImage == null) {
			views.setImageViewResource(R.id.themeimage, R.drawable.ahmanred);
		} else {
			views.setImageViewBitmap(R.id.themeimage, skinImage);
		}
		views.setViewVisibility(R.id.themeimage,
				prefs.getLong("checkednoskin" + id, 0) == 1 ? View.GONE : View.VISIBLE);

		// The widget id is each tap target's request code, so widgets never share these
		// PendingIntents.
		views.setOnClickPendingIntent(R.id.launchdlg, activity(context, id, new Intent(context, dlg_sysinfo.class)));
		views.setOnClickPendingIntent(R.id.TextViewDate, activity(context, id, configurationIntent(context, prefs, id)));
		// The hours and minutes targets open the saved app, or the chooser until one is saved; a
		// choice made there shows at the next redraw.
		views.setOnClickPendingIntent(R.id.launchtrans, activity(context, id,
				launchIntent(context, prefs.getString(AppLauncher.KEY + id, null), AppLauncher.class, id)));
		views.setOnClickPendingIntent(R.id.launchtransmins, activity(context, id,
				launchIntent(context, prefs.getString(AppLauncherMins.KEY + id, null), AppLauncherMins.class, id)));

		AppWidgetManager.getInstance(context).updateAppWidget(id, views);
	}

	private static void showWeather(Context context, RemoteViews views, SharedPreferences prefs, int id) {
		String[] w = CountdownService.weather.get(id);
		int[] weatherViews = { R.id.weather_image, R.id.weather_text, R.id.weather_image_loc_bottom, R.id.weather_text_bottom };
		for (int view : weatherViews) {
			views.setViewVisibility(view, View.GONE);
		}
		// All four weather views are hidden first, so turning weather off, having no reading yet,
		// or moving it between top and bottom leaves no stale view.
		if (prefs.getLong("checkedweatherenabled" + id, 0) != 1 || w == null) {
			return;
		}
		// first indexes weatherViews: 0 uses the top image and text pair, 2 the bottom pair at 2
		// and 3.
		int first = prefs.getLong("checkedweatherbottom" + id, 0) == 1 ? 2 : 0;
		// w[0] is never null here, since CountdownService stores only readings with w[0] set.
		String text = w[0] + "\u00b0" + (prefs.getLong("checkedweathertempf" + id, 0) == 1 ? "F" : "C");
		if (prefs.getLong("checkednoweatherdetail" + id, 0) != 1) {
			text += " " + w[2] + ", " + w[5] + "\n" + (prefs.getLong("checkedforecastalter" + id, 0) == 1
					? w[13] + " " + w[10] + " " + w[8] + "/" + w[7]
					: "H " + w[36] + " L " + w[35]);
		}
		// The sky code w[1] picks a drawable named skycode plus that code, or skycode44 when no
		// such resource exists.
		views.setImageViewResource(weatherViews[first], drawable(context, "skycode" + w[1], R.drawable.skycode44));
		views.setTextViewText(weatherViews[first + 1], text);
		views.setViewVisibility(weatherViews[first], View.VISIBLE);
		views.setViewVisibility(weatherViews[first + 1], View.VISIBLE);
	}

	/** The configuration's launch extras carry the saved settings under the names its onCreate reads. */
	private static Intent configurationIntent(Context context, SharedPreferences prefs, int id) {
		Intent intent = new Intent(context, CountdownConfiguration.class);
		for (String flag : FLAGS) {
			// Flags are saved as longs under name plus id and travel under the bare name:
			// "checkedsys7" is sent as extra "checkedsys".
			intent.putExtra(flag, prefs.getLong(flag + id, 0));
		}
		// checkedforecastalter is not in FLAGS and travels as "forecastalter".
		intent.putExtra("forecastalter", prefs.getLong("checkedforecastalter" + id, 0));
		// Colours are saved as ints but sent as longs; the cast sign-extends, so Color.WHITE
		// travels as -1.
		intent.putExtra("colwheelhr", (long) prefs.getInt("colorhr" + id, Color.WHITE));
		intent.putExtra("colwheelmin", (long) prefs.getInt("colormin" + id, Color.WHITE));
		intent.putExtra("colorother", (long) prefs.getInt("colorother" + id, Color.WHITE));
		intent.putExtra("weatherUpdatedtimer", prefs.getInt("weatherUpdatedtimer" + id, 15));
		intent.putExtra("weatherCode", prefs.getString("weatherCode" + id, null));
		intent.putExtra("weatherName", prefs.getString("weatherName" + id, null));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return intent;
	}

	/** The saved app, or while there is none, the chooser that saves one for this widget. */
	private static Intent launchIntent(Context context, String app, Class<?> chooser, int id) {
		// unflattenFromString reverses the flattenToString that AppLauncher saved.
		if (app != null) {
			return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(ComponentName.unflattenFromString(app));
		}
		return new Intent(context, chooser).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	private static PendingIntent activity(Context context, int id, Intent intent) {
		// The context here is not an Activity, so an activity started from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT is what puts fresh
		// settings into the configuration intent on each redraw.
		return PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static int drawable(Context context, String name, int fallback) {
		// getIdentifier returns 0 when no drawable has that name.
		int res = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return res == 0 ? fallback : res;
	}

	private static long freeMB(String path) {
		// Integer division floors: 1,572,864 free bytes report as 1 MB.
		return new StatFs(path).getAvailableBytes() / 1048576L;
	}

	/** Days since the new moon of 6 January 2000, 18:14 UTC, in a synodic month: 0 to 30. */
	static int moonAge(long millis) {
		// Milliseconds since that new moon become days; dates before it give negative values.
		double days = (millis - 947182440000L) / 86400000.0;
		// Java's % keeps the sign, so adding a period and taking % again maps negatives into 0 to
		// 29.53. Rounding turns the last half day into 30. Example: 31.53 days gives 2.
		return (int) Math.round(((days % 29.530588853) + 29.530588853) % 29.530588853);
	}
}
