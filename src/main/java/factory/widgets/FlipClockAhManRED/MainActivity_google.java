package factory.widgets.FlipClockAhManRED;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The fallback weather source: the current condition for a place from Google's weather service,
 * mapped onto the sky codes of the main feed.
 */
public class MainActivity_google {

	/** Checked in order, so the longer wording comes before the shorter one it holds. */
	private static final String[] WORDS = { "thunder", "storm", "snow", "flurries", "sleet", "icy", "freezing",
			"drizzle", "shower", "rain", "fog", "mist", "haze", "smoke", "dust", "wind", "overcast", "mostly cloudy",
			"partly cloudy", "partly sunny", "cloudy", "mostly sunny", "sunny", "clear", "hot" };
	/**
	 * SKYCODES[i] is the code for WORDS[i], so both arrays must keep the same length and order.
	 */
	private static final int[] SKYCODES = { 4, 4, 14, 13, 6, 8, 8, 9, 11, 12, 20, 20, 21, 22, 19, 24, 26, 28,
			30, 30, 26, 34, 32, 32, 36 };

	/** Returns {skycode, skytext} of the current conditions, or null when they can't be read. */
	public static String[] parseWeatherGoogle(String locationName, String tempcode) {
		// Without a place name there is no request.
		if (locationName == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = new URL("http://www.google.com/ig/api?weather=" + URLEncoder.encode(locationName, "UTF-8"))
					.openStream();
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(is, "UTF-8");
			// current is true only inside current_conditions, so condition elements outside it are
			// ignored.
			boolean current = false;
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG && "current_conditions".equals(xpp.getName())) {
					current = true;
				} else if (eventType == XmlPullParser.END_TAG && "current_conditions".equals(xpp.getName())) {
					current = false;
				} else if (current && eventType == XmlPullParser.START_TAG && "condition".equals(xpp.getName())) {
					String condition = xpp.getAttributeValue(null, "data");
					// A condition without data gives null rather than a code.
					return condition == null ? null : new String[] { Integer.toString(skycodeOf(condition)), condition };
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on any failure, or when the feed has no current condition.
		return null;
	}

	/** 44, "no data", when no word matches. */
	static int skycodeOf(String condition) {
		// Locale.US lower-casing matches the lower-case WORDS whatever the device language.
		String text = condition.toLowerCase(Locale.US);
		for (int i = 0; i < WORDS.length; i++) {
			if (text.contains(WORDS[i])) {
				// "Scattered Thunderstorms" matches "thunder" first and gives 4; "Mostly Cloudy"
				// gives 28 before "cloudy" could give 26.
				return SKYCODES[i];
			}
		}
		return 44;
	}
}
