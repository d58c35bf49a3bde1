/*
 * Searches the weather service for a place typed by the user and keeps the first match until the
 * window is closed. onCreate shows the name and code the launching intent carried. The search
 * button runs search on a new thread and posts its result back to the UI thread. A hit fills
 * foundCode and foundName; close writes them to "prefs" for this widget only if a search
 * succeeded.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Searches the weather service for a place and saves the first one found as this widget's
 * weatherName and weatherCode.
 */
public class FindWeatherLocation extends Activity {

	private int appWidgetId;
	/** Set by a search that found a place; only then does close save anything. */
	private String foundCode;
	private String foundName;
	private TextView location;
	private TextView code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weatherlocate);
		Bundle extras = getIntent().getExtras();
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		location = (TextView) findViewById(R.id.TextViewLocation);
		code = (TextView) findViewById(R.id.TextViewCode);
		// These show the values the launching intent passed in, which a later successful search
		// replaces on screen.
		location.setText("Location: " + extras.getString("weatherName"));
		code.setText("Code: " + extras.getString("weatherCode"));

		findViewById(R.id.weatherlocate01).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String text = ((EditText) findViewById(R.id.EditText01)).getText().toString().trim();
				// An empty or all-space entry is refused before any network call.
				if (text.length() == 0) {
					Toast.makeText(FindWeatherLocation.this, "Enter a place to search", Toast.LENGTH_SHORT).show();
					return;
				}
				// The network request runs off the main thread; only the posted runnable touches
				// the views and the found fields.
				new Thread() {
					public void run() {
						final String[] place = search(text);
						runOnUiThread(new Runnable() {
							public void run() {
								if (place == null) {
									Toast.makeText(FindWeatherLocation.this, "No place found for " + text,
											Toast.LENGTH_SHORT).show();
									return;
								}
								// Each successful search overwrites the last one, and a failed
								// search leaves an earlier find in place.
								foundCode = place[0];
								foundName = place[1];
								location.setText("Location: " + foundName);
								code.setText("Code: " + foundCode);
							}
						});
					}
				}.start();
			}
		});

		findViewById(R.id.wlclose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a successful search, close leaves the saved location untouched.
				if (foundCode != null) {
					getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
							.putString("weatherCode" + appWidgetId, foundCode)
							.putString("weatherName" + appWidgetId, foundName).commit();
				}
				finish();
			}
		});
	}

	/** {code without "wc:", name} of the first place found, or null. */
	private static String[] search(String text) {
		try {
			// The text is URL-encoded, so "New York" is sent as "New+York".
			InputStream is = new URL("http://weather.msn.com/find.aspx?outputview=search&weasearchstr="
					+ URLEncoder.encode(text, "UTF-8")).openStream();
			try {
				XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(is, "UTF-8");
				// The pull parser walks events until END_DOCUMENT; the loop returns at the first
				// weather tag that has a weatherlocationcode attribute.
				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
					if (eventType == XmlPullParser.START_TAG && "weather".equals(xpp.getName())
							&& xpp.getAttributeValue(null, "weatherlocationcode") != null) {
						// The "^" anchor strips "wc:" only at the start: "wc:ABC" becomes "ABC".
						return new String[] { xpp.getAttributeValue(null, "weatherlocationcode").replaceFirst("^wc:", ""),
								xpp.getAttributeValue(null, "weatherlocationname") };
					}
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// Any network or parse error, like a document with no match, ends in null, which the
			// caller reports as no place found.
			e.printStackTrace();
		}
		return null;
	}
}
