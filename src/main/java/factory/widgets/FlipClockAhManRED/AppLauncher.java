/*
 * Lets the user pick one launchable app for one widget and saves the choice. onCreate takes the
 * widget id from the launching intent and asks the package manager for every activity that answers
 * MAIN with the LAUNCHER category. It shows each of them with its label and icon. onListItemClick
 * saves the chosen activity's flattened component name in "prefs" under key() plus the widget id,
 * then closes. CountdownWidget reads that same key to build its tap intent, and subclasses change
 * only key().
 */
package factory.widgets.FlipClockAhManRED;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the apps that have a launcher entry. A tap saves that app as the one a tap on this
 * widget's hours opens.
 */
public class AppLauncher extends ListActivity {

	static final String KEY = "launchapp";
	private int appWidgetId;
	private List<ResolveInfo> apps;

	/** The "prefs" key, less the widget id, that the chosen app is saved under. */
	protected String key() {
		return KEY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applauncher);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		final PackageManager pm = getPackageManager();
		apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// super.getView fills the label with the ResolveInfo's own text, so the row's label and
		// icon are overwritten with the app's.
		setListAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.row, R.id.label, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ResolveInfo app = getItem(position);
				((TextView) row.findViewById(R.id.label)).setText(app.loadLabel(pm));
				((ImageView) row.findViewById(R.id.icon)).setImageDrawable(app.loadIcon(pm));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter wraps the same list, so the clicked position indexes apps directly.
		ActivityInfo app = apps.get(position).activityInfo;
		// commit writes before finish, so the next widget redraw already sees the choice.
		getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putString(key() + appWidgetId, new ComponentName(app.packageName, app.name).flattenToString())
				.commit();
		finish();
	}
}
